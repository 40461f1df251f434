/*
 * Lists the two build modes, debug and production, a session can use.
 */
package uz.myid.android.sdk.capture.model

enum class MyIdBuildMode {
    DEBUG,
    PRODUCTION,
}
