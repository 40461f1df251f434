/*
 * Carries the single job id of an access token request.
 */
package uz.myid.android.sdk.data.request

data class AccessTokenRequest(
    val jobId: String
)
