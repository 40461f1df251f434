/*
 * Binds the screen's image-capture use case on its selected camera, with the screen as lifecycle
 * owner.
 */
package app.capture

import uz.myid.android.sdk.presentation.face.MyIdOnlyFaceDetection

internal class BindPreviewUseCase(
    private val detection: MyIdOnlyFaceDetection,
) : () -> Unit {
    override fun invoke() {
        // The call does nothing until a camera provider has been set.
        val cameraProvider = detection.cameraProvider ?: return
        val cameraSelector = detection.cameraSelector
        cameraProvider.bindToLifecycle(
            detection,
            cameraSelector,
            detection.imageCapture,
        )
    }
}
