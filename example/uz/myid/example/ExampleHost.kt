/*
 * An activity that opens the MyID identification screen and prints whatever outcome comes back. It
 * builds a result launcher when constructed, start hands a config and that launcher to MyIdClient,
 * and the library answers through one of the three listener callbacks.
 */
package uz.myid.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.model.MyIdEntryType
import uz.myid.android.sdk.capture.takeUserResult

/** A host app: builds a config, registers for the result, starts the library, prints the result. */
class ExampleHost : AppCompatActivity(), MyIdResultListener {

    /**
     * Created as a property with this activity as the listener, so it exists before onCreate runs
     * and before start uses it.
     */
    private val launcher = takeUserResult(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The library theme is set before super.onCreate so the views created from then on take
        // its styles.
        setTheme(R.style.MyIdTheme)
        super.onCreate(savedInstanceState)
    }

    /**
     * The locale has the language code alone, with no country part; for example "ru" gives a
     * Russian locale. The client id is fixed.
     */
    fun start(entryType: MyIdEntryType, language: String) = MyIdClient.startActivity(
        this, launcher, MyIdConfig(clientId = "example-host", entryType = entryType, locale = Locale(language))
    )

    override fun onSuccess(result: MyIdResult) =
        println("result: success, code ${result.code}, comparison ${result.comparison}")

    override fun onError(exception: MyIdException) =
        println("result: error ${exception.code}, ${exception.message}")

    override fun onUserExited() = println("result: the user left")
}
