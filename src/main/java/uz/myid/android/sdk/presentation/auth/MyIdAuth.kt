/*
 * The form screen builds its whole layout in code from lazily created views and keeps the typed
 * values in ScanViewModel, which outlives a rotation. The values go into the shared MyIdSdkConfig
 * only when Continue is pressed. The residency choice and the document kind are different: they go
 * straight into the config. Both the face screen and document scanning are started through
 * resultLauncher, so whichever child finishes decides the result this form hands back. The
 * Continue button's enabled state follows the view model's state stream for as long as the screen
 * is started.
 */
package uz.myid.android.sdk.presentation.auth

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.auth.ui.DateOfBirthChangeHandler
import app.auth.ui.PassportDataChangeHandler
import app.auth.ui.ScanViewModel
import app.auth.ui.ShowDocumentTypeDialog
import app.error.LayoutParamsFactory
import app.error.ScanChecker
import app.json.FontHelper
import app.json.dpToPx
import app.json.hide
import app.json.launchWhenStarted
import app.json.registerActivityResultLauncher
import app.json.setFont
import app.json.setOnClick
import app.locale.MyIdSdkConfig
import app.myid.document.DocumentType
import formfield.FormField
import formfield.PrimaryButtonView
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.model.MyIdResidentType
import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * The form screen: passport series and number (or PINFL) and birth date. Continue opens the face
 * screen; the scanner button on either field opens document scanning. Either screen's
 * result goes straight back to the host.
 */
internal class MyIdAuth : AppCompatActivity() {

    /**
     * ViewModelProvider returns the same instance after a recreation, so the passport data and
     * birth date held in its state are still there when onCreate runs again.
     */
    internal val viewModel by lazy { ViewModelProvider(this)[ScanViewModel::class.java] }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires. It copies the child's code and data unchanged and finishes.
     * For example, the face screen ending with 100 also ends this form with 100, and that reaches
     * the host.
     */
    private val resultLauncher = registerActivityResultLauncher { result ->
        setResult(result.resultCode, result.data)
        finish()
    }

