// Stand-in for the outside view library eightbitlab.com.blurview (not served here): written from this project's callers.
package eightbitlab.com.blurview

/**
 * The settings of a BlurView after setupWith, chainable.
 */
interface BlurViewFacade {
    fun setBlurRadius(radius: Float): BlurViewFacade

    fun setOverlayColor(overlayColor: Int): BlurViewFacade
}
