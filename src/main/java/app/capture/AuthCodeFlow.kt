/*
 * Exchanges an authorization value for an auth code and publishes the outcome on the view model's
 * result flow. run builds a single-shot flow that calls emitAuthCode with the view model's
 * repository and oauth2Id. Errors thrown there are routed through catchAuthCodeError, and that
 * work runs on the IO dispatcher while collection stays on the caller's context. A success turns
 * the response's location header into a FaceDetectionResult carrying the optional score, and a
 * failure is passed to setError.
 */
package app.capture

import android.net.Uri
import app.http.Resource
import app.http.catchAuthCodeError
import app.http.emitAuthCode
import app.http.onFailure
import app.http.onSuccess
import app.locale.MyIdSdkConfig
import app.model.FaceDetectionResult
import app.result.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import uz.myid.android.sdk.capture.MyIdException

internal class AuthCodeFlow(
    private val viewModel: IdentificationViewModel,
    private val authorization: String,
    private val score: Double?
) {
    /**
     * oauth2Id is read only when the flow starts, so it must be set on the view model before run
     * is called.
     */
    suspend fun run() {
        val repository = viewModel.repository
        flow<Resource<String>> { emitAuthCode(repository, viewModel.oauth2Id, authorization) }
            .catch(catchAuthCodeError(repository))
            .flowOn(Dispatchers.IO)
            .collectLatest { resource ->
                resource.onSuccess {
                    // Any exception from reading the header or parsing the URI is caught here and
                    // reported through setError as a localized internal error, so it never escapes
                    // the collector.
                    try {
                        // The auth code is the "code" query parameter of the redirect location header.
                        val code = Uri.parse(response.headers["location"]).getQueryParameter("code") ?: ""
                        viewModel._result.value = Resource.SuccessState(
                            SuccessResult(FaceDetectionResult(code, score), response.headers, response.status)
                        )
                    } catch (e: Throwable) {
                        viewModel.setError(
                            MyIdException(
                                when (MyIdSdkConfig.locale.language) {
                                    "en" -> "MyID internal error. Call the number 71 5550100"
                                    "ru" -> "Внутренняя ошибка. Обратитесь по номеру 71 5550100"
                                    else -> "MyID ichki xatolik. 71 5550100 raqam orqali bog'laning"
                                },
                                103
                            )
                        )
                    }
                }.onFailure { viewModel.setError(exception) }
            }
    }
}
