package app.result

import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import uz.myid.android.sdk.capture.MyIdException

/** A server answer the screens use: its parsed body, headers and status. */
data class SuccessResult<out T>(val body: T, val headers: Headers, val status: HttpStatusCode)

/** An answer outside 2xx, with the error it stands for. */
class ErrorResult(val exception: MyIdException, val response: HttpResponse)
