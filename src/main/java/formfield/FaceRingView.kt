/*
 * Draws a ring in one of two colours, as an oval or a circle depending on the configured camera
 * shape, inset by a stroke width of 8dp. checkFacePosition tests a detected face box against that
 * same outline and against height limits, and it reports the result through a callback rather than
 * a return value. setFaceIsSuccess switches the colour and redraws only when the state actually
 * flips. The ellipse keeps three stroke widths free at the bottom and one on each other side, the
 * same as the hole cut by ShapeMaskLayout.
 */
package formfield

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.json.dpToPx
import app.json.getColorCompat
import app.locale.MyIdSdkConfig
import app.util.model.DeviceUtils
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.model.MyIdCameraShape

internal class FaceRingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : View(context, attributeSet, defStyleAttr) {

    /**
     * The view starts in the error state, so the ring uses the error colour until a success is
     * first reported.
     */
    private var isError = true
    private val successColor by lazy { context.getColorCompat(R.color.myidColorPrimary) }
    private val errorColor by lazy { context.getColorCompat(R.color.myidColorError) }

    private fun getColorSuccess(): Int = successColor
    private fun getColorError(): Int = errorColor

    /**
     * Example: with a width of 1080 and an 8dp stroke of 24px, the radius is 540 - 24 = 516.
     */
    private fun getRadius(): Float = width / 2 - getStrokeWidth()

    private fun getStrokeWidth(): Float = context.dpToPx(8).toFloat()

    override fun onDraw(canvas: Canvas) {
        canvas.apply {
            Paint().apply {
                color = if (isError) getColorError() else getColorSuccess()
                alpha = 255
                strokeWidth = 8f
                style = Paint.Style.STROKE
            }.also {
                if (MyIdSdkConfig.cameraShape == MyIdCameraShape.ELLIPSE) {
                    val strokeWidth = getStrokeWidth()
                    val left = strokeWidth
                    val top = strokeWidth
                    val right = width - strokeWidth
                    val bottom = height - 3 * strokeWidth
                    drawOval(left, top, right, bottom, it)
                } else {
                    drawCircle((width / 2).toFloat(), (height / 2).toFloat(), getRadius(), it)
                }
            }
        }

        super.onDraw(canvas)
    }

    /**
     * The callback receives whether the box is inside the outline, whether the face is too small
     * (min) and whether it is too large (max).
     */
    fun checkFacePosition(detectionBox: RectF, step: Int, onAction: (isInside: Boolean, min: Boolean, max: Boolean) -> Unit) {
        val minTop: Float
        val maxBottom: Float
        val minLeft: Float = getStrokeWidth()
        val maxRight: Float

        when (MyIdSdkConfig.cameraShape) {
            MyIdCameraShape.CIRCLE -> {
                // A circle's vertical limits are its centre ± the radius. For the ellipse, the
                // limits are the oval's insets.
                minTop = height / 2 - getRadius()
                maxBottom = height / 2 + getRadius()
                maxRight = width - minLeft
            }

            else -> {
                minTop = getStrokeWidth()
                maxBottom = height - 3 * getStrokeWidth()
                maxRight = width - getStrokeWidth()
            }
        }

        // The box bounds only matter when the device check asks for them
        val isInside = !DeviceUtils.shouldCheckFaceBounds(context)
                || ((detectionBox.top >= minTop)
                && (detectionBox.bottom <= maxBottom)
                && (detectionBox.left >= minLeft)
                && (detectionBox.right <= maxRight))
        // The face height is a fraction of the view height. Example: a 780px box in a 1200px view
        // gives 0.65. For a circle at step 0, this is ≤ 0.65, so min is true. At steps 1–2 the
        // bounds widen to 0.6 and 1.05, so the same face passes.
        val faceHeight = detectionBox.height() / height
        val minFaceHeight = when (MyIdSdkConfig.cameraShape) {
            MyIdCameraShape.CIRCLE -> .65f
            MyIdCameraShape.ELLIPSE -> .6f
        }
        val maxFaceHeight = 1f
        val minHeight = if (step in 1..2) minFaceHeight - .05f else minFaceHeight
        val maxHeight = if (step in 1..2) maxFaceHeight + .05f else maxFaceHeight
        val min = faceHeight <= minHeight
        val max = faceHeight >= maxHeight

        onAction.invoke(isInside, min, max)
    }

    /**
     * Both early returns skip unchanged states, so postInvalidate (which is safe to call off the
     * UI thread) runs only when the colour changes.
     */
    fun setFaceIsSuccess(isSuccess: Boolean) {
        if (isError && !isSuccess) {
            return
        }
        if (!isError && isSuccess) {
            return
        }
        isError = isSuccess.not()
        postInvalidate()
    }
}
