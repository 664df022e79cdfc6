/*
 * Resolves paths relative to this module's resource folder, either into bytes or into a URI. Its
 * nested objects act as receivers for extension resource properties.
 */
package com.tn.rxindexpharmapos.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * This is a suspend function, so it must be called from a coroutine.
   */
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.tn.rxindexpharmapos.resources/$path")

  fun getUri(path: String): String = getResourceUri("composeResources/com.tn.rxindexpharmapos.resources/$path")

  object drawable

  object string

  object array

  object plurals

  object font
}
