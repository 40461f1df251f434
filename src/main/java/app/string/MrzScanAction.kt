package app.string

import app.mrz.parse.MrzParserOptions
import app.mrz.parse.StrictMrzParser

// TD1: three lines of 30, shaped enough to find them among other text.
private val TD1 = Regex(
    "[A-Z][A-Z<]{4}[A-Z0-9<]{9}\\d[A-Z0-9<]{15}" + "\\d{7}[A-Z<]\\d{7}[A-Z<]{3}[A-Z0-9<]{11}\\d" + "[A-Z<]{30}"
)

/** Reads the ID card QR text: PINFL from line 1's optional data, birth date from line 2. */
internal class MrzScanAction(
    private val store: ActionDispatcher,
    private val text: String,
    private val action: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Line breaks are dropped, so the lines read as one run whether they had them or not.
        val mrz = TD1.find(text.replace("\r", "").replace("\n", "")) ?: return
        store.dispatch(StrictMrzParser.parse(mrz.value.chunked(30), MrzParserOptions()), action)
    }
}
