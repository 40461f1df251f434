/*
 * Turns HTTP responses and thrown request errors into Resource values. Each response handled here
 * passes first through handleErrorResponse, which reports 3xx, 4xx and 5xx as an ErrorResult, and
 * then through handleSuccessResponse, which acts only on 2xx; both return the same response, so
 * they chain. Flow-based calls emit every outcome through emitResponse, emitException or
 * emitFailure, each of which emits Resource.Idle right after the success or failure. requestToken
 * and handleError instead return a single Resource. Texts shown to users depend on
 * MyIdSdkConfig.locale's language.
 */
package app.http

import app.error.ErrorMapper
import app.json.isJson
import app.locale.MyIdSdkConfig
import app.result.ErrorResult
import app.result.SuccessResult
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.data.response.AccessTokenResponse
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Keeps no state besides client; each call's result lives in that call's local variables.
 */
internal class ResponseHandler(val client: HttpClient) {

    /** The OAuth step: its 307 carries the oauth2_id in Location. */
    fun getOAuth(clientId: String): Flow<Resource<String>> = flow<Resource<String>> {
        // client_id goes in the query string; any exception from the request or from the handling
        // below reaches catch and becomes a failure followed by Idle.
        emitRedirect(this, client.get(serverUrl("/oauth2/authorize")) { parameter("client_id", clientId) })
    }.catch { emitFailure(this, it) }

    /** Asks for the job's token: 202 while it is pending, then 200 with the token or a note. */
    suspend fun requestToken(jobId: String): Resource<AccessTokenResponse> {
        val response = client.post(serverUrl("/jobs/token")) { jsonBody(JSONObject().put("job_id", jobId)) }
        // Stays Idle when the status is outside 200..599, for example a 1xx, since neither handler
        // acts then.
        var result: Resource<AccessTokenResponse> = Resource.Idle
        // The failure lambda runs for 3xx to 5xx; the success lambda then gets the same response
        // but acts only on 2xx, so at most one of them sets result.
        handleSuccessResponse(handleErrorResponse(response) { result = Resource.FailureState(it.exception) }) {
            val json = JSONObject(it.bodyAsText())
            // Missing keys become null, because optString gets a null fallback and the numeric
            // fields are checked with has: {"comparison":0.87} sets only comparison. A 2xx body
            // that is not JSON makes JSONObject throw out of this method.
            val body = AccessTokenResponse(
                json.optString("access_token", null),
                json.optString("token_type", null),
                if (json.has("comparison")) json.getDouble("comparison") else null,
                json.optString("result_note", null),
                if (json.has("result_code")) json.getInt("result_code") else null,
            )
            result = Resource.SuccessState(SuccessResult(body, it.headers, it.status))
        }
        return result
    }

    /** A thrown request error as the failure [emitFailure] gives for it. */
    suspend fun handleError(throwable: Throwable): Resource<Nothing> {
        var result: Resource<Nothing> = Resource.Idle
        // The lambda serves as the FlowCollector: it keeps the FailureState and drops the Idle
        // that emitFailure sends next, so the caller gets the localized failure.
        emitFailure({ if (it is Resource.FailureState) result = it }, throwable)
        return result
    }

    /** Emits a response whose 307 Location or 2xx body is the result. */
    suspend fun emitRedirect(collector: FlowCollector<Resource<String>>, response: HttpResponse) {
        // A 307 lands in the 3xx branch, and emitResult emits its body text as a success; other
        // 3xx, 4xx and 5xx become failures, and a 2xx body is emitted by the second lambda.
        handleSuccessResponse(handleErrorResponse(response) { emitResult(collector, it) }) {
            emitResponse(collector, it.bodyAsText(), it)
        }
    }

    /**
     * Does nothing for 1xx or 2xx and returns the response in every case, so callers can pass it
     * on to handleSuccessResponse.
     */
    suspend fun handleErrorResponse(response: HttpResponse, onSuccess: suspend (ErrorResult) -> Unit): HttpResponse {
        val statusCode = response.status.value
        if (statusCode in 400..499) {
            // A 4xx takes its message from the body through errorMessage, always with code 103.
            val exception = MyIdException(errorMessage(response.bodyAsText()), 103)
            onSuccess(ErrorResult(exception, response))
        } else if (statusCode in 300..399 || statusCode in 500..599) {
            // For 3xx and 5xx, ErrorMapper.map builds the exception from the body.
            onSuccess(ErrorResult((ErrorMapper.map(response.bodyAsText())), response))
        }
        return response
    }

    suspend fun handleSuccessResponse(response: HttpResponse, onSuccess: suspend (HttpResponse) -> Unit): HttpResponse {
        val statusCode = response.status.value
        // Like handleErrorResponse, returns the response unchanged so both can be chained.
        if (statusCode in 200..299) {
            onSuccess(response)
        }
        return response
    }

