/*
 * Makes the library's two network calls with Ktor over OkHttp: submitting an identification job,
 * and trading a bearer token for an auth code. Each emit function extends the caller's flow
 * collector and sends its outcome into that flow through ResponseHandler. Each catch function
 * returns a lambda that turns a thrown error into an emitted failure. The client neither follows
 * redirects nor throws on error statuses, so ResponseHandler sees every status. serverUrl builds
 * every address.
 */
package app.http

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import uz.myid.android.sdk.data.request.JobRequest
import uz.myid.android.sdk.data.response.JobResponse

/**
 * The identification server's address plus [path]. A host sets it with the system property
 * myid.server.url; by default it is this machine.
 */
internal fun serverUrl(path: String) =
    System.getProperty("myid.server.url", "http://localhost:8080").trimEnd('/') + path

/** The library's client: redirects are not followed, since their Location is the result. */
internal fun createHttpClient() = HttpClient(OkHttp) {
    // If redirects were followed, the 307 from /oauth2/code would be chased and its Location,
    // which holds the code, lost.
    followRedirects = false
    // Non-2xx answers come back as responses rather than exceptions, so their status and body stay
    // readable.
    expectSuccess = false
}

internal fun HttpRequestBuilder.jsonBody(json: JSONObject) {
    contentType(ContentType.Application.Json)
    setBody(json.toString())
}

/** Submits the identification job; its answer carries the job id. */
internal suspend fun FlowCollector<Resource<JobResponse>>.emitJob(repository: ResponseHandler, request: JobRequest) {
    val response = repository.client.post(serverUrl("/jobs")) { jsonBody(request.toJson()) }
    // The error check runs first and emits the ErrorResult's exception into this flow through the
    // lambda. Whatever it returns then goes to the success handler.
    repository.handleSuccessResponse(repository.handleErrorResponse(response) { repository.emitException(this, it.exception) }) {
        // A body without job_id gives a null id through optString's fallback, not an exception.
        repository.emitResponse(this, JobResponse(JSONObject(it.bodyAsText()).optString("job_id", null)), it)
    }
}

/**
 * The lambda emits the thrown error as a failure into the collector it runs on.
 */
internal fun catchJobError(repository: ResponseHandler): suspend FlowCollector<Resource<JobResponse>>.(Throwable) -> Unit =
    { repository.emitFailure(this, it) }

/** Trades the bearer token ([authorization]) for the auth code, found in the 307's Location. */
internal suspend fun FlowCollector<Resource<String>>.emitAuthCode(repository: ResponseHandler, oauth2Id: String, authorization: String) {
    // The response goes to emitRedirect as it is; the auth code is read from its Location, not its
    // body.
    repository.emitRedirect(this, repository.client.get(serverUrl("/oauth2/code")) {
        parameter("oauth2_id", oauth2Id)
        // The authorization value is sent as the whole header, so any scheme prefix must already
        // be part of it.
        header("Authorization", authorization)
    })
}

internal fun catchAuthCodeError(repository: ResponseHandler): suspend FlowCollector<Resource<String>>.(Throwable) -> Unit =
    { repository.emitFailure(this, it) }

/**
 * Maps the request onto the server's snake_case keys and nests the device details two levels deep.
 * With org.json, a null field passed to put is left out of the body.
 */
private fun JobRequest.toJson(): JSONObject = JSONObject()
    .put("pinfl", pinfl)
    .put("pass_data", passportData)
    .put("birth_date", birthDate)
    .put("sdk_hash", sdkHash)
    .put("device", JSONObject()
        .put("uuid", device.uuid)
        .put("device", JSONObject()
            .put("model", device.device.model)
            .put("is_emulator", device.device.isEmulator)
            .put("manufacturer", device.device.manufacturer)
            .put("sdk_version", device.device.sdkVersion))
        .put("platform", device.platform))
    .put("threshold", threshold.toDouble())
    .put("oauth2_id", oauth2Id)
    .put("external_id", externalId)
    .put("is_resident", isResident)
    .put("photo_from_camera", JSONObject().put("front", photoFromCamera.front))
