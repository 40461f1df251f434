/*
 * Forwards the two strings unchanged to the passport analyzer's listener.
 */
package vision.analysis

class PassportPinflDobAction(
	private val analyzer : PassportTextAnalyzer
) : (String, String) -> Unit {

	override fun invoke(pinfl : String, dob : String) {
		analyzer.listener.accept(pinfl, dob)
	}
}
