package app.mask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import app.match.Matcher
import app.match.parseMask
import app.mrz.extract.ExtractionMode
import app.mrz.token.EolToken

/**
 * Rewrites [editText] to the mask that fits the typed text best: [mainMask] or one of
 * [additionalMaskAutoDetect], the main one winning ties. Characters that don't fit are dropped.
 * hiddenSymbols, extractionMode, keepMaskWhenExtracting, mainMaskAutoDetect and hintList are
 * accepted only; the formatted value always keeps the mask's fixed characters.
 */
class MaskTextWatcher(
    mainMask: String,
    additionalMaskAutoDetect: List<String>,
    hiddenSymbols: List<String>,
    extractionMode: ExtractionMode,
    keepMaskWhenExtracting: Boolean,
    mainMaskAutoDetect: Boolean,
    private val editText: EditText,
    hintList: List<String>?,
    private val maskValueListener: MaskValueListener?,
    private val lowerCaseEnabled: Boolean
) : TextWatcher, View.OnFocusChangeListener {

    interface MaskValueListener {
        fun onValueChanged(isFinished: Boolean, extractedValue: String, formattedValue: String)
    }

    private val masks = (listOf(mainMask) + additionalMaskAutoDetect).map(::parseMask)

    // Set while this watcher rewrites the text, so the change it makes is not handled again.
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (editing) return
        val typed = if (lowerCaseEnabled) s.toString() else s.toString().uppercase()
        // The mask that places the most typed characters fits best.
        val (formatted, extracted, end) = masks.map { apply(it, typed) }.maxBy { it.second.length }
        editing = true
        if (formatted != s.toString()) s.replace(0, s.length, formatted)
        editing = false
        editText.setSelection(s.length)
        maskValueListener?.onValueChanged(end is EolToken, extracted, formatted)
    }

    // The field styles its own focus; nothing to do here.
    override fun onFocusChange(v: View?, hasFocus: Boolean) {}

    /** The formatted text, the extracted value and the position matching stopped at. */
    private fun apply(head: Matcher, text: String): Triple<String, String, Matcher> {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var position = head
        var i = 0
        while (i < text.length) {
            val result = position.match(text[i])
            if (result == null) {
                i++
                continue
            }
            formatted.append(result.char)
            if (!result.fixed) {
                extracted.append(result.char)
                i++
            }
            position = result.next ?: break
        }
        return Triple(formatted.toString(), extracted.toString(), position)
    }
}
