package app.string

import app.error.ScanValidator

private val PINFL = Regex("\\d{14}")

/** Reads driver licence OCR text: the first 14-digit run and the first date, the birth date. */
internal class TextScanAction(
    private val text: String,
    private val action: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val pinfl = PINFL.find(text) ?: return
        val dob = ScanValidator.DATE.find(text) ?: return
        action(pinfl.value, dob.value)
    }
}