    /**
     * Handle response
     */
    suspend fun emitResult(collector: FlowCollector<Resource<String>>, resource: ErrorResult) {
        // A 307 counts as a result: handleErrorResponse sends it here as an ErrorResult (it falls
        // in 300..399), and its body is emitted as a success instead of an error.
        if (resource.response.status == HttpStatusCode.TemporaryRedirect) {
            emitResponse(collector, resource.response.bodyAsText(), resource.response)
        } else {
            // Any other status carries the exception built in handleErrorResponse.
            emitException(collector, resource.exception)
        }
    }

    /**
     * Handle exceptions
     */
    suspend fun emitFailure(collector: FlowCollector<Resource<Nothing>>, throwable: Throwable) {
        // Every branch pairs a text with code 103. The three network exception types are
        // IOException subclasses and get the same text as the IOException branch, so their order
        // does not change the result; anything else uses ErrorMapper.internalErrorText().
        val error = when (throwable) {
            is SocketTimeoutException -> {
                // Only en and ru have their own text; any other language falls to the last one.
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "Connection error. Please try again later".let { it to 103 }
                    "ru" -> "Просим проверить интернет соединение и повторить снова".let { it to 103 }
                    else -> "Internet aloqangizni tekshiring va qaytadan urinib ko'ring".let { it to 103 }
                }
            }

            is ConnectException -> {
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "Connection error. Please try again later".let { it to 103 }
                    "ru" -> "Просим проверить интернет соединение и повторить снова".let { it to 103 }
                    else -> "Internet aloqangizni tekshiring va qaytadan urinib ko'ring".let { it to 103 }
                }
            }

            is UnknownHostException -> {
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "Connection error. Please try again later".let { it to 103 }
                    "ru" -> "Просим проверить интернет соединение и повторить снова".let { it to 103 }
                    else -> "Internet aloqangizni tekshiring va qaytadan urinib ko'ring".let { it to 103 }
                }
            }

            is IOException -> {
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "Connection error. Please try again later".let { it to 103 }
                    "ru" -> "Просим проверить интернет соединение и повторить снова".let { it to 103 }
                    else -> "Internet aloqangizni tekshiring va qaytadan urinib ko'ring".let { it to 103 }
                }
            }

            else -> {
                ErrorMapper.internalErrorText() to 103
            }
        }
        // Idle always follows the error, so collectors see the stream end.
        collector.emit(Resource.FailureState(MyIdException(error.first, error.second)))
        collector.emit(Resource.Idle)
    }

    /**
     * Handle success response
     */
    suspend fun <T> emitResponse(
        collector: FlowCollector<Resource<T>>, data: T, httpResponse: HttpResponse
    ) {
        // The response's headers and status travel with data in the SuccessResult.
        collector.emit(
            Resource.SuccessState(
                SuccessResult(
                    data,
                    httpResponse.headers,
                    httpResponse.status
                )
            )
        )
        collector.emit(Resource.Idle)
    }

    /**
     * Handle exception
     */
    suspend fun <T> emitException(
        collector: FlowCollector<Resource<T>>, exception: MyIdException
    ) {
        collector.emit(Resource.FailureState(exception))
        collector.emit(Resource.Idle)
    }

    /**
     * Picks the message for a 4xx body. A null or empty body gives the localized invalid-request
     * text, a JSON body gives its error string or else the first detail msg, and any other body is
     * returned as is. Any throw while parsing falls back to the localized text.
     */
    private fun errorMessage(body: String?): String {
        return try {
            if (body.isNullOrEmpty()) {
                localizedInvalidRequest()
            } else if (body.isJson()) {
                val jsonObject = JSONObject(body)

                val detailArray = jsonObject.optJSONArray("detail")
                val detailMessage = jsonObject.optString("error", "")

                val messagesList = mutableListOf<String>()
                detailArray?.let { array ->
                    for (i in 0..array.length()) {
                        // An entry that is not an object gives an empty string, as does an index
                        // past the end, since optJSONObject returns null there.
                        val msg = array.optJSONObject(i)?.optString("msg", "") ?: ""
                        messagesList.add(msg)
                    }
                }

                when {
                    // {"error":"x","detail":[{"msg":"y"}]} gives "x" and {"detail":[{"msg":"y"}]}
                    // gives "y". An empty first msg gives the localized text even if later entries
                    // have one.
                    detailMessage.isNotEmpty() -> detailMessage
                    messagesList.firstOrNull()?.isNotEmpty() == true -> messagesList.first()
                    else -> localizedInvalidRequest()
                }
            } else {
                body
            }
        } catch (ignored: Throwable) {
            localizedInvalidRequest()
        }
    }

    /**
     * en and ru have their own text, and any other language gets the third.
     */
    private fun localizedInvalidRequest(): String {
        return when (MyIdSdkConfig.locale.language) {
            "en" -> "Invalid request. Call the number 00 1234567"
            "ru" -> "В запросе не переданы необходимые параметры. Обратитесь по номер 00 1234567"
            else -> "Barcha kerakli parametrlar so'rovda yuborilmadi. 00 1234567 raqam orqali bog'laning"
        }
    }
}
