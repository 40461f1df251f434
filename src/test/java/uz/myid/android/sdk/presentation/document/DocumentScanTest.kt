/*
 * Drives the document screen under Robolectric and checks two of its outcomes. Each test first
 * prepares ML Kit and the shared MyIdSdkConfig through open and then builds the running screen.
 * One test hands a passport page straight to the text analyzer and expects the personal number and
 * birth date in the config, plus a move to the face screen. The other denies the camera and
 * expects result code 102.
 */
package uz.myid.android.sdk.presentation.document

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import app.locale.MyIdSdkConfig
import app.myid.document.DocumentType
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.internal.TextRegistrar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import uz.myid.android.sdk.startedScreen
import vision.analysis.PassportTextAnalyzer

@RunWith(RobolectricTestRunner::class)
class DocumentScanTest {

    private fun open(type: DocumentType): MyIdDocumentDetection {
        // What the host app's merged manifest registers for ML Kit on a device.
        MlKitContext.initializeIfNeeded(
            RuntimeEnvironment.getApplication(),
            listOf(CommonComponentRegistrar(), VisionCommonRegistrar(), TextRegistrar()),
        )
        // The config is reset to a default MyIdConfig before the document type is set, so that no
        // type or data from an earlier test carries over.
        MyIdSdkConfig.applyConfig(MyIdConfig())
        MyIdSdkConfig.documentType = type
        // setup() takes the activity through create, start, resume and visible, so its views and
        // its permission request exist before the test acts.
        return Robolectric.buildActivity(MyIdDocumentDetection::class.java).setup().get()
    }

    @Test
    fun `a passport's MRZ fills the config and opens the face screen`() {
        val screen = open(DocumentType.PASSPORT)
        // The recogniser gives the page as elements; the MRZ's lines come split among them.
        val elements = listOf("PASSPORT", "P<UZBTESTOVA<<MALIKA<<<<<<<<<<<<<<<<<<<<<<<<", "FA76543211UZB8503150F31010124150385000001508")
            .map { Text.Element(it, Rect(), emptyList<Point>(), "en", Matrix(), 1f, 0f, emptyList<Text.Symbol>()) }
        // All three strings sit in one line of one block, so the two MRZ lines reach the analyzer
        // only as separate elements of the same line.
        val line = Text.Line("", Rect(), emptyList<Point>(), "en", Matrix(), elements, 1f, 0f)
        val page = Text("", listOf(Text.TextBlock("", Rect(), emptyList<Point>(), "en", Matrix(), listOf(line))))
        // In the second MRZ line, 850315 follows the nationality UZB and is the birth date
        // expected as 15.03.1985. The 14 characters 41503850000015, which follow the expiry 310101
        // and its check digit, are the expected passportData.
        PassportTextAnalyzer(screen, screen).onResult(page, 640f, 480f)
        screen.startedScreen(MyIdFaceDetection::class.java)
        assertEquals("41503850000015" to "15.03.1985", MyIdSdkConfig.passportData to MyIdSdkConfig.dateOfBirth)
    }

    @Test
    fun `a refused camera ends the screen with 102`() {
        val screen = open(DocumentType.ID_CARD)
        // Robolectric records the last permission request the activity made during setup. The test
        // answers with that same request code so the screen takes the answer as its own.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The shadow's resultCode is the code the activity passed to setResult, here the one for a
        // refused camera.
        assertEquals(102, shadowOf(screen).resultCode)
    }
}
