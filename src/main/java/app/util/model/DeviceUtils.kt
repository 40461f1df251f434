package app.util.model

import android.content.Context
import android.content.res.Configuration
import android.util.Size
import app.camera.CameraConstants

internal object DeviceUtils {

    private fun isPortrait(context: Context) =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /**
     * The face box is mapped onto the view for a frame turned against it, as in portrait; in
     * landscape that mapping doesn't hold, so only the face size is checked there.
     */
    fun shouldCheckFaceBounds(context: Context): Boolean = isPortrait(context)

    fun getTargetResolution(context: Context): Size =
        if (isPortrait(context)) CameraConstants.portraitSize else CameraConstants.landscapeSize
}
