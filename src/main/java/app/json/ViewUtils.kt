package app.json

import android.animation.AnimatorInflater
import android.animation.StateListAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import uz.myid.android.sdk.R

/**
 * The result truncates toward zero. For example, 3dp at density 1.5 is 4.5, giving 4px.
 */
internal fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

@ColorInt
internal fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

internal fun Context.loadStateListAnimator(): StateListAnimator =
    AnimatorInflater.loadStateListAnimator(this, R.animator.myid_scale_animator)

internal fun Context.createRoundedDrawable(
    radius: Int, @ColorInt color: Int = Color.WHITE
): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    // radius is in dp. For example, 8 becomes 16px at density 2.0.
    cornerRadius = dpToPx(radius).toFloat()
    setColor(color)
}

internal fun Context.createPrimaryText(): TextView = TextView(this).apply {
    setFont(R.font.myid_regular)

    // Drops the extra font padding above and below the text.
    includeFontPadding = false
    isAllCaps = false

    setTextColor(Color.BLACK)

    // The textSize setter takes sp units.
    textSize = 16f
}
