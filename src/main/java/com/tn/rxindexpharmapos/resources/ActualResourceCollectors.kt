/*
 * Builds a lookup map from bare resource name to resource handle for each resource kind on Res.
 * Each map is created lazily, once, on first access. Only the drawable map gets entries, which the
 * common-main drawable collector fills in. The string, string-array, plural and font maps stay
 * empty.
 */
@file:OptIn(InternalResourceApi::class)

package com.tn.rxindexpharmapos.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  val map = mutableMapOf<String, DrawableResource>()
  // The collector adds entries under bare names such as pharmabondhu_logo, so callers look them up
  // without the drawable: prefix.
  _collectCommonMainDrawable0Resources(map)
  return@lazy map
}

internal val Res.allStringResources: Map<String, StringResource> by lazy {
  mutableMapOf<String, StringResource>()
}

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  mutableMapOf<String, StringArrayResource>()
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  mutableMapOf<String, PluralStringResource>()
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
  mutableMapOf<String, FontResource>()
}
