/*
 * Builds a vertical form row: a title label, a bordered horizontal row holding an edit text and a
 * scanner icon button, and a gray helper line below it. Every child view is lazy and is first
 * created in init, which adds them in display order. Focus changes on the inner edit text recolor
 * the title, switch its font weight and redraw the row border, all using createTextColors. Callers
 * set the texts and a trailing click action, then pick one input mode with setMaskedInput or
 * setDateInput. Each mode attaches a MaskTextWatcher that reports whether the entry is complete,
 * along with the formatted text.
 */
package formfield

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.error.LayoutParamsFactory
import app.json.FontHelper
import app.json.createPrimaryText
import app.json.createRoundedDrawable
import app.json.dpToPx
import app.json.getColorCompat
import app.json.loadStateListAnimator
import app.locale.MyIdSdkConfig
import app.mask.MaskFilter
import app.mask.MaskTextWatcher
import app.mrz.extract.ExtractionMode
import uz.myid.android.sdk.R

class FormField(
    @JvmField val context: Context
) : LinearLayout(context) {

    /**
     * The default title depends on the SDK locale language: "en" and "ru" have their own strings,
     * and any other language gets the third one. setTitleAndHint replaces it.
     */
    private val titleView by lazy {
        context.createPrimaryText().apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(
                context,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            setTextColor(createTextColors(false))
            text = when (MyIdSdkConfig.locale.language) {
                "en" -> "Date of birth"
                "ru" -> "Дата рождения"
                else -> "Tug'ilgan kun"
            }
            textSize = 14f
        }
    }

    /**
     * This is an inner class so it can reach titleView and inputLayout of the enclosing field. The
     * restyling lives in the onFocusChanged override rather than in a focus listener, so it still
     * runs after the mask watcher becomes the onFocusChangeListener.
     */
    inner class InputEditText(context: Context) : AppCompatEditText(context) {
        override fun onFocusChanged(
            focused: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?
        ) {
            with(titleView) {
                setTextColor(createTextColors(focused))
                FontHelper.applyFont(
                    this,
                    if (focused) R.font.myid_medium else R.font.myid_regular
                )
            }
            inputLayout.background = createInputBackground(focused)
            // Super is called after the restyling, so the focus listener that super dispatches to,
            // such as the mask watcher, runs once the colors are already updated.
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        }
    }


    private val inputView by lazy {
        InputEditText(context).apply {
            // Zero width with weight 1 so the field fills the row beside the trailing button
            layoutParams = LayoutParamsFactory.createLayoutParams(
                context,
                0,
                LayoutParams.WRAP_CONTENT,
                1f
            )
            background = null
            FontHelper.applyFont(this, R.font.myid_regular)
            includeFontPadding = false
            // The autofill flag only exists from API 26, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) importantForAutofill =
                IMPORTANT_FOR_AUTOFILL_NO
            inputType =
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            // The keyboard is asked for capitals through the input type, while isAllCaps stays off
            // so no display transformation makes the shown text differ from the stored text.
            isAllCaps = false
            textSize = 16f
            setTextColor(Color.BLACK)
            setHintTextColor(grayColor)
            setPadding(
                context.dpToPx(16),
                context.dpToPx(18),
                context.dpToPx(16),
                context.dpToPx(18)
            )
        }
    }

    private val helperView by lazy {
        context.createPrimaryText().apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(
                context,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                8,
                8
            )
            setTextColor(grayColor)
            textSize = 13f
            FontHelper.applyDefaultFont(this)
        }
    }

    private val trailingBtn by lazy {
        ImageButton(context).apply {
            // The button matches the row's height, so its tap area spans the whole bordered row
            // vertically.
            layoutParams =
                ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    .apply {
                        setMargins(context.dpToPx(0), context.dpToPx(0), context.dpToPx(0), context.dpToPx(0))
                    }
            background = null
            // The button draws no background, so the state list animator provides its press
            // feedback.
            stateListAnimator = context.loadStateListAnimator()
            setImageResource(R.drawable.myid_icon_scanner)
            FontHelper.applyDefaultFont(this)
        }
    }
    private val inputLayout by lazy {
        LinearLayout(context).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(
                context,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                topMarginPx = 8
            )
            orientation = HORIZONTAL
            background = createInputBackground(false)
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    init {
        orientation = VERTICAL
        // Reading each lazy property here creates it. The inner row is filled before it is added,
        // and the addView order sets the vertical order: title, input row, helper.
        removeAllViews()
        inputLayout.addView(inputView)
        inputLayout.addView(trailingBtn)
        addView(titleView)
        addView(inputLayout)
        addView(helperView)
    }

    fun setTitleAndHint(title: String, hint: String) {
        titleView.text = title
        inputView.hint = hint
    }

    /**
     * The text goes through the edit text's watchers like typed input, so a mask attached earlier
     * also formats it.
     */
    fun setText(text: String) {
        val editable = Editable.Factory.getInstance().newEditable(text)
        inputView.text = editable
    }

    fun setHelperText(text: String, isVisible: Boolean) {
        FontHelper.setVisible(helperView, isVisible)
        helperView.text = text
    }

    fun setTrailingAction(onAction: () -> Unit) {
        FontHelper.clearOnClick(trailingBtn)
        FontHelper.setOnClick(trailingBtn) {
            onAction()
        }
    }

    fun setMaskedInput(isPinfl: Boolean, onAction: (isValid: Boolean, value: String) -> Unit) {
        // The PINFL mask has 14 digits in groups of 3+3+3+3+2. The other mask takes two letters
        // then seven digits, and it lists the 14-digit mask for auto-detection as well, so an
        // all-digit entry can still match.
        val mask = if (isPinfl) "[000][000][000][000][00]" else "[AA][0000000]"
        val extraMasks =
            if (isPinfl) emptyList() else listOf("[000][000][000][000][00]")

        val valueListener = object : MaskTextWatcher.MaskValueListener {
            override fun onValueChanged(
                isFinished: Boolean,
                extractedValue: String,
                formattedValue: String
            ) {
                // isFinished is passed on as the validity flag, together with formattedValue.
                // Because keepMaskWhenExtracting is true, that value keeps the mask's literals.
                // extractedValue is not used.
                onAction(isFinished, formattedValue)
            }
        }

        val maskTextWatcher = MaskTextWatcher(
            mainMask = mask,
            additionalMaskAutoDetect = extraMasks,
            hiddenSymbols = emptyList(),
            extractionMode = ExtractionMode.WHOLE_STRING,
            keepMaskWhenExtracting = true,
            mainMaskAutoDetect = false,
            editText = inputView,
            hintList = null,
            maskValueListener = valueListener,
            lowerCaseEnabled = false
        )

        // One watcher object serves both as the text listener and as the focus listener, replacing
        // any focus listener that was set before.
        inputView.addTextChangedListener(maskTextWatcher)
        inputView.onFocusChangeListener = maskTextWatcher

        if (isPinfl) {
            // Numeric mode shows a number keyboard and the key listener accepts only the ten
            // digits.
            inputView.inputType = InputType.TYPE_CLASS_NUMBER
            inputView.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else {
            // In the letter mode, input goes through MaskFilter and the keyboard is asked for
            // ASCII input, so letters stay Latin.
            inputView.filters = arrayOf(MaskFilter())
            inputView.imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII
        }
    }

    fun setDateInput(onAction: (isValid: Boolean, value: String) -> Unit) {
        // The braces hold fixed dots, so a complete entry such as 01.02.2000 is 10 characters: 2
        // digits, dot, 2 digits, dot, 4 digits.
        val mask = "[00]{.}[00]{.}[0000]"
        val extraMasks = emptyList<String>()

        val valueListener = object : MaskTextWatcher.MaskValueListener {
            override fun onValueChanged(
                isFinished: Boolean,
                extractedValue: String,
                formattedValue: String
            ) {
                onAction(isFinished, formattedValue)
            }
        }

        val maskTextWatcher = MaskTextWatcher(
            mainMask = mask,
            additionalMaskAutoDetect = extraMasks,
            hiddenSymbols = emptyList(),
            extractionMode = ExtractionMode.WHOLE_STRING,
            keepMaskWhenExtracting = true,
            mainMaskAutoDetect = false,
            editText = inputView,
            hintList = null,
            maskValueListener = valueListener,
            lowerCaseEnabled = false
        )

        inputView.addTextChangedListener(maskTextWatcher)
        inputView.onFocusChangeListener = maskTextWatcher

        inputView.inputType = InputType.TYPE_CLASS_NUMBER
        // The dot is allowed alongside the digits because the formatted text contains the mask's
        // dot literals.
        inputView.keyListener = DigitsKeyListener.getInstance("0123456789.")
        
    }

    /**
     * The border is 2 dp wide when focused and 1 dp otherwise. It takes its color from the same
     * list as the title, so the two always change together.
     */
    private fun createInputBackground(isFocused: Boolean): GradientDrawable {
        return context.createRoundedDrawable(8).apply {
            setStroke(context.dpToPx(if (isFocused) 2 else 1), createTextColors(isFocused))
        }
    }

    /**
     * A ColorStateList uses the first state that matches: focused or hovered gives the primary
     * color, and otherwise the last, empty entry applies. The title label itself never has focus
     * when the edit text does, so for it only the last entry counts, and isFocused picks primary
     * or gray there.
     */
    fun createTextColors(isFocused: Boolean): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf()
        )
        val colors = intArrayOf(
            context.getColorCompat(R.color.myidColorPrimary),
            context.getColorCompat(R.color.myidColorPrimary),
            if (isFocused) context.getColorCompat(R.color.myidColorPrimary) else grayColor
        )
        return ColorStateList(states, colors)
    }

    companion object {
        /**
         * This gray is shared by the hint, the helper text, and the unfocused title and border.
         */
        @JvmField
        val grayColor = Color.parseColor("#9E9E9E")
    }
}
