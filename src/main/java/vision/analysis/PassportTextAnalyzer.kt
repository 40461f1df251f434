/*
 * Reads Latin text from passport frames with ML Kit. For each recognized element it passes the
 * text gathered so far in the frame, this analyzer's ActionDispatcher and a PassportPinflDobAction
 * to PassportScanAction, which can report a pair to listener.
 */
package vision.analysis

import android.content.Context
import app.json.runSafely
import app.string.ActionDispatcher
import app.string.PassportScanAction
import app.util.model.BaseAnalyzer
import app.util.model.PairListener
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

class PassportTextAnalyzer(
    context : Context,
    val listener : PairListener
) : BaseAnalyzer<Text>(context = context) {

	private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
	/**
	 * One dispatcher exists per analyzer and is passed to every PassportScanAction across all
	 * frames.
	 */
	private val resultStore : ActionDispatcher = ActionDispatcher()
	private var accumulatedText = ""


	override fun close() {
		super.close()
		recognizer.close()
	}


	override fun process(image : InputImage) = recognizer.process(image)


	override fun onError(t : Throwable) {}


	override fun onResult(
		results : Text,
		width : Float,
		height : Float
	) {
		// Text from an earlier frame is discarded, so each frame is checked alone.
		accumulatedText = "" // clear before building anew
		results.textBlocks.forEach { textBlock ->
			textBlock.lines.forEach { line ->
				line.elements.forEach { element ->
					accumulatedText += element.text
					// Runs once per element on a growing prefix with no separators: elements "AB"
					// and "12" give "AB", then "AB12".
					runSafely(
                        PassportScanAction(
                            accumulatedText,
                            resultStore,
                            PassportPinflDobAction(this@PassportTextAnalyzer)
                        )
                    )
				}
			}
		}
	}
}
