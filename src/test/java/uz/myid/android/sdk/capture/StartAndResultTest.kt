/*
 * Robolectric tests of the start and the return path, using a real host activity. The first test
 * checks which screen MyIdClient opens and that a screen's result reaches the host's listener. The
 * second test checks each result code against dispatchResultCode and confirms the shared config is
 * reset after every dispatch.
 */
package uz.myid.android.sdk.capture

import app.locale.MyIdDefaults
import app.locale.MyIdSdkConfig
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.host
import uz.myid.android.sdk.presentation.auth.MyIdAuth
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import uz.myid.android.sdk.returnResultTo
import uz.myid.android.sdk.startedScreen

@RunWith(RobolectricTestRunner::class)
class StartAndResultTest {

    @Test
    fun `the start opens the screen the config asks for and its result reaches the listener`() {
        val host = host()
        // With no passport data and no birth date, and with the default entry type, the form
        // opens.
        MyIdClient.startActivity(host, host.launcher, MyIdConfig(clientId = "app"))
        host.startedScreen(MyIdAuth::class.java)

        // The FACE entry type opens the face screen even though the passport data is empty.
        MyIdClient.startActivity(host, host.launcher, MyIdConfig(entryType = MyIdEntryType.FACE))
        val face = host.startedScreen(MyIdFaceDetection::class.java)
        val result = MyIdResult(code = "c0de")
        // Acts like a successful face screen: the result is put in the config, then the screen
        // ends with 100 and hands that result back to the host.
        MyIdSdkConfig.result = result
        face.setResult(100)
        face.finish()
        face.returnResultTo(host)
        // The listener receives the very instance placed in the config, not a copy.
        assertSame(result, host.heard)
    }

    @Test
    fun `each result code reaches its callback and the session is reset`() {
        val heard = mutableListOf<Any>()
        val listener = object : MyIdResultListener {
            override fun onSuccess(result: MyIdResult) { heard += result }
            override fun onError(exception: MyIdException) { heard += "${exception.code} ${exception.message}" }
            override fun onUserExited() { heard += "exit" }
        }
        val result = MyIdResult(code = "c0de")
        val exception = MyIdException("server says no", 7)
        // The codes map as 100 → onSuccess, 20 → onError with the bad-image text in the config's
        // "uz" language, 103 → onError with the stored exception, 0 → onUserExited. For code 20,
        // the stored exception is ignored.
        for (code in listOf(100, 20, 103, 0)) {
            MyIdSdkConfig.applyConfig(MyIdConfig(clientId = "app", locale = Locale("uz")))
            MyIdSdkConfig.result = result
            MyIdSdkConfig.exception = exception
            dispatchResultCode(code, listener)
            // After every dispatch the session is reset: clientId is empty again and the result is
            // back to MyIdDefaults.emptyResult.
            assertEquals("", MyIdSdkConfig.clientId)
            assertSame(MyIdDefaults.emptyResult, MyIdSdkConfig.result)
        }
        assertEquals(listOf(result, "20 Sur'atning sifati past yoki sur'at xira", "7 server says no", "exit"), heard)
    }
}
