// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which is not served here.
// Only the members the library calls. It finds "a face" as the box around the image's dark pixels,
// facing front with eyes open; an image with no dark pixels has no face.
package com.google.mlkit.vision.face

import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

class Face(val boundingBox: Rect) {
    val headEulerAngleX = 0f
    val headEulerAngleY = 0f
    val headEulerAngleZ = 0f
    val leftEyeOpenProbability: Float? = 1f
    val rightEyeOpenProbability: Float? = 1f
}

class FaceDetectorOptions private constructor() {
    class Builder {
        fun setLandmarkMode(mode: Int) = this
        fun setContourMode(mode: Int) = this
        fun setClassificationMode(mode: Int) = this
        fun setPerformanceMode(mode: Int) = this
        fun setMinFaceSize(size: Float) = this
        fun build() = FaceDetectorOptions()
    }

    companion object {
        const val LANDMARK_MODE_ALL = 2
        const val CONTOUR_MODE_ALL = 2
        const val CLASSIFICATION_MODE_ALL = 2
        const val PERFORMANCE_MODE_FAST = 1
    }
}

class FaceDetector internal constructor() {
    fun process(image: InputImage): Task<List<Face>> {
        val bitmap = image.bitmapInternal ?: return Tasks.forResult(emptyList())
        val box = Rect()
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            val pixel = bitmap.getPixel(x, y)
            if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 96) box.union(x, y, x + 1, y + 1)
        }
        return Tasks.forResult(if (box.isEmpty) emptyList() else listOf(Face(box)))
    }

    fun close() {}
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector()
}
