/*
 * Turns the result code of a finished capture activity into one MyIdResultListener callback, with
 * the photo, auth code and comparison carried in MyIdResult. The takeUserResult extensions
 * register a launcher that forwards only the result code. The payload and any error are read from
 * the shared MyIdSdkConfig state, and dispatchResultCode reads that state before it resets it.
 */
package uz.myid.android.sdk.capture

import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.locale.MyIdDefaults
import app.locale.MyIdSdkConfig

/**
 * The host's result: the photo (face-only capture, or withPhoto), the auth code and the comparison.
 */
class MyIdResult(
    val bitmap: Bitmap? = null,
    val code: String? = null,
    val comparison: Double? = null,
)

/**
 * Must be called before the activity or fragment reaches the started state, as AndroidX requires;
 * the intent data that comes back is ignored.
 */
fun FragmentActivity.takeUserResult(listener: MyIdResultListener): ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> dispatchResultCode(result.resultCode, listener) }
fun Fragment.takeUserResult(listener: MyIdResultListener): ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> dispatchResultCode(result.resultCode, listener) }

/**
 * Codes map as 100 success, 20 blurry image, 102 camera denied and 103 stored exception; any other
 * code, including a cancelled activity, counts as the user exiting.
 */
fun dispatchResultCode(code: Int, listener: MyIdResultListener) {
    try {
        when (code) {
            100 -> listener.onSuccess(MyIdSdkConfig.result)
            // The message language follows MyIdSdkConfig.locale, and any language other than en or
            // ru gets the last text.
            20 -> listener.onError(MyIdException(when(MyIdSdkConfig.locale.language) {
                "en" -> "Bad or blurry image"
                "ru" -> "Размытая фотография"
                else -> "Sur'atning sifati past yoki sur'at xira"
            }, 20))
            103 -> listener.onError(MyIdSdkConfig.exception)
            102 -> listener.onError(MyIdException(when(MyIdSdkConfig.locale.language) {
                "en" -> "Camera access denied"
                "ru" -> "Доступ к камере запрещен"
                else -> "Ilova uchun kameradan foydalanishga ruxsat berilmagan"
            }, 102))
            else -> listener.onUserExited()
        }
    } catch (e: Throwable) {
        // If anything in the dispatch throws, code 100 is delivered again as a success without the
        // bitmap, and every other code becomes an error with code 103 and the thrown message.
        if (code == 100) {
            listener.onSuccess(MyIdResult(code = MyIdSdkConfig.result.code, comparison =  MyIdSdkConfig.result.comparison))
        } else listener.onError(MyIdException(e.message, 103))
    }
    // Reset the shared session state to its defaults for the next launch
    MyIdSdkConfig.clientId = ""
    MyIdSdkConfig.sdkHash = ""
    MyIdSdkConfig.externalId = ""
    MyIdSdkConfig.passportData = ""
    MyIdSdkConfig.dateOfBirth = ""
    MyIdSdkConfig.threshold = 0.5f
    MyIdSdkConfig.buildMode = MyIdDefaults.buildMode
    MyIdSdkConfig.entryType = MyIdDefaults.entryType
    MyIdSdkConfig.residency = MyIdDefaults.residentType
    MyIdSdkConfig.locale = MyIdDefaults.locale
    MyIdSdkConfig.cameraShape = MyIdDefaults.cameraShape
    MyIdSdkConfig.cameraSelector = MyIdDefaults.cameraSelector
    MyIdSdkConfig.organizationDetails = MyIdDefaults.organizationDetails
    MyIdSdkConfig.userDefinedNonResident = false
    MyIdSdkConfig.sessionId = ""
    MyIdSdkConfig.withPhoto = false
    MyIdSdkConfig.result = MyIdDefaults.emptyResult
    MyIdSdkConfig.exception = MyIdDefaults.emptyException
}
