package uz.myid.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.myid.android.sdk.capture.model.MyIdEntryType

/**
 * Runs [ExampleHost] on Robolectric, the Android host here: `-Dentry=AUTH|FACE -Dlang=en|ru|uz`.
 * Saves the screen the library opened as target/example-screen.png, prints its class, then
 * leaves it with Back so the host prints the result.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
        host.start(MyIdEntryType.valueOf(System.getProperty("entry", "AUTH")), System.getProperty("lang", "en"))
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<ComponentActivity>
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/example-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("opened screen: ${type.name} (target/example-screen.png)")
        screen.onBackPressedDispatcher.onBackPressed()
        shadowOf(host).receiveResult(intent, shadowOf(screen).resultCode, null)
    }
}
