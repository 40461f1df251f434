package uz.myid.android.sdk.capture

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.locale.MyIdSdkConfig
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.presentation.auth.MyIdAuth
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * The library's start: applies [MyIdConfig] and opens the first screen through the launcher that
 * the host got from takeUserResult, which then receives the one result.
 */
object MyIdClient {

    @JvmStatic
    fun startActivity(context: Context, launcher: ActivityResultLauncher<Intent>, config: MyIdConfig) {
        MyIdSdkConfig.applyConfig(config)
        // The face entry, or known passport data and birth date, go straight to the face screen.
        val screen = if (config.entryType == MyIdEntryType.FACE ||
            (config.passportData.isNotEmpty() && config.dateOfBirth.isNotEmpty())
        ) MyIdFaceDetection::class.java else MyIdAuth::class.java
        launcher.launch(Intent(context, screen))
    }
}
