/*
 * Reacts to a loading resource only by applying fonts to the detection's face layout, advice view
 * and loading view; the loading state's contents are never read.
 */
package app.capture

import app.http.Resource
import app.json.FontHelper
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

internal class HandleLoadingAction(private val detection: MyIdFaceDetection) : (Resource.LoadingState) -> Unit {
    override fun invoke(loading: Resource.LoadingState) {
        applyFonts()
    }

    private fun applyFonts() {
        with(detection) {
            FontHelper.applyFont(faceLayout)
            FontHelper.applyFont(adviceView)
            FontHelper.applyFontStyle(loadingView)
        }
    }
}
