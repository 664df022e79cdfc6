package com.tn.rxindexpharmapos.domain

/** Visual tone shared by badges and banners. */
enum class Tone { RED, GOLD, NEUTRAL, GREEN }
