/*
 * Names the two entry types a session can start with: auth, face.
 */
package uz.myid.android.sdk.capture.model

enum class MyIdEntryType {
    AUTH,
    FACE,
}
