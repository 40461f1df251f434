package uz.myid.android.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.ImageFormat
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.takeUserResult

/** A host app's activity: registers takeUserResult and records what its listener hears. */
class HostActivity : AppCompatActivity(), MyIdResultListener {
    val launcher = takeUserResult(this)
    var heard: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.MyIdTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onSuccess(result: MyIdResult) { heard = result }
    override fun onError(exception: MyIdException) { heard = exception }
    override fun onUserExited() { heard = "exit" }
}

fun host(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

/** Starts the screen the host (or a screen) launched last, as Android would. */
fun <T : Activity> Activity.startedScreen(type: Class<T>): T = startedController(type).get()

fun <T : Activity> Activity.startedController(type: Class<T>): ActivityController<T> {
    val intent = shadowOf(this).nextStartedActivityForResult.intent
    check(intent.component?.className == type.name) { "started ${intent.component?.className}" }
    return Robolectric.buildActivity(type, intent).setup()
}

/** Hands the screen's result back to [caller], as Android does when the screen finishes. */
fun Activity.returnResultTo(caller: Activity) {
    check(isFinishing) { "screen still open" }
    shadowOf(caller).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** Runs the main looper, its clock moving on, until [done]: for work through other threads and delays. */
fun waitFor(seconds: Long = 10, done: () -> Boolean) {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (!done()) {
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** A JPEG photo: white with a dark square where a face would be. */
fun photo(dark: Rect = Rect(140, 160, 340, 440), width: Int = 480, height: Int = 640): ByteArray {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.WHITE)
    for (y in dark.top until dark.bottom) for (x in dark.left until dark.right) bitmap.setPixel(x, y, Color.DKGRAY)
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

/** A captured frame as CameraX hands it to a capture callback. */
fun frame(bytes: ByteArray) = object : ImageProxy {
    var closed = false
    override fun close() { closed = true }
    override fun getCropRect() = Rect()
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = ImageFormat.JPEG
    override fun getHeight() = 640
    override fun getWidth() = 480
    override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    })
    override fun getImageInfo() = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun getSensorToBufferTransformMatrix() = Matrix()
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
    override fun getImage() = null
}

/** The identification server stand-in, started as the README starts it, on a free port. */
object Server {
    val url: String by lazy {
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/server/IdentificationServer.java", "0"
        ).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
        "http://localhost:" + line.substringAfterLast(' ')
    }
}
