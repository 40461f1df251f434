package uz.myid.android.sdk.capture

/**
 * The host's callback: exactly one of these is called when the library's screens end.
 */
interface MyIdResultListener {
    fun onSuccess(result: MyIdResult)

    fun onError(exception: MyIdException)

    fun onUserExited()
}
