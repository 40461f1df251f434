package app.error

import app.locale.MyIdSdkConfig
import org.json.JSONObject
import uz.myid.android.sdk.capture.MyIdException

internal object ErrorMapper {
    /** The server's `{"error": …}` text, or the internal-error text when the body has none. */
    fun map(body: String): MyIdException = MyIdException(
        runCatching { JSONObject(body).getString("error") }.getOrNull() ?: internalErrorText(),
        103,
    )

    /** The text for an error that is neither the server's nor the connection's. */
    fun internalErrorText(): String = when (MyIdSdkConfig.locale.language) {
        "en" -> "MyID internal error. Call the number 00 1234567"
        "ru" -> "Внутренняя ошибка. Обратитесь по номеру 00 1234567"
        else -> "MyID ichki xatolik. 00 1234567 raqam orqali bog'laning"
    }
}
