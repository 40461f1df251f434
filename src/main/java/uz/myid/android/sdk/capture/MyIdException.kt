package uz.myid.android.sdk.capture

/**
 * An error handed to the host: a text in the config's language and a result code.
 */
class MyIdException(
    override val message: String? = null,
    val code: Int? = null,
) : Exception(message)
