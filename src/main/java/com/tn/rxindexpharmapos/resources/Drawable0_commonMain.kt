/*
 * Declares the logo image as a lazily created drawable resource, then registers it in a map the
 * caller passes in, keyed by its bare name.
 */
@file:OptIn(InternalResourceApi::class)

package com.tn.rxindexpharmapos.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Matches the prefix that Res.readBytes and Res.getUri add, so this item's path resolves in the
 * same resource folder.
 */
private const val MD = "composeResources/com.tn.rxindexpharmapos.resources/"

@delegate:ResourceContentHash(-1368961594)
internal val Res.drawable.pharmabondhu_logo: DrawableResource by lazy {
      DrawableResource("drawable:pharmabondhu_logo", setOf(
        ResourceItem(setOf(), "${MD}drawable/pharmabondhu_logo.png", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading the property here is what creates its lazy value.
  map.put("pharmabondhu_logo", Res.drawable.pharmabondhu_logo)
}
