/*
 * Encodes the photo as a base64 data URI on the view model, shows a localized status, then
 * requests OAuth from the repository. On success the location header's oauth2_id is stored and the
 * job submitted. A throw there becomes a code 103 failure; flow failures go to setError.
 */
package app.capture

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.viewModelScope
import app.http.Resource
import app.http.onFailure
import app.http.onSuccess
import app.image.encodeBitmap
import app.locale.MyIdSdkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import uz.myid.android.sdk.capture.MyIdException

internal class PhotoSender(
    private val viewModel: IdentificationViewModel,
    private val photo: Bitmap?,
) {
    suspend fun send() {
        withContext(Dispatchers.IO) {
            // The DEFAULT flag wraps long output with line breaks.
            val base64Photo: String = Base64.encodeToString(photo?.encodeBitmap(), Base64.DEFAULT)

            // The prefix makes the stored value a complete data URI.
            viewModel.photoBase64 = buildString { append("data:image/png;base64,", base64Photo) }

            // English and Russian have their own text; any other language gets the Uzbek text.
            viewModel._status.value = when (MyIdSdkConfig.locale.language) {
                "en" -> "Sending photo"
                "ru" -> "Отправка фото"
                else -> "Rasm yuborilmoqda"
            }
            // This runs in the view model's own scope, so send returns without waiting for the
            // OAuth request.
            viewModel.viewModelScope.launch {
                // catch turns an upstream throw into a failure resource, and collectLatest cancels
                // handling of an older value once a newer one arrives.
                viewModel.repository
                    .getOAuth(clientId = MyIdSdkConfig.clientId)
                    .catch { throwable ->
                        emit(Resource.failure(throwable))
                    }
                    .flowOn(Dispatchers.IO)
                    .collectLatest { resource ->
                        resource.onSuccess {
                            // A missing oauth2_id parameter is stored as an empty string.
                            try {
                                // The OAuth id is passed back as a query parameter of the redirect location
                                viewModel.oauth2Id = Uri.parse(response.headers["location"])
                                    .getQueryParameter("oauth2_id")
                                    ?: ""
                                // The OAuth id is assigned before this call.
                                viewModel.submitJob()
                            } catch (e: Throwable) {
                                // A throw while reading the header or from submitJob lands here;
                                // the message uses the same language choice as the status.
                                viewModel._result.value = Resource.failure(
                                    MyIdException(
                                        when (MyIdSdkConfig.locale.language) {
                                            "en" -> "MyID internal error. Call the number 55 5550100"
                                            "ru" -> "Внутренняя ошибка. Обратитесь по номеру 55 5550100"
                                            else -> "MyID ichki xatolik. 55 5550100 raqam orqali bog'laning"
                                        },
                                        103,
                                    ),
                                )
                            }
                        }.onFailure {
                            // This also receives failures emitted by the catch above.
                            viewModel.setError(exception = exception)
                        }
                    }
            }
        }
    }
}
