package com.tn.rxindexpharmapos.ui.pos

/** ফেরত ট্যাব: বিক্রয় ফেরত / বাতিল (write-off) */
enum class RetTab { SALE, WRITEOFF }
