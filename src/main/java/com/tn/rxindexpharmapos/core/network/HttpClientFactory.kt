/*
 * Builds the Ktor client with JSON bodies through appJson, info-level logging and fixed timeouts.
 * It also sets a default base URL, a JSON content type and a bearer header on requests.
 * expectSuccess makes non-2xx responses throw.
 */
package com.tn.rxindexpharmapos.core.network

import com.tn.rxindexpharmapos.core.config.AppConfig

import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.bearerAuth
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json

fun createHttpClient(tokenStore: AuthTokenStore): HttpClient = HttpClient(ktorClientEngine()) {
    expectSuccess = true
    install(ContentNegotiation) { json(appJson) }
    install(Logging) {
        level = LogLevel.INFO
    }
    install(HttpTimeout) {
        requestTimeoutMillis = 30_000
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 30_000
    }
    install(DefaultRequest) {
        url.takeFrom(AppConfig.baseUrl.value)
        contentType(ContentType.Application.Json)
        // This block runs for each request, so the token and base URL are read at send time, and
        // no Authorization header is set when logged out.
        tokenStore.current?.let { bearerAuth(it) }
    }
}
