/*
 * Drives a photo identification. submitJob sends the person's data and camera photo as a job
 * request, and on success hands the returned job id to startIdentification, which runs
 * DelayedIdentifyCoroutine in viewModelScope. Progress text goes out through status, and the final
 * outcome, success or failure, goes out through result. Both are backed by internal mutable flows
 * that other classes in the package, such as AuthCodeFlow, write directly. jobState exposes the
 * state of a JobScope built on the same viewModelScope.
 */
package app.capture

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.error.JobScope
import app.error.TimerState
import app.http.Resource
import app.http.ResponseHandler
import app.http.catchJobError
import app.http.emitJob
import app.http.onFailure
import app.http.onSuccess
import app.json.nullIfBlank
import app.locale.MyIdSdkConfig
import app.model.FaceDetectionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import ui.strings.LocalizedMessages
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.data.request.JobRequest
import uz.myid.android.sdk.data.response.JobResponse

internal class IdentificationViewModel(
    val repository: ResponseHandler
) : ViewModel() {

    /**
     * Starts as Idle and is replaced by setError with a failure state or by AuthCodeFlow with a
     * success state.
     */
    internal val _result = MutableStateFlow<Resource<FaceDetectionResult>>(Resource.Idle)
    val result: StateFlow<Resource<FaceDetectionResult>> = _result.asStateFlow()

    internal val _status = MutableStateFlow(LocalizedMessages.sendingPhotoLabel())
    val status: StateFlow<String> = _status.asStateFlow()

    internal val jobScope = JobScope(viewModelScope)
    val jobState: StateFlow<TimerState> = jobScope.stateFlow()

    /**
     * These fields are read when submitJob builds its request, so they must be set before it is
     * called. The person's data comes from the config: the passport field holds either a PINFL
     * (all digits) or a passport series and number.
     */
    var pinfl: String? = MyIdSdkConfig.passportData.takeIf { it.all(Char::isDigit) }.nullIfBlank()
    /**
     * A config value such as "12345678901234" ends up in pinfl and leaves this null, while a value
     * such as "AA1234567" ends up here and leaves pinfl null.
     */
    var passportData: String? = MyIdSdkConfig.passportData.takeUnless { it.all(Char::isDigit) }
    var birthDate: String = MyIdSdkConfig.dateOfBirth
    var sdkHash: String? = MyIdSdkConfig.sdkHash.nullIfBlank()
    var photoBase64: String = ""
    var deviceId: String? = null
    var oauth2Id: String = ""

    fun submitJob() {
        // Falls back to the Uzbek text for any locale language other than en or ru, and the same
        // pattern is used in startIdentification.
        _status.value = when (MyIdSdkConfig.locale.language) {
            "en" -> "Sending photo"
            "ru" -> "Отправка фото"
            else -> "Rasm yuborilmoqda"
        }
        // The request is built immediately from the current field values, so changes made after
        // this call do not reach this submission, and a null deviceId is sent as an empty string.
        val request = JobRequest(
            pinfl,
            passportData,
            birthDate,
            sdkHash,
            JobRequest.Device(
                deviceId.orEmpty(),
                JobRequest.Device.DeviceInfo(
                    Build.MODEL ?: "Unknown",
                    false,
                    Build.MANUFACTURER ?: "Unknown",
                    "2.1.5"
                ),
                "Android"
            ),
            MyIdSdkConfig.threshold,
            oauth2Id,
            MyIdSdkConfig.externalId.nullIfBlank(),
            MyIdSdkConfig.isResident(),
            JobRequest.PhotoFromCamera(photoBase64)
        )
        viewModelScope.launch {
            // emitJob runs on the IO dispatcher through flowOn while results are collected in
            // viewModelScope, and exceptions thrown upstream are handled by catchJobError instead
            // of propagating to the collector.
            flow<Resource<JobResponse>> { emitJob(repository, request) }
                .catch(catchJobError(repository))
                .flowOn(Dispatchers.IO)
                .collectLatest { resource ->
                    resource
                        .onSuccess {
                            // A missing job id is still passed on as an empty string, and
                            // skipDelay is true on this path.
                            val jobId = response.body.jobId ?: ""
                            startIdentification(jobId, true)
                        }
                        .onFailure { setError(exception) }
                }
        }
    }

    /**
     * The status text is updated before launching, so observers see the identification message
     * before DelayedIdentifyCoroutine starts. Each call launches a separate coroutine, and earlier
     * ones are not cancelled here.
     */
    internal fun startIdentification(requestId: String, skipDelay: Boolean) {
        _status.value = when (MyIdSdkConfig.locale.language) {
            "en" -> "Identification is in progress"
            "ru" -> "Проводится идентификация"
            else -> "Identifikatsiya amalga oshirilmoqda"
        }
        viewModelScope.launch {
            DelayedIdentifyCoroutine(
                skipDelay = skipDelay,
                viewModel = this@IdentificationViewModel,
                requestKey = requestId
            ).run()
        }
    }

    /**
     * Overwrites whatever result was published, including a success, with a failure state.
     */
    internal fun setError(exception: MyIdException) {
        _result.value = Resource.FailureState(exception)
    }

    companion object {
        var requestCounter: Int = 0
    }
}
