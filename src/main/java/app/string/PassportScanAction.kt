package app.string

import app.mrz.parse.MrzParserOptions
import app.mrz.parse.StrictMrzParser

// TD3: a passport's two lines of 44, pinned by line 2's digit positions.
private val TD3 = Regex("P[A-Z<]{43}[A-Z0-9<]{9}\\d[A-Z<]{3}\\d{7}[A-Z<]\\d{7}[A-Z0-9<]{14}[\\d<]\\d")

/** Reads passport OCR text: PINFL and birth date from the MRZ's line 2. */
internal class PassportScanAction(
    private val text: String,
    private val store: ActionDispatcher,
    private val action: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val mrz = TD3.find(text) ?: return
        store.dispatch(StrictMrzParser.parse(mrz.value.chunked(44), MrzParserOptions()), action)
    }
}
