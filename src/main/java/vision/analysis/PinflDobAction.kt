/*
 * Forwards the two strings unchanged to the OCR analyzer's listener.
 */
package vision.analysis

class PinflDobAction(private val analyzer: OcrTextAnalyzer) : (String, String) -> Unit {
    override fun invoke(pinfl: String, dob: String) {
        analyzer.listener.accept(pinfl, dob)
    }
}
