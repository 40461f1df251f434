package app.capture

import android.content.Intent
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.lifecycle.lifecycleScope
import app.image.decodeImageProxy
import app.json.runSafely
import app.locale.MyIdSdkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.presentation.face.MyIdOnlyFaceDetection

internal class FaceCaptureCallback(
    private val detection: MyIdOnlyFaceDetection,
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(imageProxy: ImageProxy) {
        detection.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                try {
                    // Only decoding runs on IO; the rest updates the screen on the main thread.
                    val bitmap = withContext(Dispatchers.IO) {
                        decodeImageProxy(imageProxy, detection)
                    }

                    if (bitmap != null) {
                        // The result is passed through MyIdSdkConfig, not the Intent, and is stored
                        // before finish.
                        MyIdSdkConfig.result = MyIdResult(bitmap)

                        runSafely(DeleteTempFileAction(detection))

                        // Result code 100 with an empty Intent marks success.
                        detection.setResult(100, Intent())
                        detection.finish()
                    } else {
                        // An undecodable frame shows advice and keeps the screen open for another try.
                        detection.showAdvice()
                    }
                } finally {
                    // Closed on both branches, only after decoding has finished with the image, and
                    // also when decoding throws or the screen's scope is cancelled.
                    imageProxy.close()
                }
            }
        }
    }

    override fun onError(e: ImageCaptureException) {
        // A capture error gets the same advice as an undecodable frame.
        detection.showAdvice()
    }
}
