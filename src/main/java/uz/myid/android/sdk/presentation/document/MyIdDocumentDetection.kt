/*
 * Runs a back-camera screen that shows a prompt for the configured document type, binds a 4:3
 * CameraX preview, and feeds each frame to a document-specific analyzer. The camera provider
 * arrives through CameraViewModel's LiveData. startCamera binds the preview and then calls
 * startAnalysis, which swaps in a fresh analyzer. Camera permission is requested on every resume:
 * a grant restarts the camera, and a denial finishes with code 102. The first accepted result is
 * stored in MyIdSdkConfig and opens the face screen, whose result becomes this activity's result.
 */
package uz.myid.android.sdk.presentation.document

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.camera.CameraConstants
import app.json.FontHelper
import app.json.hideKeyboard
import app.json.registerActivityResultLauncher
import app.json.registerPermissionsLauncher
import app.json.runSafely
import app.json.setMaxBrightness
import app.json.setTransparentSystemBars
import app.locale.MyIdSdkConfig
import app.myid.document.DocumentType
import app.util.model.BaseAnalyzer
import app.util.model.CameraViewModel
import app.util.model.ImageAnalyzer
import app.util.model.PairListener
import com.google.mlkit.common.MlKitException
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.components.PoweredByView
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import vision.analysis.BarcodeScanAnalyzer
import vision.analysis.OcrTextAnalyzer
import vision.analysis.PassportTextAnalyzer

/**
 * Passes itself as the PairListener to each analyzer, so recognized values come back through
 * accept.
 */
internal class MyIdDocumentDetection : AppCompatActivity(), PairListener {

    /**
     * Each view is resolved on first access. These views must only be touched after setContentView
     * in onCreate, because before that findViewById returns null and the !! throws.
     */
    private val previewView: PreviewView by lazy { findViewById(R.id.myidDocumentPreview)!! }
    private val qrFrameView: ConstraintLayout by lazy { findViewById(R.id.myidQrFrameView)!! }
    private val messageView: TextView by lazy { findViewById(R.id.myidDocumentMessage)!! }
    private val documentImageView: ImageView by lazy { findViewById(R.id.myidImageDocument)!! }
    private val backButton: ImageButton by lazy { findViewById(R.id.myidButtonBack)!! }
    private val poweredByView: PoweredByView by lazy { findViewById(R.id.myidPoweredByView)!! }
    /**
     * Only the back lens is used. The preview binding and the analysis binding both use this same
     * selector.
     */
    private val cameraSelector: CameraSelector by lazy {
        CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()
    }

    companion object {
        var lastRequestCode: Int = 0
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. It copies the
     * face screen's result code and data onto this activity and finishes, so the caller sees that
     * outcome directly.
     */
    private val documentResultLauncher: ActivityResultLauncher<Intent> =
        registerActivityResultLauncher { result ->
            setResult(result.resultCode, result.data)
            finish()
        }

    /**
     * A grant always restarts the camera. If the provider has not arrived yet, startCamera does
     * nothing visible and the later provider emission starts it instead.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerPermissionsLauncher { granted ->
            if (granted) {
                this@MyIdDocumentDetection.startCamera()
            } else {
                this@MyIdDocumentDetection.setCameraPermissionResult()
            }
        }

    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var frameAnalyzer: ImageAnalyzer? = null
    /**
     * Guards accept so that only one recognition launches the face screen, even if the analyzer
     * keeps calling back.
     */
    private var resultReceived: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentSystemBars()
        setContentView(R.layout.myid_document_detection)
        setMaxBrightness()
        hideKeyboard()
        // The same documentType also selects the analyzer in startAnalysis. ID cards show the QR
        // frame, while passports and driver's licenses show a document outline image instead.
        when (MyIdSdkConfig.documentType) {
            DocumentType.ID_CARD -> {
                messageView.text = when (MyIdSdkConfig.locale.language) {
                    "en" -> "Point your camera at the QR code"
                    "ru" -> "Наведите камеру на QR-код"
                    else -> "Telefoningiz kamerasini ID kartangizning QR kod tomoniga olib keling"
                }
                FontHelper.hide(documentImageView)
                FontHelper.show(qrFrameView)
            }

            DocumentType.PASSPORT -> {
                messageView.text = when (MyIdSdkConfig.locale.language) {
                    "en" -> "Point your camera at the passport photo page"
                    "ru" -> "Наведите камеру к странице паспорта с фотографией"
                    else -> "Telefoningiz kamerasini pasportingizning rasm sahifasiga olib keling"
                }
                documentImageView.setImageResource(R.drawable.myid_icon_passport)
                FontHelper.show(documentImageView)
                FontHelper.hide(qrFrameView)
            }

            DocumentType.DRIVER_LICENSE -> {
                messageView.text = when (MyIdSdkConfig.locale.language) {
                    "en" -> "Point the camera at the driver's license"
                    "ru" -> "Наведите камеру телефона на водительское удостоверение"
                    else -> "Telefoningiz kamerasini haydovchilik guvohnomasiga olib keling"
                }
                documentImageView.setImageResource(R.drawable.myid_icon_driver_license_frame)
                FontHelper.show(documentImageView)
                FontHelper.hide(qrFrameView)
            }
        }
        // Finishing here sets no result, so the caller receives the default cancelled result.
        FontHelper.onClick(backButton) {
            finish()
        }
        poweredByView.setColor(Color.WHITE)

        val viewModel: CameraViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(this.application),
        ).get(CameraViewModel::class.java)

