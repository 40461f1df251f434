package app.http

import app.error.ErrorMapper
import app.json.isJson
import app.locale.MyIdSdkConfig
import app.result.ErrorResult
import app.result.SuccessResult
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import uz.myid.android.sdk.capture.MyIdException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class ResponseHandler(private val client: HttpClient) {

    suspend fun handleErrorResponse(response: HttpResponse, onSuccess: suspend (ErrorResult) -> Unit): HttpResponse {
        val statusCode = response.status.value
        // 4xx bodies become a MyIdException with code 103. 3xx and 5xx bodies go through
        // ErrorMapper. Any other status skips the callback, and the response is returned as is.
        if (statusCode in 400..499) {
            val exception = MyIdException(errorMessage(response.bodyAsText()), 103)
            onSuccess(ErrorResult(exception, response))
        } else if (statusCode in 300..399 || statusCode in 500..599) {
            onSuccess(ErrorResult((ErrorMapper.map(response.bodyAsText())), response))
        }
        return response
    }

    suspend fun handleSuccessResponse(response: HttpResponse, onSuccess: suspend (HttpResponse) -> Unit): HttpResponse {
        val statusCode = response.status.value
        // Only 2xx reaches the callback. The response is always returned, so this can be chained
        // with handleErrorResponse.
        if (statusCode in 200..299) {
            onSuccess(response)
        }
        return response
    }

    /**
     * Handle response
     */
    suspend fun emitResult(collector: FlowCollector<StreamEvent<Any>>, resource: ErrorResult) {
        // A 307 counts as a result: handleErrorResponse sends it here as an ErrorResult (it falls
        // in 300..399), and its body is emitted as a DataEvent instead of an error.
        if (resource.response.status == HttpStatusCode.TemporaryRedirect) {
            emitResponse(collector, resource.response.bodyAsText(), resource.response)
        } else {
            emitException(collector, resource.exception)
        }
    }

    /**
     * Handle exceptions
     */
    suspend fun emitFailure(collector: FlowCollector<StreamEvent<Nothing>>, throwable: Throwable) {
        // The three specific cases are IOException subclasses, so they must come before the
        // IOException branch or they would never match. Every branch uses code 103.
        val error = when (throwable) {
            is SocketTimeoutException -> {
                // Any language other than "en" or "ru" gets the Uzbek text.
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
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "MyID internal error. Call the number 00 1234567".let { it to 103 }
                    "ru" -> "Внутренняя ошибка. Обратитесь по номеру 00 1234567".let { it to 103 }
                    else -> "MyID ichki xatolik. 00 1234567 raqam orqali bog'laning".let { it to 103 }
                }
            }
        }
        // CompletedEvent always follows the error, so collectors see the stream end.
        collector.emit(StreamEvent.ErrorEvent(MyIdException(error.first, error.second)))
        collector.emit(StreamEvent.CompletedEvent)
    }

    /**
     * Handle success response
     */
    suspend fun <T> emitResponse(
        collector: FlowCollector<StreamEvent<T>>, data: T, httpResponse: HttpResponse
    ) {
        collector.emit(
            StreamEvent.DataEvent(
                SuccessResult(
                    data,
                    httpResponse.headers,
                    httpResponse.status
                )
            )
        )
        collector.emit(StreamEvent.CompletedEvent)
    }

    /**
     * Handle exception
     */
    suspend fun <T> emitException(
        collector: FlowCollector<StreamEvent<T>>, exception: MyIdException
    ) {
        collector.emit(StreamEvent.ErrorEvent(exception))
        collector.emit(StreamEvent.CompletedEvent)
    }

    private fun errorMessage(body: String?): String {
        return try {
            if (body.isNullOrEmpty()) {
                localizedInvalidRequest()
            } else if (isJson(body)) {
                val jsonObject = JSONObject(body)

                val detailArray = jsonObject.optJSONArray("detail")
                val detailMessage = jsonObject.optString("error", "")

                val messagesList = mutableListOf<String>()
                detailArray?.let { array ->
                    for (i in 0..array.length()) {
                        val msg = array.optJSONObject(i)?.optString("msg", "") ?: ""
                        messagesList.add(msg)
                    }
                }

                when {
                    // A non-empty "error" wins. Next comes the first "msg" in "detail", if it is
                    // non-empty. Otherwise the localized fallback is used. For example,
                    // {"detail":[{"msg":"x"}]} yields "x".
                    detailMessage.isNotEmpty() -> detailMessage
                    messagesList.firstOrNull()?.isNotEmpty() == true -> messagesList.first()
                    else -> localizedInvalidRequest()
                }
            } else {
                // A body that is not JSON is shown to the user verbatim.
                body
            }
        } catch (ignored: Throwable) {
            localizedInvalidRequest()
        }
    }

    /**
     * Same language fallback as emitFailure: anything not "en" or "ru" gets Uzbek.
     */
    private fun localizedInvalidRequest(): String {
        return when (MyIdSdkConfig.locale.language) {
            "en" -> "Invalid request. Call the number 00 1234567"
            "ru" -> "В запросе не переданы необходимые параметры. Обратитесь по номер 00 1234567"
            else -> "Barcha kerakli parametrlar so'rovda yuborilmadi. 00 1234567 raqam orqali bog'laning"
        }
    }
}
