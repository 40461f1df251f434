/*
 * Scans camera frames for QR and Aztec codes with ML Kit through the BaseAnalyzer pipeline. Each
 * frame's decoded values are joined into one string and handed to MrzScanAction along with this
 * analyzer's ActionDispatcher and an MrzAction, which forwards a resulting pair to listener.
 */
package vision.analysis

import android.content.Context
import app.json.runSafely
import app.string.ActionDispatcher
import app.string.MrzScanAction
import app.util.model.BaseAnalyzer
import app.util.model.PairListener
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeScanAnalyzer(
	context : Context,
	val listener : PairListener
) : BaseAnalyzer<List<Barcode>>(context = context) {

	private val scanner : BarcodeScanner
	private val resultStore : ActionDispatcher


	init {

		// With all potential barcodes enabled, a detected code may have no rawValue, which the
		// mapNotNull below drops.
		scanner = BarcodeScanning.getClient(
			BarcodeScannerOptions
				.Builder()
				.setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC)
				.enableAllPotentialBarcodes()
				.build()
		)

		resultStore = ActionDispatcher()
	}


	override fun close() {
		super.close()
		// The base analyzer is closed first, then the ML Kit client is released.
		scanner.close()
	}


	override fun process(image : InputImage) = scanner.process(image)


	/**
	 * Scan failures are ignored; the next frame is simply tried again.
	 */
	override fun onError(t : Throwable) {}


	override fun onResult(
		results : List<Barcode>,
		width : Float,
		height : Float
	) {
		// Values are joined with ", ", so "A" and "B" become "A, B"; a frame with no values still
		// passes an empty string on.
		results
			.mapNotNull {
				it.rawValue
			}
			.joinToString()
			.also {
				runSafely(MrzScanAction(resultStore, it, MrzAction(this)))
			}
	}
}
