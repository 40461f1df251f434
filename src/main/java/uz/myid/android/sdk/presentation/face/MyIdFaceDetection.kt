/*
 * Adds an identification step on top of the photo-only face screen. The view model is given the
 * device's ANDROID_ID and publishes a status text plus a Resource stream; each loading, success or
 * failure state goes to its own action class. deliverResult and showError end the screen and are
 * the two exits those actions can reach. The actual result or exception travels through
 * MyIdSdkConfig, not through the result intent.
 */
package uz.myid.android.sdk.presentation.face

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import androidx.camera.core.ImageCapture
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.capture.HandleFaceResultAction
import app.capture.HandleFailureAction
import app.capture.IdentificationViewModel
import app.capture.ImageCaptureCallback
import app.capture.HandleLoadingAction
import app.http.Resource
import app.http.ResponseHandler
import app.http.createHttpClient
import app.json.launchWhenStarted
import app.locale.MyIdSdkConfig
import app.model.FaceDetectionResult
import kotlinx.coroutines.launch
import ui.strings.LocalizedMessages
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult

/**
 * Face capture with identification: the same guidance and photo as [MyIdOnlyFaceDetection], then
 * the photo goes to the identification server through [viewModel]. Ends with 100 and the auth
 * code, or 103 and the error; a bad image shows the advice screen.
 */
internal class MyIdFaceDetection : MyIdOnlyFaceDetection() {

    /**
     * A factory is needed because the view model takes a ResponseHandler argument.
     * ViewModelProvider keeps one instance across recreation, so the initializer and its HTTP
     * client run only once per screen.
     */
    val viewModel: IdentificationViewModel by lazy {
        ViewModelProvider(this, viewModelFactory {
            initializer { IdentificationViewModel(ResponseHandler(createHttpClient())) }
        })[IdentificationViewModel::class.java]
    }

    /**
     * Returned to the host only when the config's withPhoto is true; otherwise the result's bitmap
     * is null.
     */
    var capturedBitmap: Bitmap? = null

    /**
     * Built lazily, the first time showError runs; only its code 20 is ever compared.
     */
    val blurryImageError = lazy { MyIdException(LocalizedMessages.badImageMessage(), 20) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        launchWhenStarted {
            // Runs in a child coroutine because the collect below suspends for as long as the
            // screen is started; without it, status messages would never be shown.
            launch { viewModel.status.collect { loadingView.setMessage(it) } }
            viewModel.result.collect { resource ->
                when (resource) {
                    is Resource.LoadingState -> HandleLoadingAction(this@MyIdFaceDetection)(resource)
                    is Resource.SuccessState -> HandleFaceResultAction(this@MyIdFaceDetection)(resource)
                    is Resource.FailureState -> HandleFailureAction(this@MyIdFaceDetection)(resource)
                    else -> Unit
                }
            }
        }
    }

    override fun captureCallback(): ImageCapture.OnImageCapturedCallback = ImageCaptureCallback(this)

    fun deliverResult(result: FaceDetectionResult?) {
        MyIdSdkConfig.result = MyIdResult(
            bitmap = capturedBitmap.takeIf { MyIdSdkConfig.withPhoto },
            code = result?.code,
            comparison = result?.comparison,
        )
        // The intent carries nothing. The host side reads the outcome from MyIdSdkConfig.result,
        // which is set just above.
        setResult(100, Intent())
        finish()
    }

    fun showError(exception: MyIdException) {
        // A code of 20 shows the advice screen and keeps this screen open. Any other code, null
        // included, stores the exception and ends the screen with 103.
        if (exception.code == blurryImageError.value.code) {
            showAdvice()
        } else {
            MyIdSdkConfig.exception = exception
            setResult(103, Intent())
            finish()
        }
    }
}
