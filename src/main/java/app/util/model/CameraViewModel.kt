package app.util.model

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.json.runSafely

/**
 * Asks CameraX for its camera provider once and hands it out to the screen. Where no provider
 * comes (no camera, CameraX not set up), the LiveData stays empty and the screen waits.
 */
internal class CameraViewModel(application: Application) : AndroidViewModel(application) {

    val cameraProvider: LiveData<ProcessCameraProvider> by lazy {
        MutableLiveData<ProcessCameraProvider>().also { data ->
            runSafely {
                val future = ProcessCameraProvider.getInstance(application)
                future.addListener(
                    { runSafely { data.value = future.get() } },
                    ContextCompat.getMainExecutor(application),
                )
            }
        }
    }
}
