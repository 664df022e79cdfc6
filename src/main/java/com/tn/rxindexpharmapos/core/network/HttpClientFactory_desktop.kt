/*
 * Creates a new CIO engine on each call, for createHttpClient.
 */
package com.tn.rxindexpharmapos.core.network

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO

fun ktorClientEngine(): HttpClientEngine = CIO.create()
