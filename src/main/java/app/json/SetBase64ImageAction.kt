/*
 * Decodes a Base64 string into a bitmap and puts it on the ImageView when invoked. If the bytes
 * are not a decodable image, the bitmap is null.
 */
package app.json

import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView

internal class SetBase64ImageAction(
    private val base64Image: String,
    private val imageView: ImageView
) : () -> Unit {
    override fun invoke() {
        val decoded = Base64.decode(base64Image, Base64.DEFAULT)

        val bitmap = BitmapFactory
            .decodeByteArray(
                decoded,
                0, decoded.size
            )

        imageView.setImageBitmap(bitmap)
    }
}
