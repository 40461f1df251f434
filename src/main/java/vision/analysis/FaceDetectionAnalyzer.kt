/*
 * Finds faces in camera frames with ML Kit and passes the largest one, with its box mapped into
 * the view's coordinates, to faceView. The view's size is read once and reused; a frame with no
 * faces clears the guidance, and a detection error updates the guidance and stops the camera
 * listener.
 */
package vision.analysis

import android.content.Context
import android.graphics.RectF
import app.util.model.BaseAnalyzer
import app.util.model.IntPair
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import uz.myid.android.sdk.presentation.components.FaceGraphicView

internal class FaceDetectionAnalyzer(
	context : Context,
	private val faceView : FaceGraphicView
) : BaseAnalyzer<List<Face>>(context = context) {

	private val detector : FaceDetector

	init {

		// Landmarks, contours and classification are all requested in fast mode; faces smaller
		// than 0.1 of the image are not reported.
		detector = FaceDetectorOptions.Builder()

			.let { options ->

			options.setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
			options.setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
			options.setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
			options.setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
			options.setMinFaceSize(0.1f)

			FaceDetection.getClient(options.build())
		}
	}


	/**
	 * The view size is taken at the first result and kept, so a later resize of faceView is not
	 * seen.
	 */
	private val sizeProvider = lazy {
		IntPair(faceView.width, faceView.height)
	}


	override fun close() {
		super.close()
		detector.close()
	}


	override fun process(image : InputImage) = detector.process(image)


	override fun onError(t : Throwable) {
		faceView.updateGuidance()
		faceView.cameraListener?.stop()
	}


	override fun onResult(
		results : List<Face>,
		frameWidth : Float,
		frameHeight : Float
	) {

		if (results.isNotEmpty()) {

			// The face with the largest bounding-box area is the one shown.
			results
				.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }?.let {

						val (
							containerWidthField, containerHeightField
						) = sizeProvider.value.let { it.first to it.second }

						val boundingBox = it.boundingBox

						// A null dimension counts as 0.
						val containerWidth = containerWidthField?.toFloat() ?: 0f
						val containerHeight = containerHeightField?.toFloat() ?: 0f

						val transformedRect = when {

							// Non-positive frame sizes yield an empty rectangle instead of
							// dividing by zero.
							frameHeight <= 0 || frameWidth <= 0 -> RectF()

							else -> {

								// Frame height is matched to view width, so the frame is treated
								// as rotated. Scaling fills the view and centres the overflow: for
								// a 640x480 frame in a 1080x1920 view, imgAspect 0.75 exceeds
								// viewAspect 0.5625, so scale is 1920/640 = 3 and offX is (1440 -
								// 1080)/2 = 180, putting a face centred at x 320 at 780.
								val imgAspect = frameHeight / frameWidth
								val viewAspect = containerWidth / containerHeight

								var offX = 0f
								var offY = 0f

								val scaleFactor = when {

									viewAspect > imgAspect -> containerWidth / frameHeight
										.also {
											offY = (containerWidth / imgAspect - containerHeight
													) / 2
										}

									else -> containerHeight / frameWidth
										.also {
											offX = (containerHeight * imgAspect - containerWidth
													) / 2
										}
								}

								val x = (boundingBox.centerX() * scaleFactor) - offX
								val y = (boundingBox.centerY() * scaleFactor) - offY
								val w = boundingBox.width() / 2f * scaleFactor
								val h = boundingBox.height() / 2f * scaleFactor

								// The mapped box is grown by 10% about its centre, so a 100-wide
								// box becomes 110 wide.
								val myScale = 1f + 0.1f

								RectF(
									x - w, y - h, x + w, y + h
								).let {
									RectF(
										it.centerX() - ((it.width() * myScale) / 2),
										it.centerY() - ((it.height() * myScale) / 2),
										it.centerX() + ((it.width() * myScale) / 2),
										it.centerY() + ((it.height() * myScale) / 2)
									)
								}
							}
						}

						faceView.onFaceDetected(it, transformedRect)
				}
		}
		else {
			faceView.clearGuidance()
		}
	}
}
