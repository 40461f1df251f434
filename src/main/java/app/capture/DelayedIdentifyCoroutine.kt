/*
 * Requests an access token for a request key, after an optional one-second wait, and turns the
 * answer into view-model state. The repository call runs on the IO dispatcher, and a thrown
 * exception is turned into a resource by repository.handleError. Each resource goes to a success
 * handler or a failure handler. A 202 status restarts identification, a missing token sets an
 * error, and a token starts an auth-code flow in the view model's scope.
 */
package app.capture

import androidx.lifecycle.viewModelScope
import app.http.Resource
import app.http.onFailure
import app.http.onSuccess
import app.locale.MyIdSdkConfig
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.data.response.AccessTokenResponse

/**
 * Identification State Collector
 */
internal class DelayedIdentifyCoroutine(
    private val skipDelay: Boolean,
    private val viewModel: IdentificationViewModel,
    private val requestKey: String,
) {
    suspend fun run() {
        // The one-second wait is skipped only when skipDelay is true.
        if (!skipDelay) delay(1_000)
        val repository = viewModel.repository
        // Exactly one resource is emitted, either the token result or the handled error, so
        // collectLatest has nothing earlier to cancel.
        flow { emit(repository.requestToken(requestKey)) }
            .catch { exception -> emit(repository.handleError(exception)) }
            .flowOn(Dispatchers.IO)
            .collectLatest(IdentifyResourceCollector(viewModel, requestKey)::collect)
    }

    class IdentifyResourceCollector(
        private val viewModel: IdentificationViewModel,
        private val requestKey: String,
    ) {
        suspend fun collect(resource: Resource<AccessTokenResponse>) {
            resource.onSuccess(IdentifyResponseHandler(viewModel, requestKey))
                .onFailure(IdentifyErrorHandler(viewModel))
        }

        class IdentifyErrorHandler(private val viewModel: IdentificationViewModel) :
            (Resource.FailureState) -> Unit {
            override fun invoke(result: Resource.FailureState) {
                // The failure's exception goes to the view model unchanged.
                viewModel.setError(result.exception)
            }
        }

        class IdentifyResponseHandler(
            private val viewModel: IdentificationViewModel,
            private val requestKey: String,
        ) : (Resource.SuccessState<*>) -> Unit {
            override fun invoke(result: Resource.SuccessState<*>) {
                // Cast body to the expected type
                val body = result.response.body as AccessTokenResponse?
                // If tokenType is empty or not set, default to "Bearer"
                val tokenType = body?.tokenType.takeUnless { it.isNullOrEmpty() } ?: "Bearer"
                val accessToken = body?.accessToken
                // A 202 Accepted status ignores the body and starts identification again with the
                // same request key.
                if (result.response.status == HttpStatusCode.Accepted) viewModel.startIdentification(
                    requestKey, false
                )
                else {
                    // Both null and empty tokens count as missing.
                    if (accessToken.isNullOrEmpty()) {
                        // The server's resultNote is used when present; otherwise a fallback is
                        // picked by language, and any code other than "en" or "ru" gets the Uzbek
                        // text.
                        val resultNote = body?.resultNote ?: when (MyIdSdkConfig.locale.language) {
                            "en" -> "Invalid request. Call the number 71 5550100"
                            "ru" -> "В запросе не переданы необходимые параметры. Обратитесь по номер 71 5550100"
                            else -> "Barcha kerakli parametrlar so'rovda yuborilmadi. 71 5550100 raqam orqali bog'laning"
                        }
                        // The code falls back to 103 when the body or its resultCode is null.
                        viewModel.setError(
                            MyIdException(
                                resultNote,
                                body?.resultCode ?: 103
                            )
                        )
                    } else {
                        // For example, tokenType "Bearer" and accessToken "abc" give "Bearer abc".
                        val authToken = "$tokenType $accessToken"
                        val comparison = body?.comparison
                        viewModel._status.value = when (MyIdSdkConfig.locale.language) {
                            "en" -> "Identification is in progress"
                            "ru" -> "Проводится идентификация"
                            else -> "Identifikatsiya amalga oshirilmoqda"
                        }
                        // invoke is not a suspend function, so the suspending AuthCodeFlow.run is
                        // launched in viewModelScope; comparison may be null.
                        viewModel.viewModelScope.launch {
                            AuthCodeFlow(viewModel, authToken, comparison).run()
                        }
                    }
                }
            }
        }
    }
}
