/*
 * Runs whole identification flows as a host would: MyIdClient starts the library, the face screen
 * gets a capture through ImageCaptureCallback, and the test checks the result the host received.
 * identify sets the server address, runs that flow and returns either a MyIdResult or a
 * MyIdException. The tests cover a successful identification, server and connection errors, a
 * rejected face match, an unreadable capture, and the face entry, which sends nothing to a server.
 */
package uz.myid.android.sdk.presentation.face

import android.graphics.Rect
import android.view.View
import app.capture.ImageCaptureCallback
import app.locale.MyIdSdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.myid.android.sdk.Server
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.frame
import uz.myid.android.sdk.host
import uz.myid.android.sdk.photo
import uz.myid.android.sdk.returnResultTo
import uz.myid.android.sdk.startedScreen
import uz.myid.android.sdk.waitFor
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class IdentificationTest {

    /** Starts the library as a host does, hands the face screen a capture and returns what the host heard. */
    private fun identify(
        config: MyIdConfig,
        server: String = Server.url,
        photo: ByteArray = photo(),
        beforeScreen: () -> Unit = {},
    ): Any? {
        // The address is set before the start so that each identify call can aim at its own
        // server, as the offline case does.
        System.setProperty("myid.server.url", server)
        val host = host()
        MyIdClient.startActivity(host, host.launcher, config)
        // Runs after the start and before the capture, so a test can change MyIdSdkConfig in
        // between.
        beforeScreen()
        val screen = host.startedScreen(MyIdFaceDetection::class.java)
        ImageCaptureCallback(screen).onCaptureSuccess(frame(photo))
        waitFor { screen.isFinishing }
        screen.returnResultTo(host)
        return host.heard
    }

    /**
     * The random seven-digit passport number makes each person() new to IdentificationServer. That
     * server stores the first photo for a passport and birth date and compares later photos
     * against it.
     */
    private fun person() = MyIdConfig(
        clientId = "app", passportData = "AB" + (1000000..9999999).random(), dateOfBirth = "01.02.1990",
        locale = Locale("en"),
    )

    @Test
    fun `a capture is identified by the server and its code reaches the host`() {
        val result = identify(person()) as MyIdResult
        assertTrue(UUID.fromString(result.code) != null)
        // For a new person there is no earlier photo, so IdentificationServer's difference stays 0
        // and the comparison is exactly 1.0.
        assertEquals(1.0, result.comparison!!, 0.0)
    }

    @Test
    fun `server and connection errors end with 103 and their message`() {
        // IdentificationServer checks birth_date before any other field, so blanking it yields
        // that message even if other fields also fail.
        val rejected = identify(person(), beforeScreen = { MyIdSdkConfig.dateOfBirth = "" }) as MyIdException
        assertEquals(103 to "birth_date is required", rejected.code to rejected.message)
        // No server answer is expected from this address, so the connection message is expected
        // rather than a server error.
        val offline = identify(person(), server = "http://localhost:9") as MyIdException
        assertEquals(103 to "Connection error. Please try again later", offline.code to offline.message)
    }

    @Test
    fun `a token answer without a token ends with its note and code`() {
        val config = person()
        // This first run stores the photo for the config's passport and birth date. Reusing the
        // same config keeps the same random number for the second run.
        identify(config)
        // The second photo, darkened over a 480 by 640 rectangle, differs from the stored one.
        // Code 5 and this note are what IdentificationServer gives when the comparison falls below
        // the request's threshold.
        val other = identify(config, photo = photo(dark = Rect(0, 0, 480, 640))) as MyIdException
        assertEquals(5 to "The face does not match", other.code to other.message)
    }

    @Test
    fun `an undecodable capture shows the advice and keeps the screen open`() {
        val host = host()
        MyIdClient.startActivity(host, host.launcher, person())
        val screen = host.startedScreen(MyIdFaceDetection::class.java)
        ImageCaptureCallback(screen).onCaptureSuccess(frame(byteArrayOf(1, 2, 3)))
        waitFor { screen.adviceView.visibility == View.VISIBLE }
        // Unlike the other flows, no result is sent back here, so the screen stays open and shows
        // the advice.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun `the face entry skips the upload`() {
        // The unreachable server address shows that this entry completes without any upload. The
        // result has no code but still carries the photo.
        val result = identify(MyIdConfig(entryType = MyIdEntryType.FACE, withPhoto = true), server = "http://localhost:9")
        assertNull((result as MyIdResult).code)
        assertEquals(480, result.bitmap!!.width)
    }
}
