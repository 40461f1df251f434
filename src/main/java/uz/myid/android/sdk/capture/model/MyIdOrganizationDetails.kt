/*
 * Holds optional organization details: a phone number and an integer logo value.
 */
package uz.myid.android.sdk.capture.model

data class MyIdOrganizationDetails(
    val phoneNumber: String? = null,
    val logo: Int? = null,
)
