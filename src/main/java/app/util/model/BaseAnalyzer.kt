package app.util.model

import android.content.Context
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/**
 * Runs one recogniser over camera frames: each frame becomes an [InputImage] (from the frame's
 * bitmap and rotation), goes to [process], and its outcome to [onResult] with the frame's size or
 * to [onError]. Every frame is closed once handled; frames after [close] are only closed.
 */
abstract class BaseAnalyzer<T>(protected val context: Context) : ImageAnalyzer {

    private var isClosed = false

    abstract fun process(image: InputImage): Task<T>

    abstract fun onResult(results: T, width: Float, height: Float)

    abstract fun onError(t: Throwable)

    override fun analyze(image: ImageProxy) {
        if (isClosed) {
            image.close()
            return
        }
        val width = image.width.toFloat()
        val height = image.height.toFloat()
        process(InputImage.fromBitmap(image.toBitmap(), image.imageInfo.rotationDegrees))
            .addOnSuccessListener { if (!isClosed) onResult(it, width, height) }
            .addOnFailureListener { onError(it) }
            .addOnCompleteListener { image.close() }
    }

    override fun clear() = close()

    open fun close() {
        isClosed = true
    }
}
