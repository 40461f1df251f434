package uz.myid.android.sdk.capture

import app.locale.MyIdConfig2
import java.util.Locale
import uz.myid.android.sdk.capture.model.MyIdBuildMode
import uz.myid.android.sdk.capture.model.MyIdCameraSelector
import uz.myid.android.sdk.capture.model.MyIdCameraShape
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.capture.model.MyIdOrganizationDetails
import uz.myid.android.sdk.capture.model.MyIdResidentType

/**
 * What the host gives when it starts the library. Values it leaves out take the defaults of
 * [MyIdConfig2]; passportData and dateOfBirth left empty open the form screen.
 */
data class MyIdConfig(
    val clientId: String = "",
    val passportData: String = "",
    val dateOfBirth: String = "",
    val sdkHash: String = "",
    val externalId: String = "",
    val threshold: Float = 0.5f,
    val buildMode: MyIdBuildMode = MyIdConfig2.buildMode,
    val entryType: MyIdEntryType = MyIdConfig2.entryType,
    val residency: MyIdResidentType = MyIdConfig2.residentType,
    val locale: Locale = MyIdConfig2.locale,
    val cameraShape: MyIdCameraShape = MyIdConfig2.cameraShape,
    val cameraSelector: MyIdCameraSelector = MyIdConfig2.cameraSelector,
    val organizationDetails: MyIdOrganizationDetails = MyIdConfig2.organizationDetails,
    val withPhoto: Boolean = false,
)
