/*
 * View and Context helpers for building the UI in code: dp conversion, colours, a rounded
 * background, a default styled TextView, visibility toggles, a debounced click, fonts, and bolding
 * a phone number inside a message. Font helpers share one resource, so createPrimaryText and
 * applyFontTree give text the same regular typeface.
 */
package app.json

import android.animation.AnimatorInflater
import android.animation.StateListAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import uz.myid.android.sdk.R

/**
 * The result is truncated, not rounded. For example, 3 dp at density 2.625 is 7.875, which becomes
 * 7 px.
 */
internal fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

@ColorInt
internal fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

internal fun Context.loadStateListAnimator(): StateListAnimator =
    AnimatorInflater.loadStateListAnimator(this, R.animator.myid_scale_animator)

/**
 * radius is in dp and is converted to px for cornerRadius. The fill defaults to white.
 */
internal fun Context.createRoundedDrawable(
    radius: Int, @ColorInt color: Int = Color.WHITE
): GradientDrawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    cornerRadius = dpToPx(radius).toFloat()
    setColor(color)
}

internal fun Context.createPrimaryText(): TextView = TextView(this).apply {
    setFont(R.font.myid_regular)

    includeFontPadding = false
    isAllCaps = false

    setTextColor(Color.BLACK)

    // setTextSize with a float uses SP units, so this text is 16sp.
    textSize = 16f
}

internal fun View.hide() {
    visibility = View.GONE
}

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.setVisible(isVisible: Boolean) = if (isVisible) show() else hide()

/** Repeated taps within half a second run [onAction] once. */
internal fun View.setOnClick(onAction: () -> Unit) =
    setOnClickListener(DebouncedClickListener(onAction, 500L))

internal fun TextView.setFont(@FontRes font: Int) {
    typeface = ResourcesCompat.getFont(context, font)
}

internal fun TextView.applyFont(@FontRes font: Int) = setFont(font)

/** Gives a text view that has no font yet the regular one; other views are left as they are. */
internal fun View.applyDefaultFont() {
    if (this is TextView && typeface == null) setFont(R.font.myid_regular)
}

/** [applyDefaultFont] on the view and everything inside it. */
internal fun View.applyFontTree() {
    applyDefaultFont()
    // The walk is depth-first over every descendant. Text views that already have a typeface are
    // not changed.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).applyFontTree()
}

internal fun TextView.setCompoundIcon(@DrawableRes icon: Int) =
    setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)

/** Shows [message] with the [phoneNumber] inside it in bold. */
internal fun TextView.setCallMessage(message: String, phoneNumber: String) {
    // Only the first occurrence is bolded. For example, message "Call 123 now" with phone "123"
    // gives start 5 and a bold span over 5 to 8. An empty number or one not found leaves the text
    // plain.
    val start = if (phoneNumber.isEmpty()) -1 else message.indexOf(phoneNumber)
    text = if (start < 0) message else SpannableString(message).apply {
        setSpan(StyleSpan(Typeface.BOLD), start, start + phoneNumber.length, 0)
    }
}
