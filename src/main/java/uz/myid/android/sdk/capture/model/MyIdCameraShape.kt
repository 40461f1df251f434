/*
 * Names the two camera frame shapes a capture can use: circle, ellipse.
 */
package uz.myid.android.sdk.capture.model

enum class MyIdCameraShape {
    CIRCLE,
    ELLIPSE,
}
