/*
 * Lists residency options a session can take: user defined, resident, non-resident.
 */
package uz.myid.android.sdk.capture.model

enum class MyIdResidentType {
    USER_DEFINED,
    RESIDENT,
    NON_RESIDENT,
}
