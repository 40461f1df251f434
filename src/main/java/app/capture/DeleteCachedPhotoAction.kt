/*
 * Deletes the detection's cached file keyed by the current MyIdSdkConfig session id.
 */
package app.capture

import app.locale.MyIdSdkConfig
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class DeleteCachedPhotoAction(private val detection: MyIdFaceDetection) : () -> Unit {
    override fun invoke() {
        detection.deleteFile(MyIdSdkConfig.sessionId)
    }
}
