package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaType

/**
 * Creates a font face whose data is loaded from an app asset through its srcUrl.
 *
 * @param assetPath The path of the font file relative to the assets folder.
 */
fun PublicationStyleFontFace.Companion.fromAsset(
  family: String,
  fontStretch: String? = null,
  fontStyle: String? = null,
  fontWeight: String? = null,
  mediaType: MediaType,
  assetPath: String
): PublicationStyleFontFace {
  // assetPath is appended without encoding. For example, "fonts/a.ttf" becomes
  // ".../assets/fonts/a.ttf".
  val srcUrl = "https://app.reader.example/assets/$assetPath"
  // The font data comes from srcUrl, so src stays unset
  return PublicationStyleFontFace(
    family = family,
    fontStretch = fontStretch,
    fontStyle = fontStyle,
    fontWeight = fontWeight,
    mediaType = mediaType,
    src = null,
    srcUrl = srcUrl
  )
}
