/*
 * Holds the single job identifier of a reply, which may be null.
 */
package uz.myid.android.sdk.data.response

data class JobResponse(
  val jobId: String? = null
)
