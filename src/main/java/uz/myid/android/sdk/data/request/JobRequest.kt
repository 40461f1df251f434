/*
 * Holds one job request as nested immutable data classes: identifiers, birth date, device details,
 * a threshold and one camera photo.
 */
package uz.myid.android.sdk.data.request

/**
 * Only birthDate, device, oauth2Id, isResident and photoFromCamera must be passed; the optional
 * text fields default to null and threshold to 0.5f.
 */
data class JobRequest(
    val pinfl: String? = null,
    val passportData: String? = null,
    val birthDate: String,
    val sdkHash: String? = null,
    val device: Device,
    val threshold: Float = 0.5f,
    val oauth2Id: String,
    val externalId: String? = null,
    val isResident: Boolean,
    val photoFromCamera: PhotoFromCamera
) {
    data class Device(
        val uuid: String,
        val device: DeviceInfo,
        val platform: String
    ) {
        /**
         * Equality and hashing stay generated from all four fields; only toString is overridden.
         */
        data class DeviceInfo(
            val model: String,
            val isEmulator: Boolean,
            val manufacturer: String,
            val sdkVersion: String,
        ) {
            // String form is labelled "Device", not the class name
            override fun toString(): String =
                "Device(model=$model, isEmulator=$isEmulator, manufacturer=$manufacturer, sdkVersion=$sdkVersion)"
        }
    }

    data class PhotoFromCamera(val front: String)
}
