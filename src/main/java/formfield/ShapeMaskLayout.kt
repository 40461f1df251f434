/*
 * Draws the child views, then covers them with opaque white and clears a circle or ellipse out of
 * the white, so the children show only through the camera shape. All of this happens inside an
 * offscreen layer. Because of that, the CLEAR mode removes pixels from this layer only, and the
 * hole then shows through when the layer is composited back. The shape geometry, inset by a stroke
 * width of 8dp, matches the outline FaceRingView draws.
 */
package formfield

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import app.json.dpToPx
import app.locale.MyIdSdkConfig
import uz.myid.android.sdk.capture.model.MyIdCameraShape

internal class ShapeMaskLayout(
    ctx: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0

) : FrameLayout(ctx, attrs, defaultStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private fun setShapeCircle(canvas: Canvas) {
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, paint)
    }

    private fun setShapeEllipse(canvas: Canvas) {
        val left = strokeWidth
        val top = strokeWidth
        val right = width - strokeWidth
        val bottom = height - 3 * strokeWidth
        canvas.drawOval(left, top, right, bottom, paint)
    }

    /**
     * radius is half the width minus the stroke, for example 540 - 24 = 516 on a view 1080px wide.
     */
    private val radius: Float
        get() = width / 2 - strokeWidth

    private val strokeWidth: Float
        get() = context.dpToPx(8).toFloat()

    override fun dispatchDraw(canvas: Canvas) {
        // Without this layer, CLEAR would act on the canvas the parent passes in, not only on this
        // view's overlay.
        val offCount = canvas.saveLayer(
            0.0f,
            0.0f,
            width.toFloat(),
            height.toFloat(),
            null
        )

        super.dispatchDraw(canvas)
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.alpha = 255
        canvas.drawRect(
            0.0f,
            0.0f,
            width.toFloat(),
            height.toFloat(),
            paint
        )
        // The paint's default style is already FILL, so the white rect is filled even on the first
        // draw.
        paint.style = Paint.Style.FILL

        // Cut the camera shape out of the white overlay
        paint.xfermode = clearXfermode

        when (MyIdSdkConfig.cameraShape) {
            MyIdCameraShape.ELLIPSE -> setShapeEllipse(canvas)
            else -> setShapeCircle(canvas)
        }
        canvas.restoreToCount(offCount)
        // The xfermode is reset after each draw so that the next white rect is painted normally
        // instead of being cleared.
        paint.xfermode = null
    }
}
