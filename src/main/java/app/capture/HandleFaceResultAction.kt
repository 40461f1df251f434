/*
 * Hands a success resource's body to the detection as a FaceDetectionResult; a null body is passed
 * as null.
 */
package app.capture

import app.http.Resource
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import app.model.FaceDetectionResult

internal class HandleFaceResultAction(private val detection: MyIdFaceDetection) :
    (Resource.SuccessState<*>) -> Unit {
    override fun invoke(success: Resource.SuccessState<*>) {
        // The checked cast throws ClassCastException if the body is another type.
        detection.deliverResult(success.response.body as FaceDetectionResult?)
    }
}
