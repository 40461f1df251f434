/*
 * Shows a QR frame image with a thin rounded bar over it and sweeps the bar up and down across the
 * image. Both child views are built lazily and attached in init. After the image's first layout
 * gives it a real height, a one-shot layout listener starts an endless reversing animation of the
 * bar's vertical position.
 */
package uz.myid.android.sdk.presentation.components

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.json.createRoundedDrawable
import app.json.dpToPx
import app.json.getColorCompat
import uz.myid.android.sdk.R

class QrFrameView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val frameImage: ImageView by lazy {
        ImageView(context).apply {
            // Wrap-content width with match-parent height, plus adjustViewBounds, lets the image
            // width follow the drawable's aspect ratio.
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            adjustViewBounds = true
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_qr_frame)

        }
    }

    private val scannerBar: View by lazy {
        View(context).apply {
            val barHeightPx = context.dpToPx(3)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                barHeightPx
            ).apply {
                // The 14dp side margins keep the 3dp bar inset horizontally from the frame's
                // edges.
                setMargins(context.dpToPx(14), context.dpToPx(0), context.dpToPx(14), context.dpToPx(0))
            }
            background = context.createRoundedDrawable(100, context.getColorCompat(R.color.myidColorError))
        }
    }

    init {
        removeAllViews()
        addView(frameImage)
        addView(scannerBar)

        // The image height is zero before layout, so the animation's end position can only be
        // worked out after the first layout pass.
        frameImage.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so only one animator starts, because global
                // layout callbacks also fire on every later layout.
                frameImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // At density 3, 16dp is 48px, so for a 300px-tall image the bar moves from 48px to
                // 252px.
                val animator = ObjectAnimator.ofFloat(
                    scannerBar,
                    "translationY",
                    context.dpToPx(16).toFloat(),
                    frameImage.height.toFloat() - context.dpToPx(16),
                )
                    .apply {
                        // REVERSE with INFINITE makes each 1600ms pass run in the opposite
                        // direction, so the bar sweeps back instead of jumping to the start.
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                        duration = 1600L
                    }
                animator.start()
            }
        })
    }
}
