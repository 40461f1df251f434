/*
 * Builds full-width, vertically centred text rows with 20dp side padding, 16dp vertical padding
 * and the theme's selectable background.
 */
package ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import app.error.LayoutParamsFactory
import app.json.createPrimaryText
import app.json.dpToPx

object TextViewFactory {

    internal val backgroundColor = Color.parseColor("#EEEEEE")

    fun createTextView(context: Context) = context.createPrimaryText().apply {
        layoutParams = LayoutParamsFactory.createLayoutParams(
            context,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        gravity = Gravity.CENTER_VERTICAL

        // The attribute is resolved with references followed. A resource id means a drawable such
        // as a ripple is used. Otherwise, outValue.data holds a raw value that is applied as a
        // colour.
        val outValue = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true,
        )
        if (outValue.resourceId != 0) {
            setBackgroundResource(outValue.resourceId)
        } else {
            setBackgroundColor(outValue.data)
        }

        setPadding(
            context.dpToPx(20),
            context.dpToPx(16),
            context.dpToPx(20),
            context.dpToPx(16),
        )
    }

}
