/*
 * Tests the face-only capture screen, launched from a host activity. Each test starts from a
 * default config and opens the screen through the host's launcher. It then feeds the screen either
 * a capture result through FaceCaptureCallback or face boxes through FaceDetectionAnalyzer, and
 * checks what the screen shows or what result the host receives. The Face built here takes only a
 * box and reports fixed head angles of zero and both eyes open, so the box is the only thing that
 * varies.
 */
package uz.myid.android.sdk.presentation.face

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import app.capture.FaceCaptureCallback
import app.locale.MyIdSdkConfig
import com.google.mlkit.vision.face.Face
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.myid.android.sdk.HostActivity
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.frame
import uz.myid.android.sdk.host
import uz.myid.android.sdk.photo
import uz.myid.android.sdk.presentation.components.FaceGraphicView
import uz.myid.android.sdk.returnResultTo
import uz.myid.android.sdk.startedScreen
import uz.myid.android.sdk.waitFor
import vision.analysis.FaceDetectionAnalyzer

@RunWith(RobolectricTestRunner::class)
class FaceOnlyCaptureTest {

    /**
     * MyIdSdkConfig keeps its values from one test to the next, so each test starts from a fresh
     * default config.
     */
    @Before
    fun reset() = MyIdSdkConfig.applyConfig(MyIdConfig())

    private fun open(host: HostActivity): MyIdOnlyFaceDetection {
        // Launching through the host's launcher, rather than building the activity alone, lets the
        // screen's result come back to the host.
        host.launcher.launch(Intent(host, MyIdOnlyFaceDetection::class.java))
        return host.startedScreen(MyIdOnlyFaceDetection::class.java)
    }

    @Test
    fun `a captured photo ends the screen with 100 and reaches the host`() {
        val host = host()
        val screen = open(host)
        FaceCaptureCallback(screen).onCaptureSuccess(frame(photo()))
        // The screen finishes only after the capture has been handled, so the test polls for that
        // before it reads the result.
        waitFor { screen.isFinishing }
        screen.returnResultTo(host)
        assertEquals(640, (host.heard as MyIdResult).bitmap!!.height)
    }

    @Test
    fun `guidance follows the face's size and place until the timer takes the photo`() {
        val screen = open(host())
        val graphic = screen.findViewById<FaceGraphicView>(R.id.myidFaceGraphic)!!
        val message = screen.findViewById<TextView>(R.id.myidFaceMessage)!!
        val analyzer = FaceDetectionAnalyzer(screen, graphic)
        // Frames come from the sensor turned against the portrait view: 640 by 480.
        fun guidance(box: Rect): String {
            // lastFaceTime is zeroed before every frame so that each guidance check starts from
            // the same state.
            graphic.lastFaceTime = 0
            analyzer.onResult(listOf(Face(box)), 640f, 480f)
            return message.text.toString()
        }
        // The first two boxes share the centre (240, 320): 100 by 100 is the too-small case and
        // 400 by 500 the too-large one.
        assertEquals("Kameraga yaqinroq keling", guidance(Rect(190, 270, 290, 370)))
        assertEquals("Kameradan uzoqroq turing", guidance(Rect(40, 70, 440, 570)))
        // This 200 by 300 box runs along the left edge, with x from 0 to 200. It gets the
        // placement message rather than a size message.
        assertEquals("Sizning yuzingiz belgilangan maydon ichida bo'lishini ta'minlang", guidance(Rect(0, 170, 200, 470)))
        // The same 200 by 300 size, now centred at (240, 320). Its message is not checked; the
        // test instead waits for the loading view that appears once the timer takes the photo.
        guidance(Rect(140, 170, 340, 470))
        waitFor { screen.loadingView.visibility == View.VISIBLE }
        // Child 1 of loadingView is the TextView that holds the sending message.
        assertEquals("Rasm yuborilmoqda", (screen.loadingView.getChildAt(1) as TextView).text)
        assertEquals(View.GONE, screen.faceLayout.visibility)
    }

    @Test
    fun `an undecodable photo shows the advice screen and Try again returns to the camera`() {
        val screen = open(host())
        // Three bytes cannot be decoded as an image, so this capture takes the advice path instead
        // of finishing the screen.
        FaceCaptureCallback(screen).onCaptureSuccess(frame(byteArrayOf(1, 2, 3)))
        waitFor { screen.adviceView.visibility == View.VISIBLE }
        assertEquals("Sur'atning sifati past yoki sur'at xira", screen.adviceView.adviceTitle.text)
        screen.adviceView.buttonTryAgain.performClick()
        assertEquals(View.GONE, screen.adviceView.visibility)
        assertEquals(View.VISIBLE, screen.faceLayout.visibility)
    }
}
