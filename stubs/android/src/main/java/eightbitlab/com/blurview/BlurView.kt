// Stand-in for the outside view library eightbitlab.com.blurview (not served here): written from this project's callers.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A FrameLayout that tints what lies behind it: once set up with the root to blur, it paints its
 * overlay colour under its children. The blur itself is not computed; the radius is kept.
 */
open class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var rootView: ViewGroup? = null
    private var overlayColor: Int = Color.TRANSPARENT

    var blurRadius: Float = 0f
        private set

    init {
        setWillNotDraw(false)
    }

    /**
     * Starts tinting the content of rootView behind this view.
     */
    fun setupWith(rootView: ViewGroup): BlurViewFacade {
        this.rootView = rootView
        invalidate()
        return facade
    }

    private val facade = object : BlurViewFacade {
        override fun setBlurRadius(radius: Float): BlurViewFacade {
            blurRadius = radius
            invalidate()
            return this
        }

        override fun setOverlayColor(overlayColor: Int): BlurViewFacade {
            this@BlurView.overlayColor = overlayColor
            invalidate()
            return this
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rootView != null) canvas.drawColor(overlayColor)
    }
}