        // Every emission of the provider stores it and rebinds the preview and analysis from
        // scratch.
        viewModel.cameraProvider.observe(this, Observer { provider ->
            onCameraProviderReady(provider)
        })
    }

    private fun onCameraProviderReady(provider: ProcessCameraProvider) {
        cameraProvider = provider
        startCamera()
    }

    private fun startCamera() {
        // Clears every use case bound by this provider, including a previous analysis, before the
        // preview is rebuilt.
        cameraProvider?.unbindAll()
        cameraProvider?.let { provider ->
            preview?.let { provider.unbind(it) }
            preview = Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build()
            preview?.setSurfaceProvider(previewView.surfaceProvider)
            runSafely {
                cameraProvider?.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview
                )
            }
        }
        // Runs even when no provider is set yet; startAnalysis then returns at its first line.
        startAnalysis()
    }

    private fun startAnalysis() {
        val provider = cameraProvider ?: return
        imageAnalysis?.let { provider.unbind(it) }
        // The old analyzer is cleared before a new one replaces it, so two analyzers never process
        // frames at once.
        frameAnalyzer?.clear()

        val newFrameAnalyzer: BaseAnalyzer<*> = try {
            when (MyIdSdkConfig.documentType) {
                DocumentType.ID_CARD -> BarcodeScanAnalyzer(this, this)
                DocumentType.PASSPORT -> PassportTextAnalyzer(this, this)
                DocumentType.DRIVER_LICENSE -> OcrTextAnalyzer(this, this)
            }
        } catch (e: Throwable) {
            // If the analyzer cannot be built, no analysis is bound and only the preview runs.
            return
        }
        frameAnalyzer = newFrameAnalyzer

        imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .build()
            .also { analysis ->
                analysis.setAnalyzer(
                    ContextCompat.getMainExecutor(this)
                ) { image ->
                    try {
                        frameAnalyzer?.analyze(image)
                    } catch (e: MlKitException) {
                        e.printStackTrace()
                    }
                }
            }

        // Analysis is bound as a separate call to the same lifecycle and selector as the preview,
        // so the two run together.
        runSafely {
            cameraProvider?.bindToLifecycle(
                this,
                cameraSelector,
                imageAnalysis
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on each resume, including the return from the face screen. A grant therefore
        // rebinds the camera every time the screen comes back to the foreground.
        cameraPermissionLauncher.launch(CameraConstants.requiredPermissions)
    }

    override fun onPause() {
        super.onPause()
        // Stops the analyzer from working while the screen is in the background.
        frameAnalyzer?.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        frameAnalyzer?.clear()
    }

    /**
     * The first call stores pinfl and dob globally before opening face detection, which reads them
     * from MyIdSdkConfig.
     */
    override fun accept(pinfl: String, dob: String) {
        // Only the first recognized document is handled
        if (resultReceived) return
        resultReceived = true
        frameAnalyzer?.clear()
        MyIdSdkConfig.passportData = pinfl
        MyIdSdkConfig.dateOfBirth = dob
        documentResultLauncher.launch(Intent(this, MyIdFaceDetection::class.java))
    }

    // Camera permission was denied
    private fun setCameraPermissionResult(): Unit {
        // The caller receives 102 with an empty Intent when camera permission is denied.
        this.setResult(102, Intent())
        this.finish()
    }
}
