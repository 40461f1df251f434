package app.capture

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.http.Resource
import app.image.decodeImageProxy
import app.json.runSafely
import app.locale.MyIdSdkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

// ── Capture result handler ────────────────────────────────────────────────────

internal class ImageCaptureCallback(private val detection: MyIdFaceDetection) :
    ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(imageProxy: ImageProxy) {
        // The coroutine is cancelled with the detection's lifecycle. Only decoding runs off the
        // main thread; the screen is updated on it.
        detection.lifecycleScope.launch {
            withContext(Dispatchers.Main) { processCapturedImage(imageProxy) }
        }
    }

    override fun onError(e: ImageCaptureException) {
        // Every capture error is shown to the user as the blurry image error.
        detection.showError(detection.blurryImageError.value)
    }

    private suspend fun processCapturedImage(imageProxy: ImageProxy) {
        try {
            // A null bitmap means decoding failed, which is shown as a blurry image.
            val bitmap = withContext(Dispatchers.IO) { decodeImageProxy(imageProxy, detection) }

            if (bitmap != null) {
                detection.capturedBitmap = bitmap
                runSafely(DeleteCachedPhotoAction(detection))
                // FACE entry skips the upload and delivers a null result straight away.
                if (MyIdSdkConfig.entryType == MyIdEntryType.FACE) {
                    detection.deliverResult(null)
                } else {
                    val vm = detection.viewModel
                    vm._result.value = Resource.LoadingState
                    vm._status.value = when (MyIdSdkConfig.locale.language) {
                        "en" -> "Sending photo"
                        "ru" -> "Отправка фото"
                        else -> "Rasm yuborilmoqda"
                    }
                    // The upload runs in the view model's viewModelScope, not the detection's
                    // lifecycleScope.
                    vm.viewModelScope.launch { PhotoSender(vm, bitmap).send() }
                }
            } else {
                detection.showError(detection.blurryImageError.value)
            }
        } finally {
            // Reached on both branches, and when decoding throws or the scope is cancelled. CameraX
            // delivers no further images until the proxy is closed.
            imageProxy.close()
        }
    }
}
