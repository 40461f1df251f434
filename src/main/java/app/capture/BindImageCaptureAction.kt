/*
 * Binds the detection's image-capture use case to its lifecycle and camera selector; nothing
 * happens while cameraProvider is null.
 */
package app.capture

import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class BindImageCaptureAction(private val detection: MyIdFaceDetection) : () -> Unit {
    override fun invoke() {
        detection.cameraProvider?.bindToLifecycle(
            detection,
            detection.cameraSelector,
            detection.imageCapture
        )
    }
}
