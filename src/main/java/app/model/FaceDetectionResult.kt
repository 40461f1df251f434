package app.model

/** What identification gives: the auth code and the face comparison score. */
data class FaceDetectionResult(val code: String? = null, val comparison: Double? = null)
