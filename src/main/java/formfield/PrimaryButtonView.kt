/*
 * Builds the SDK's primary button as a text view. The text is bold, centred and kept to a single
 * line ending in an ellipsis. The button uses the primary background and a press state-list
 * animator, and its text colour follows the enabled state.
 */
package formfield

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.json.FontHelper
import app.json.dpToPx
import app.json.getColorCompat
import app.json.loadStateListAnimator
import uz.myid.android.sdk.R

internal class PrimaryButtonView @JvmOverloads constructor(
    context: Context
) : AppCompatTextView(context) {

    init {
        setBackgroundResource(
            R.drawable.myid_shape_primary_button_background
        )
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        FontHelper.setFont(this, R.font.myid_bold)
        includeFontPadding = false
        isAllCaps = false
        letterSpacing = 0.05f
        setLines(1)
        minLines = 1
        maxLines = 1
        stateListAnimator = context.loadStateListAnimator()
        // There is no horizontal padding, and 16dp of padding at the top and bottom gives the
        // button its height.
        setPadding(
            0,
            context.dpToPx(16),
            0,
            context.dpToPx(16)
        )
        // buttonTextColor has no backing field, so reading it here, before its declaration, still
        // works. It builds a new list on every read.
        setTextColor(buttonTextColor)
        textSize = 16f
    }

    private val buttonTextColor: ColorStateList
        get() {
            // States are matched in order. "Enabled" is listed first, and the empty set matches
            // every other case, which means disabled.
            return ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf()
                ),
                intArrayOf(
                    context.getColorCompat(R.color.myidPrimaryButtonTextColor),
                    context.getColorCompat(R.color.myidPrimaryButtonTextColorDisabled)
                )
            )
        }
}
