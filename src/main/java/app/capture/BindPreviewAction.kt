/*
 * Binds the detection's preview use case to its lifecycle and camera selector, skipping the call
 * while cameraProvider is null.
 */
package app.capture

import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class BindPreviewAction(private val detection: MyIdFaceDetection) : () -> Unit {
    override fun invoke() {
        detection.cameraProvider?.bindToLifecycle(
            detection,
            detection.cameraSelector,
            detection.preview
        )
    }
}
