/*
 * Holds one tint mode in both platform forms, finding the BlendMode by the constant's own name.
 */
package com.dordezo.vpnlite.utils

import android.graphics.BlendMode
import android.graphics.PorterDuff

/**
 * A tint mode given as the BlendMode of API 29+ or the PorterDuff mode of older versions.
 */
enum class TintMode(private val porterDuffMode: PorterDuff.Mode) {
    SRC_IN(PorterDuff.Mode.SRC_IN);

    /**
     * This needs API 29, and valueOf throws IllegalArgumentException for a name that has no
     * BlendMode constant.
     */
    fun toBlendMode(): BlendMode = BlendMode.valueOf(name)

    fun toPorterDuffMode(): PorterDuff.Mode = porterDuffMode
}
