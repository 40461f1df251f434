package app.http

import app.result.SuccessResult
import uz.myid.android.sdk.capture.MyIdException

/**
 * One step of a server call as the screens see it: nothing yet, in flight, a response, or an
 * error. Idle also follows each response on a stream, to mark its end.
 */
sealed class Resource<out T> {
    object Idle : Resource<Nothing>()

    object LoadingState : Resource<Nothing>()

    data class SuccessState<out T>(val response: SuccessResult<T>) : Resource<T>()

    data class FailureState(val exception: MyIdException) : Resource<Nothing>()

    companion object {
        /** A thrown error as a failure; anything but a [MyIdException] gets code 103. */
        fun failure(t: Throwable): Resource<Nothing> =
            FailureState(t as? MyIdException ?: MyIdException(t.message, 103))
    }
}

inline fun <T> Resource<T>.onSuccess(block: Resource.SuccessState<T>.() -> Unit): Resource<T> {
    if (this is Resource.SuccessState) block()
    return this
}

inline fun <T> Resource<T>.onFailure(block: Resource.FailureState.() -> Unit): Resource<T> {
    if (this is Resource.FailureState) block()
    return this
}
