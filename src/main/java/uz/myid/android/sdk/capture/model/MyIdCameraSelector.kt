/*
 * Names the two cameras, front and back, a capture can select.
 */
package uz.myid.android.sdk.capture.model

enum class MyIdCameraSelector {
    FRONT_CAMERA,
    BACK_CAMERA,
}
