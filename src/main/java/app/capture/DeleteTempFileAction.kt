/*
 * Asks the screen to delete the file keyed by the current SDK session id.
 */
package app.capture

import app.locale.MyIdSdkConfig
import uz.myid.android.sdk.presentation.face.MyIdOnlyFaceDetection

internal class DeleteTempFileAction(
    private val detection: MyIdOnlyFaceDetection,
) : () -> Unit {
    override fun invoke() {
        detection.deleteFile(MyIdSdkConfig.sessionId)
    }
}
