package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.camera.core.ImageProxy
import app.locale.MyIdSdkConfig
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Turns a captured JPEG frame into an upright bitmap, or null when it can't be decoded. The bytes
 * pass through a temporary file named by the session id, which the screens delete afterwards.
 */
internal fun decodeImageProxy(image: ImageProxy, context: Context): Bitmap? {
    val buffer = image.planes[0].buffer.duplicate().apply { rewind() }
    val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
    val file = File(context.filesDir, MyIdSdkConfig.sessionId).apply { writeBytes(bytes) }
    val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
    val rotation = image.imageInfo.rotationDegrees
    if (rotation == 0) return bitmap
    val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/** The photo as PNG bytes, as the identification request carries it. */
internal fun Bitmap.encodeBitmap(): ByteArray =
    ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
