/*
 * Robolectric tests of the form screen, started the way a host starts it. The tests type key by
 * key and check what the fields show, when Continue is enabled, what ends up in MyIdSdkConfig, and
 * which screen opens. They also cover the PINFL-to-birth-date fill, keeping values across
 * recreation, the residency check box, and the document-type dialog on both fields.
 */
package uz.myid.android.sdk.presentation.auth

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.locale.MyIdSdkConfig
import app.myid.document.DocumentType
import formfield.PrimaryButtonView
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.model.MyIdResidentType
import uz.myid.android.sdk.host
import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import uz.myid.android.sdk.startedController
import uz.myid.android.sdk.startedScreen

@RunWith(RobolectricTestRunner::class)
class FormTest {

    /**
     * Depth first, with each parent before its children. The resulting order matches the form's
     * layout order, which the index-based lookups rely on.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    private fun Activity.views() = window.decorView.all()

    /**
     * Each call makes a new host and goes through MyIdClient. The form therefore gets a real
     * launch intent and the config set by applyConfig.
     */
    private fun opened(config: MyIdConfig = MyIdConfig(clientId = "app")): ActivityController<MyIdAuth> {
        val host = host()
        MyIdClient.startActivity(host, host.launcher, config)
        return host.startedController(MyIdAuth::class.java)
    }

    private fun open(): MyIdAuth = opened().get()

    /** The fields' texts once the screen is recreated, as after a rotation. */
    private fun ActivityController<MyIdAuth>.fieldsAfterRecreation() =
        recreate().get().views().filterIsInstance<EditText>().map { it.text.toString() }

    /** Types [text] into the form's [index]th field one key at a time; returns what it shows. */
    private fun MyIdAuth.type(index: Int, text: String): String {
        val input = views().filterIsInstance<EditText>()[index]
        // Clears the field, then appends one character at a time so the mask watcher sees separate
        // keystrokes. Idling the main looper runs posted work, such as the state collector that
        // updates Continue.
        input.setText("")
        text.forEach { input.text.append(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return input.text.toString()
    }

    private val MyIdAuth.continueButton get() = views().filterIsInstance<PrimaryButtonView>().single()

    @Test
    fun `valid passport and birth date enable Continue, which opens the face screen`() {
        val screen = opened()
        // Lowercase input shows upper-cased, because the passport mask upper-cases letters.
        assertEquals("AA1234567", screen.get().type(0, "aa1234567"))
        assertEquals("01.02.1990", screen.get().type(1, "01021990"))
        // The recreated form shows the view model's values again, restored by onCreate.
        assertEquals(listOf("AA1234567", "01.02.1990"), screen.fieldsAfterRecreation())
        val form = screen.get()
        assertTrue(form.continueButton.isEnabled)
        form.continueButton.performClick()
        form.startedScreen(MyIdFaceDetection::class.java)
        // The config holds the values only because Continue was pressed.
        assertEquals("AA1234567" to "01.02.1990", MyIdSdkConfig.passportData to MyIdSdkConfig.dateOfBirth)
    }

    @Test
    fun `a PINFL fills the birth date and only real past dates enable Continue`() {
        val screen = opened()
        screen.get().type(0, "31502900010012")
        // Typing a valid PINFL fills the birth date: "31502900010012" gives 15.02.1990.
        assertEquals("15.02.1990", screen.get().views().filterIsInstance<EditText>()[1].text.toString())
        assertEquals(listOf("31502900010012", "15.02.1990"), screen.fieldsAfterRecreation())
        val form = screen.get()
        // A PINFL pasted over the old one fills the birth date from the new value.
        form.views().filterIsInstance<EditText>()[0].setText("50203050010012")
        assertEquals("02.03.2005", form.views().filterIsInstance<EditText>()[1].text.toString())
        assertTrue(form.continueButton.isEnabled)
        // 31.02.1990 is not a real date, so Continue turns off.
        form.type(1, "31021990")
        assertFalse(form.continueButton.isEnabled)
        // Tomorrow, typed as bare digits with dots added by the mask, is real but not past, so
        // Continue stays off.
        form.type(1, LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("ddMMyyyy")))
        assertFalse(form.continueButton.isEnabled)
    }

    @Test
    fun `after a recreation the residency choice shows as before, only with USER_DEFINED residency`() {
        val resident = opened()
        // With the default residency, even a valid PINFL leaves the check box hidden after
        // recreation.
        resident.get().type(0, "31502900010012")
        resident.recreate()
        assertFalse(resident.get().views().filterIsInstance<CheckBox>().single().isShown)

        val screen = opened(MyIdConfig(clientId = "app", residency = MyIdResidentType.USER_DEFINED))
        screen.get().type(0, "31502900010012")
        // Checking writes the non-resident flag into the config, so after recreation the box is
        // both shown and checked.
        screen.get().views().filterIsInstance<CheckBox>().single().performClick()
        val form = screen.recreate().get()
        val box = form.views().filterIsInstance<CheckBox>().single()
        assertTrue(box.isShown && box.isChecked)
        form.continueButton.performClick()
        form.startedScreen(MyIdFaceDetection::class.java)
        // isResident follows the check box even after the face screen has started. Unchecking the
        // box makes the user a resident again.
        assertFalse(MyIdSdkConfig.isResident())
        box.performClick()
        assertTrue(MyIdSdkConfig.isResident())
    }

    @Test
    fun `each document type in either field's scanner dialog opens scanning in its mode`() {
        val form = open()
        // After the back button: the passport field's scanner button (0), then the birth date's (1).
        val scanners = form.views().filterIsInstance<ImageButton>().drop(1)
        for ((choice, type, scanner) in listOf(
            Triple(1, DocumentType.ID_CARD, 0), Triple(3, DocumentType.PASSPORT, 1), Triple(5, DocumentType.DRIVER_LICENSE, 0)
        )) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            scanners[scanner].performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // The dialog's option list is the first group with six children. Choices 1, 3 and 5
            // are the entries this test picks.
            val options = dialog.window!!.decorView.all().filterIsInstance<ViewGroup>()
                .first { it.childCount == 6 }
            // The title comes in the default config's language, here Uzbek.
            assertEquals("Hujjat turini tanlang", (options.getChildAt(0) as TextView).text)
            options.getChildAt(choice).performClick()
            form.startedScreen(MyIdDocumentDetection::class.java)
            // openDocumentScan stored the chosen kind before launching scanning.
            assertEquals(type, MyIdSdkConfig.documentType)
        }
    }
}
