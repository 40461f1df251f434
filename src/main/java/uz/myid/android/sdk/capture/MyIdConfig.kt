package uz.myid.android.sdk.capture

import app.locale.MyIdDefaults
import java.util.Locale
import uz.myid.android.sdk.capture.model.MyIdBuildMode
import uz.myid.android.sdk.capture.model.MyIdCameraSelector
import uz.myid.android.sdk.capture.model.MyIdCameraShape
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.capture.model.MyIdOrganizationDetails
import uz.myid.android.sdk.capture.model.MyIdResidentType

/**
 * What the host gives when it starts the library. Values it leaves out take the defaults of
 * [MyIdDefaults]; passportData and dateOfBirth left empty open the form screen.
 */
data class MyIdConfig(
    val clientId: String = "",
    val passportData: String = "",
    val dateOfBirth: String = "",
    val sdkHash: String = "",
    val externalId: String = "",
    val threshold: Float = 0.5f,
    val buildMode: MyIdBuildMode = MyIdDefaults.buildMode,
    val entryType: MyIdEntryType = MyIdDefaults.entryType,
    val residency: MyIdResidentType = MyIdDefaults.residentType,
    val locale: Locale = MyIdDefaults.locale,
    val cameraShape: MyIdCameraShape = MyIdDefaults.cameraShape,
    val cameraSelector: MyIdCameraSelector = MyIdDefaults.cameraSelector,
    val organizationDetails: MyIdOrganizationDetails = MyIdDefaults.organizationDetails,
    val withPhoto: Boolean = false,
)
