package app.mask

import android.text.InputFilter
import android.text.Spanned

/** Upper-cases letters and drops whatever is not an ASCII letter or digit. */
class MaskFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence = source.subSequence(start, end)
        .filter { it in '0'..'9' || it in 'A'..'Z' || it in 'a'..'z' }.toString().uppercase()
}
