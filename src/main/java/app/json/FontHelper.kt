package app.json

import android.view.View
import android.widget.TextView
import androidx.annotation.FontRes

/**
 * The view helpers of this package in the form that takes the view as an argument.
 */
internal object FontHelper {
    fun hide(view: View) = view.hide()

    fun show(view: View) = view.show()

    fun setVisible(view: View, isVisible: Boolean) = view.setVisible(isVisible)

    fun onClick(view: View, onAction: () -> Unit) = view.setOnClick(onAction)

    fun setOnClick(view: View, onAction: () -> Unit) = view.setOnClick(onAction)

    fun clearOnClick(view: View) = view.setOnClickListener(null)

    fun setFont(view: TextView, @FontRes font: Int) = view.setFont(font)

    fun applyFont(view: TextView, @FontRes font: Int) = view.setFont(font)

    /** Gives every text in [view] that has no font yet the regular one. */
    fun applyFont(view: View) = view.applyFontTree()

    fun applyDefaultFont(view: View) = view.applyDefaultFont()

    fun applyFontStyle(view: View) = view.applyFontTree()

    /** Shows the residency choice only when [isVisible]. */
    fun applyCheckState(view: View, isVisible: Boolean) = view.setVisible(isVisible)

    /** Hides the residency choice; the form clears its flag itself (MyIdAuth.showNonResidentFlag). */
    fun resetCheckState(view: View) = view.hide()
}