    /**
     * Finishes without setting a result, so the host gets the activity's default canceled code 0,
     * which StartAndResultTest shows ends as onUserExited.
     */
    private val backButton by lazy {
        ImageButton(this).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(this@MyIdAuth, 48, 48)
            background = null
            setImageResource(R.drawable.abc_ic_ab_back_material)
            setOnClick { finish() }
        }
    }

    private val logo by lazy {
        ImageView(this).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(this@MyIdAuth, WRAP_CONTENT, 48, marginBottom = 24)
            // Uses the logo resource given in the organization details when there is one;
            // otherwise it falls back to the library's own logo.
            setImageResource(MyIdSdkConfig.organizationDetails.logo ?: R.drawable.myid_logo)
        }
    }

    /**
     * Like the other lazy views, it is first created by the addView calls in onCreate, after the
     * config has been applied.
     */
    private val passportField by lazy {
        FormField(this).apply {
            setTitleAndHint(
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "Passport series and number or PINFL"
                    "ru" -> "Серия и номер паспорта или ПИНФЛ"
                    else -> "Pasport seriyasi va raqami yoki JShShIR"
                },
                "AA1234567"
            )
            setMaskedInput(false, PassportDataChangeHandler(this@MyIdAuth))
            // The same document-type dialog is attached to both fields, so either scanner button
            // offers the same choices.
            setTrailingAction(ShowDocumentTypeDialog(this@MyIdAuth))
        }
    }

    /**
     * Internal rather than private, unlike the passport field, so other classes of the module can
     * reach it.
     */
    internal val dateField by lazy {
        FormField(this).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT, marginTop = 16)
            setTitleAndHint(
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "Date of birth"
                    "ru" -> "Дата рождения"
                    else -> "Tug'ilgan kun"
                },
                when (MyIdSdkConfig.locale.language) {
                    "en" -> "dd.mm.yyyy"
                    "ru" -> "дд.мм.гггг"
                    else -> "kk.oo.yyyy"
                }
            )
            setDateInput(DateOfBirthChangeHandler(this@MyIdAuth))
            setTrailingAction(ShowDocumentTypeDialog(this@MyIdAuth))
        }
    }

    /** Shown only with USER_DEFINED residency, once a PINFL is typed. */
    internal val residencyCheck by lazy {
        // Starts hidden. Its value is never kept in the view model: checking or unchecking writes
        // userDefinedNonResident in the config at once.
        CheckBox(this).apply {
            text = when (MyIdSdkConfig.locale.language) {
                "en" -> "I am not a resident of Uzbekistan"
                "ru" -> "Я не являюсь резидентом Узбекистана"
                else -> "Men O'zbekiston rezidenti emasman"
            }
            setFont(R.font.myid_regular)
            hide()
            setOnCheckedChangeListener { _, isChecked -> MyIdSdkConfig.userDefinedNonResident = isChecked }
        }
    }

    private val continueButton by lazy {
        PrimaryButtonView(this).apply {
            layoutParams = LayoutParamsFactory.createLayoutParams(this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT, marginTop = 24)
            text = when (MyIdSdkConfig.locale.language) {
                "en" -> "Continue"
                "ru" -> "Продолжить"
                else -> "Davom etish"
            }
            // Stays disabled until an emission of the view model's state says the form is
            // complete; the collector started in onCreate sets it.
            isEnabled = false
            setOnClick {
                // The config's passport data and birth date change only here, at the moment of the
                // click. The face screen therefore starts with exactly what the form showed.
                MyIdSdkConfig.passportData = viewModel.state.value.passportData
                MyIdSdkConfig.dateOfBirth = viewModel.state.value.dateOfBirth
                resultLauncher.launch(Intent(this@MyIdAuth, MyIdFaceDetection::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order of the addView calls is the order on screen, top to bottom. The tests find the
        // fields by this order: index 0 is passport data, 1 is the birth date.
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(this@MyIdAuth).apply {
                orientation = LinearLayout.VERTICAL
                dpToPx(20).let { setPadding(it, it, it, it) }
                addView(backButton)
                addView(logo)
                addView(passportField)
                addView(dateField)
                addView(residencyCheck)
                addView(continueButton)
            })
        })
        // After a recreation the code-built fields, and the residency choice, show what the view model
        // and the config still hold.
        viewModel.state.value.let {
            passportField.setText(it.passportData)
            dateField.setText(it.dateOfBirth)
            // The condition is true only with USER_DEFINED residency and a passport value that
            // passes isValidPinfl. For example, "31502900010012" gives true under USER_DEFINED and
            // false under any other residency.
            FontHelper.applyCheckState(
                residencyCheck,
                MyIdSdkConfig.residency == MyIdResidentType.USER_DEFINED && ScanChecker.isValidPinfl(it.passportData)
            )
        }
        // Called after the check box exists and after its listener is set, so the check again
        // matches the config's flag after a recreation.
        showNonResidentFlag()
        launchWhenStarted {
            // Each emission sets Continue from isEnabled, so the button always reflects the latest
            // validation result.
            viewModel.state.collect { continueButton.isEnabled = it.isEnabled }
        }
    }

    /** Shows the non-resident flag after it was changed in the config. */
    fun showNonResidentFlag() {
        // If the value differs from the current one, the checked-change listener fires and writes
        // the same value back to the config. If it is equal, no listener runs.
        residencyCheck.isChecked = MyIdSdkConfig.userDefinedNonResident
    }

    companion object {
        /** Sets the document kind and opens document scanning in that mode. */
        @JvmStatic
        fun openDocumentScan(auth: MyIdAuth, documentType: DocumentType) {
            // The kind is stored before the launch, so the config already holds it when scanning
            // starts. Scanning's result then ends this form through resultLauncher.
            MyIdSdkConfig.documentType = documentType
            auth.resultLauncher.launch(Intent(auth, MyIdDocumentDetection::class.java))
        }
    }
}
