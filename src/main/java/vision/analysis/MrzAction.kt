/*
 * Forwards the two strings unchanged to the barcode analyzer's listener.
 */
package vision.analysis

class MrzAction(
	private val analyzer : BarcodeScanAnalyzer
) : (String, String) -> Unit {

	override fun invoke(
		pinfl : String,
		dob : String
	) {
		analyzer.listener.accept(pinfl, dob)
	}
}
