/*
 * Shows a failure resource's exception through the detection's error display.
 */
package app.capture

import app.http.Resource
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class HandleFailureAction(private val detection: MyIdFaceDetection) : (Resource.FailureState) -> Unit {
    override fun invoke(failure: Resource.FailureState) {
        detection.showError(failure.exception)
    }
}
