/*
 * Lazily builds the log text naming an attached banner view by its hash code.
 */
package com.braviria.internal

internal class BannerAttachLogMessage(val view: BannerContainerView) : () -> String {
    override fun invoke(): String {
        return "ApttimismBannerView onAttachedToWindow(): ${view.hashCode()}"
    }
}
