package app.locale

import app.myid.document.DocumentType
import java.util.Locale
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.model.MyIdBuildMode
import uz.myid.android.sdk.capture.model.MyIdCameraSelector
import uz.myid.android.sdk.capture.model.MyIdCameraShape
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.capture.model.MyIdOrganizationDetails
import uz.myid.android.sdk.capture.model.MyIdResidentType

/**
 * Joriy SDK sessiyasi uchun runtime konfiguratsiyasi.
 * Sessiya davomida o'zgaruvchi holat va natijalar shu yerda saqlanadi.
 */
internal object MyIdSdkConfig {

    /** Dasturga biriktirilgan [clientId] */
    var clientId: String = ""

    var passportData: String = ""

    var dateOfBirth: String = ""

    var sdkHash: String = ""

    var externalId: String = ""

    var threshold: Float = 0.5f

    var buildMode: MyIdBuildMode = MyIdDefaults.buildMode

    var entryType: MyIdEntryType = MyIdDefaults.entryType

    var residency: MyIdResidentType = MyIdDefaults.residentType

    var locale: Locale = MyIdDefaults.locale

    var cameraShape: MyIdCameraShape = MyIdDefaults.cameraShape

    var cameraSelector: MyIdCameraSelector = MyIdDefaults.cameraSelector

    var organizationDetails: MyIdOrganizationDetails = MyIdDefaults.organizationDetails

    var withPhoto: Boolean = false

    /**
     * Empty until a session assigns one. applyConfig clears it again.
     */
    var sessionId: String = ""

    /** The document kind chosen for scanning. */
    var documentType: DocumentType = MyIdDefaults.documentType

    /** [residency] USER_DEFINED bo'lganda: true bo'lsa foydalanuvchi rezident emas */
    var userDefinedNonResident: Boolean = false

    /**
     * result and exception hold MyIdDefaults values rather than null until a session sets them.
     */
    var result: MyIdResult = MyIdDefaults.emptyResult

    var exception: MyIdException = MyIdDefaults.emptyException

    /**
     * Berilgan [myIdConfig] ni joriy state'ga qo'llaydi va tegishli runtime state'ni reset qiladi.
     */
    fun applyConfig(myIdConfig: MyIdConfig) {
        with(myIdConfig) {
            // The this@MyIdSdkConfig qualifier is required because, inside with(myIdConfig), bare
            // names resolve to myIdConfig's own properties.
            this@MyIdSdkConfig.clientId = clientId
            this@MyIdSdkConfig.passportData = passportData
            this@MyIdSdkConfig.dateOfBirth = dateOfBirth
            this@MyIdSdkConfig.sdkHash = sdkHash
            this@MyIdSdkConfig.externalId = externalId

            this@MyIdSdkConfig.threshold = threshold
            this@MyIdSdkConfig.buildMode = buildMode
            this@MyIdSdkConfig.entryType = entryType
            this@MyIdSdkConfig.residency = residency
            this@MyIdSdkConfig.locale = locale
            this@MyIdSdkConfig.cameraShape = cameraShape
            this@MyIdSdkConfig.cameraSelector = cameraSelector
            this@MyIdSdkConfig.organizationDetails = organizationDetails
            this@MyIdSdkConfig.withPhoto = withPhoto

            // runtime state reset
            this@MyIdSdkConfig.sessionId = ""
            // Session fields go back to defaults so a new config never carries the previous
            // session's state, result or exception.
            this@MyIdSdkConfig.documentType = MyIdDefaults.documentType
            this@MyIdSdkConfig.userDefinedNonResident = false
            this@MyIdSdkConfig.result = MyIdDefaults.emptyResult
            this@MyIdSdkConfig.exception = MyIdDefaults.emptyException
        }
    }

    /** Resident yoki non resident holatni qaytaradi */
    fun isResident(): Boolean = when (residency) {
        // userDefinedNonResident is true for a non-resident, hence the negation. Any other type
        // counts as resident unless it is NON_RESIDENT.
        MyIdResidentType.USER_DEFINED -> !userDefinedNonResident
        else -> residency != MyIdResidentType.NON_RESIDENT
    }
}
