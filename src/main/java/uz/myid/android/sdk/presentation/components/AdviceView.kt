/*
 * Builds a scrollable white advice screen in code. At the top sit an image and a title. Below them
 * is a raised card holding a localized guide line, three advice lines and two localized buttons,
 * and under that a tinted call strip. Child views are lazy public properties, so callers can set
 * text, images, drawables and click listeners on them. Every constructor forces them into
 * existence as it assembles the tree. Each constructor runs the same steps: clear children, build
 * the card, fill the call strip, then add one vertical column as the only scroll child. Localized
 * strings are picked from MyIdSdkConfig.locale.language when the views are created during
 * construction, so a later locale change does not update an existing instance.
 */
package uz.myid.android.sdk.presentation.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.locale.MyIdSdkConfig
import app.json.applyDefaultFont
import app.json.applyFont
import app.json.createPrimaryText
import app.json.createRoundedDrawable
import app.json.dpToPx
import app.json.getColorCompat
import formfield.PrimaryButtonView
import app.error.LayoutParamsFactory
import kotlin.math.roundToInt
import uz.myid.android.sdk.R

/**
 * NestedScrollView accepts only one direct child, which is why every element is nested inside a
 * single vertical LinearLayout instead of being added here directly.
 */
internal class AdviceView : NestedScrollView {
    /**
     * No image is set here, so it stays empty and wraps to zero size until a caller supplies a
     * drawable.
     */
    val adviceImage: ImageView by lazy {
        ImageView(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, WRAP_CONTENT, WRAP_CONTENT)
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * The title text is never set in this class, so callers must assign it; the 20dp top margin
     * separates it from the image above.
     */
    val adviceTitle: TextView by lazy {
        context.createPrimaryText().apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 20)
            applyFont(R.font.myid_medium)
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.BLACK)
            textSize = 20f
        }
    }

    val adviceGuide: TextView by lazy {
        context.createPrimaryText().apply {
            // The 24dp bottom margin is the only gap between the guide and adviceFirst, which has
            // no top margin of its own.
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginBottom = 24)
            applyFont(R.font.myid_bold)
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(Color.BLACK)
            textSize = 16f
            // Only "en" and "ru" get dedicated strings; every other language code falls through to
            // the else branch.
            text = when (MyIdSdkConfig.locale.language) {
                "en" -> "You may be able to authenticate by trying the following:"
                "ru" -> "Возможно, Вы сможете пройти идентификацию пробуя следующее:"
                else -> "Quyidagilarni amalga oshirishingizni tavsiya qilamiz:"
            }
            // Runs after applyFont, so whatever it sets is applied last.
            applyDefaultFont()
        }
    }

    /**
     * Text and any compound drawable are left to callers; compoundDrawablePadding keeps a
     * caller-supplied icon 16dp away from the text.
     */
    val adviceFirst: TextView by lazy {
        context.createPrimaryText().apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT)
            compoundDrawablePadding = context.dpToPx(16)
            applyFont(R.font.myid_regular)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.BLACK)
            textSize = 16f
            applyDefaultFont()
        }
    }

    val adviceSecond: TextView by lazy {
        context.createPrimaryText().apply {
            // adviceSecond and adviceThird carry 20dp top margins so the three advice lines are
            // evenly spaced.
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 20)
            compoundDrawablePadding = context.dpToPx(16)
            applyFont(R.font.myid_regular)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.BLACK)
            textSize = 16f
            applyDefaultFont()
        }
    }

    val adviceThird: TextView by lazy {
        context.createPrimaryText().apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 20)
            compoundDrawablePadding = context.dpToPx(16)
            applyFont(R.font.myid_regular)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.BLACK)
            textSize = 16f
            applyDefaultFont()
        }
    }

    /**
     * No click listener is attached here; the owning screen has to wire up both buttons.
     */
    val buttonTryAgain: PrimaryButtonView by lazy {
        PrimaryButtonView(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 24)
            text = when (MyIdSdkConfig.locale.language) {
                "en" -> "Try again"
                "ru" -> "Попробовать еще раз"
                else -> "Qayta urinib ko'ring"
            }
            applyDefaultFont()
        }
    }

    val buttonExit: PrimaryButtonView by lazy {
        PrimaryButtonView(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 20)
            // Replaces PrimaryButtonView's own background with the error-style drawable, so the
            // two buttons differ only in colour and label.
            setBackgroundResource(R.drawable.myid_shape_error_button_background_enabled)
            text = when (MyIdSdkConfig.locale.language) {
                "en" -> "Exit"
                "ru" -> "Выйти"
                else -> "Chiqish"
            }
            applyDefaultFont()
        }
    }

    val callLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 24)
            // Worked example for the tint below: a fully opaque primary with alpha 255 gives 255 *
            // 0.2 = 51, and alpha 128 gives 25.6, which rounds to 26. Red, green and blue pass
            // through unchanged.
            val myidColorPrimary = context.getColorCompat(R.color.myidColorPrimary)
            // Primary color at 20% of its opacity
            background = context.createRoundedDrawable(
                16,
                Color.argb(
                    (Color.alpha(myidColorPrimary) * 0.2f).roundToInt(),
                    Color.red(myidColorPrimary),
                    Color.green(myidColorPrimary),
                    Color.blue(myidColorPrimary)
                )
            )
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            // The same 16dp padding is applied on all four sides.
            context.dpToPx(16).let { setPadding(it, it, it, it) }
        }
    }

    /**
     * Its text is not set here; marginStart 16 spaces it from the divider, and it uses the same
     * primary colour as the icon and divider.
     */
    val callMessage: TextView by lazy {
        context.createPrimaryText().apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, WRAP_CONTENT, WRAP_CONTENT, marginStart = 16)
            applyFont(R.font.myid_regular)
            setTextColor(context.getColorCompat(R.color.myidColorPrimary))
            textSize = 16f
        }
    }

    /**
     * Constructor for creating the view from code.
     */
    constructor (context: Context) : super(context) {
        setBackgroundColor(Color.WHITE)
        // Clears any existing children so the column added at the end is the only child
        // NestedScrollView holds.
        removeAllViews()

        // The card keeps a fixed order: guide, three advice lines, Try again, then Exit. Elevation
        // is in pixels, and the padding is 16dp horizontally and 20dp vertically.
        val adviceCard = LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 24)
            background = context.createRoundedDrawable(16)
            elevation = 8f
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            val padding16dp = context.dpToPx(16)
            val padding20dp = context.dpToPx(20)
            setPadding(padding16dp, padding20dp, padding16dp, padding20dp)

            addView(adviceGuide)
            addView(adviceFirst)
            addView(adviceSecond)
            addView(adviceThird)
            addView(buttonTryAgain)
            addView(buttonExit)
        }

        val callIcon = ImageView(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, WRAP_CONTENT, WRAP_CONTENT)
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_call)
            setColorFilter(context.getColorCompat(R.color.myidColorPrimary))
        }

        val callDivider = View(context).apply {
            // Width 1 makes a thin vertical rule; MATCH_PARENT height stretches it to the call
            // strip's padded height.
            layoutParams = LayoutParamsFactory.createLayoutParams(context, 1, MATCH_PARENT, marginStart = 12)
            setBackgroundColor(context.getColorCompat(R.color.myidColorPrimary))
        }

        // callLayout is a shared lazy field that receives its children here. Only one constructor
        // runs per instance, so they are added once.
        callLayout.addView(callIcon)
        callLayout.addView(callDivider)
        callLayout.addView(callMessage)

        addView(
            LinearLayout(context).apply {
                layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT)
                // Turning off clipToPadding lets the card's elevation shadow draw into the 20dp
                // padding instead of being cut off at the content edge.
                clipToPadding = false
                gravity = Gravity.CENTER_HORIZONTAL
                orientation = LinearLayout.VERTICAL
                context.dpToPx(20).let { setPadding(it, it, it, it) }

                // Top-to-bottom order of the screen: image, title, card, call strip.
                addView(adviceImage)
                addView(adviceTitle)
                addView(adviceCard)
                addView(callLayout)
            }
        )
    }

    /**
     * Constructor used by XML inflation; attrs go only to the superclass and do not affect the
     * built tree, which matches the code-only constructor.
     */
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(Color.WHITE)
        removeAllViews()

        val adviceCard = LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 24)
            background = context.createRoundedDrawable(16)
            elevation = 8f
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            val padding16dp = context.dpToPx(16)
            val padding20dp = context.dpToPx(20)
            setPadding(padding16dp, padding20dp, padding16dp, padding20dp)

            addView(adviceGuide)
            addView(adviceFirst)
            addView(adviceSecond)
            addView(adviceThird)
            addView(buttonTryAgain)
            addView(buttonExit)
        }

        val callIcon = ImageView(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, WRAP_CONTENT, WRAP_CONTENT)
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_call)
            setColorFilter(context.getColorCompat(R.color.myidColorPrimary))
        }

        val callDivider = View(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, 1, MATCH_PARENT, marginStart = 12)
            setBackgroundColor(context.getColorCompat(R.color.myidColorPrimary))
        }

        // As in the other constructors, the call strip is filled with icon, divider, then message,
        // left to right.
        callLayout.addView(callIcon)
        callLayout.addView(callDivider)
        callLayout.addView(callMessage)

        addView(
            LinearLayout(context).apply {
                layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT)
                clipToPadding = false
                gravity = Gravity.CENTER_HORIZONTAL
                orientation = LinearLayout.VERTICAL
                context.dpToPx(20).let { setPadding(it, it, it, it) }

                addView(adviceImage)
                addView(adviceTitle)
                addView(adviceCard)
                addView(callLayout)
            }
        )
    }

    /**
     * Constructor with a default style attribute; defStyleAttr is passed only to the superclass,
     * and the hierarchy built below is the same as in the other two constructors.
     */
    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(Color.WHITE)
        removeAllViews()

        val adviceCard = LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT, marginTop = 24)
            background = context.createRoundedDrawable(16)
            elevation = 8f
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            val padding16dp = context.dpToPx(16)
            val padding20dp = context.dpToPx(20)
            setPadding(padding16dp, padding20dp, padding16dp, padding20dp)

            addView(adviceGuide)
            addView(adviceFirst)
            addView(adviceSecond)
            addView(adviceThird)
            addView(buttonTryAgain)
            addView(buttonExit)
        }

        val callIcon = ImageView(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, WRAP_CONTENT, WRAP_CONTENT)
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_call)
            setColorFilter(context.getColorCompat(R.color.myidColorPrimary))
        }

        val callDivider = View(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(context, 1, MATCH_PARENT, marginStart = 12)
            setBackgroundColor(context.getColorCompat(R.color.myidColorPrimary))
        }

        // The icon, divider and message are created fresh here, while callLayout and callMessage
        // are the lazy fields shared with callers.
        callLayout.addView(callIcon)
        callLayout.addView(callDivider)
        callLayout.addView(callMessage)

        addView(
            LinearLayout(context).apply {
                layoutParams = LayoutParamsFactory.createLayoutParams(context, MATCH_PARENT, WRAP_CONTENT)
                clipToPadding = false
                gravity = Gravity.CENTER_HORIZONTAL
                orientation = LinearLayout.VERTICAL
                context.dpToPx(20).let { setPadding(it, it, it, it) }

                // Same final order as the other constructors, so views reached through the public
                // properties sit in the same places whichever constructor ran.
                addView(adviceImage)
                addView(adviceTitle)
                addView(adviceCard)
                addView(callLayout)
            }
        )
    }
}
