package com.tn.rxindexpharmapos.core.network

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Flatten any JSON payload into one readable string. A primitive yields its content;
 * arrays and objects join their elements (object values) with `"; "`, using each
 * primitive's content and the JSON text of anything nested.
 */
internal fun JsonElement.flatten(): String = when (this) {
  is JsonPrimitive -> content
  is JsonArray -> joinToString("; ") { (it as? JsonPrimitive)?.content ?: it.toString() }
  is JsonObject -> values.joinToString("; ") {
    (it as? JsonPrimitive)?.content ?: it.toString()
  }
}
