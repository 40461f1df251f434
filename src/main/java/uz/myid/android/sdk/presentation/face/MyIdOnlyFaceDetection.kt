/*
 * Runs a camera screen that shows a live preview, feeds frames to a face-detection analyzer and
 * takes a full-quality still photo when the analyzer calls start() through ProgressListener. The
 * camera provider arrives through a CameraViewModel observer, and camera permission is requested
 * on every resume. Once the provider is set and permission is granted, bindCameraUseCases rebuilds
 * the preview, analysis and capture use cases. start() swaps the face layout for a loading view
 * and passes the photo to captureCallback(), which subclasses can override. The isProcessing flag
 * blocks repeat captures until try-again clears it, and showAdvice shows an error panel with
 * hints.
 */
package uz.myid.android.sdk.presentation.face

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import vision.analysis.FaceDetectionAnalyzer
import app.camera.CameraConstants
import app.capture.BindAnalysisUseCase
import app.capture.BindPreviewUseCase
import app.capture.FaceCaptureCallback
import com.google.mlkit.common.MlKitException
import app.locale.MyIdSdkConfig
import app.util.model.CameraViewModel
import app.util.model.DeviceUtils
import app.util.model.ImageAnalyzer
import app.util.model.ProgressListener
import ui.strings.LocalizedMessages
import app.json.DialPhoneAction
import app.json.VibrateAction
import app.json.hide
import app.json.hideKeyboard
import app.json.registerPermissionsLauncher
import app.json.runSafely
import app.json.setCallMessage
import app.json.setCompoundIcon
import app.json.setMaxBrightness
import app.json.setOnClick
import app.json.setTransparentSystemBars
import app.json.setVisible
import app.json.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.model.MyIdCameraSelector
import uz.myid.android.sdk.capture.model.MyIdCameraShape
import uz.myid.android.sdk.presentation.components.AdviceView
import uz.myid.android.sdk.presentation.components.FaceGraphicView
import uz.myid.android.sdk.presentation.components.LoadingView
import java.util.UUID

/**
 * Open so subclasses can replace captureCallback() and reuse the same camera flow.
 */
open class MyIdOnlyFaceDetection : AppCompatActivity(), ProgressListener {

    /**
     * The views are resolved lazily on first access, so they are only usable after setContentView
     * in onCreate, and each `!!` throws if the layout lacks that id.
     */
    internal val faceLayout by lazy { findViewById<ConstraintLayout>(R.id.myidFaceLayout)!! }
    private val previewView by lazy { findViewById<PreviewView>(R.id.myidFacePreview)!! }
    private val faceGraphic by lazy { findViewById<FaceGraphicView>(R.id.myidFaceGraphic)!! }
    private val faceMessage by lazy { findViewById<TextView>(R.id.myidFaceMessage)!! }
    private val imageCheck by lazy { findViewById<ImageView>(R.id.myidImageCheck)!! }
    private val buttonBack by lazy { findViewById<ImageButton>(R.id.myidButtonBack)!! }
    private val orgLogo by lazy { findViewById<ImageView>(R.id.myidOrgLogo)!! }
    internal val loadingView by lazy { findViewById<LoadingView>(R.id.myidLoadingView)!! }
    internal val adviceView by lazy { findViewById<AdviceView>(R.id.myidAdviceView)!! }
    /**
     * The selector is evaluated once from MyIdSdkConfig, so a later config change does not affect
     * an activity that is already running.
     */
    internal val cameraSelector by lazy {
        when (MyIdSdkConfig.cameraSelector) {
            MyIdCameraSelector.FRONT_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            MyIdCameraSelector.BACK_CAMERA -> CameraSelector.DEFAULT_BACK_CAMERA
        }
    }
    /**
     * Falls back to an empty string when the organization has no number; the dial action and the
     * call message both use this value.
     */
    private val phoneNumber by lazy { MyIdSdkConfig.organizationDetails.phoneNumber ?: "" }

    /**
     * These stay null until the provider arrives, and they are replaced on each rebind.
     */
    internal var cameraProvider: ProcessCameraProvider? = null
    internal var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    internal var imageCapture: ImageCapture? = null
    private var faceAnalyzer: ImageAnalyzer? = null
    /**
     * Set by start() and cleared by onCreate and try-again, so at most one capture is in flight.
     */
    private var isProcessing = false

    // Modern Activity Result API for permissions
    private val permissionLauncher = registerPermissionsLauncher { granted ->
        if (granted) bindCameraUseCases()
        else {
            // The caller receives 102 with an empty Intent when camera permission is refused.
            setResult(102, Intent())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentSystemBars()
        setContentView(R.layout.myid_face_detection)
        setMaxBrightness()
        hideKeyboard()
        // A host that opens this screen directly begins a session here.
        if (MyIdSdkConfig.sessionId.isEmpty()) MyIdSdkConfig.sessionId = UUID.randomUUID().toString()

        // For example, ELLIPSE gives "3:4", a preview three units wide for every four tall; any
        // other shape gives a square.
        val ratioString = if (MyIdSdkConfig.cameraShape == MyIdCameraShape.ELLIPSE) "3:4" else "1:1"

        previewView.layoutParams.let {
            (it as ConstraintLayout.LayoutParams).dimensionRatio = ratioString
        }

        // Graphic (Ramka) ham PreviewView bilan bir xil ratio ga ega bo'lishi shart
        faceGraphic.layoutParams.let {
            (it as ConstraintLayout.LayoutParams).dimensionRatio = ratioString
        }

        // Puts the screen in its capture state: face layout visible, loading and advice hidden, no
        // capture pending.
        isProcessing = false
        loadingView.hide()
        adviceView.hide()
        faceLayout.show()
        orgLogo.setImageResource(MyIdSdkConfig.organizationDetails.logo ?: R.drawable.myid_logo)
        // The graphic drives this activity through the ProgressListener callbacks start, stop and
        // report.
        faceGraphic.setCameraListener(this)
        setupClickListeners()
        // Initialize CameraProvider
        val viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[CameraViewModel::class.java]
        // If cameraProvider is null, no observer is attached and nothing is ever bound.
        viewModel.cameraProvider?.observe(this) { provider -> onCameraProviderReady(provider) }
    }

    private fun setupClickListeners() {
        buttonBack.setOnClick { finish() }
        adviceView.callLayout.setOnClick { runSafely(DialPhoneAction(phoneNumber, this)) }
        // Clearing isProcessing and asking for permission again leads, once it is granted, to a
        // full rebind, so a new capture can fire.
        adviceView.buttonTryAgain.setOnClick {
            isProcessing = false
            loadingView.hide()
            adviceView.hide()
            faceLayout.show()
            permissionLauncher.launch(CameraConstants.requiredPermissions) // Try again logic
        }
        adviceView.buttonExit.setOnClick { finish() }
    }

    override fun onResume() {
        super.onResume()
        // Asked on every resume; until the provider has arrived, a grant binds nothing, and
        // onCameraProviderReady binds later.
        permissionLauncher.launch(CameraConstants.requiredPermissions)
    }

    override fun onPause() {
        super.onPause()
        // The analyzer is cleared here, and the next onResume rebinds through the permission
        // grant.
        faceAnalyzer?.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        faceAnalyzer?.clear()
    }

    override fun start() {
        // Ignores repeat triggers while a capture is pending.
        if (isProcessing) return
        isProcessing = true
        // Stops analysis and guidance so the overlay does not change while the photo is taken.
        faceAnalyzer?.clear()
        faceGraphic.clearGuidance()
        faceLayout.hide()
        adviceView.hide()
        // Only "ru" and "en" have their own text; every other language gets the default string.
        loadingView.setMessage(
            when (MyIdSdkConfig.locale.language) {
                "ru" -> "Отправка фото"
                "en" -> "Sending photo"
                else -> "Rasm yuborilmoqda"
            }
        )
        loadingView.show()
        // The capture callback runs on the main thread, so it can update views directly.
        imageCapture?.takePicture(ContextCompat.getMainExecutor(this), captureCallback())
    }

    /** What handles the photo: here it becomes the result; the identification screen sends it. */
    internal open fun captureCallback(): ImageCapture.OnImageCapturedCallback = FaceCaptureCallback(this)

    override fun stop() {
        // Hides the check mark when the graphic stops reporting success.
        imageCheck.hide()
    }

    /**
     * For example, level 1 sets the text, vibrates for 100 ms and shows the check; level 2 shows
     * the check without vibrating; 0 or below hides it.
     */
    override fun report(message: String, level: Int) {
        faceMessage.text = message
        // Vibration is limited to level 1.
        if (level == 1) runSafely(VibrateAction(this, 100L))
        imageCheck.setVisible(level > 0)
    }

    /**
     * Does nothing until the provider is set; otherwise it unbinds everything, then rebuilds the
     * preview, the analysis and the capture in that order.
     */
    private fun bindCameraUseCases() {
        cameraProvider?.let {
            it.unbindAll()
            cameraProvider?.let { provider ->
                // ilgari bog'langan use case'larni xavfsiz olib tashlaymiz
                preview?.let { prev -> provider.unbind(prev) }
                // Preview (Tasvir)
                preview = Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .build()
                    .apply {
                        setSurfaceProvider(previewView.surfaceProvider)
                    }
                runSafely(BindAnalysisUseCase(this))
            }
            bindImageAnalysis()
            cameraProvider?.let { provider ->
                imageCapture?.let { capture -> provider.unbind(capture) }
                // Targets the device-chosen resolution at maximum JPEG quality, trading capture
                // speed for image detail.
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setTargetResolution(DeviceUtils.getTargetResolution(this))
                    .setJpegQuality(100)
                    .build()

                runSafely(BindPreviewUseCase(this))
            }
        }
    }

    private fun bindImageAnalysis() {
        // Called from bindCameraUseCases, but still returns here if no provider is available.
        val provider = cameraProvider ?: return

        // ilgari bog'langan use case'larni xavfsiz olib tashlaymiz
        imageAnalysis?.let { provider.unbind(it) }
        // The old analyzer is cleared before it is replaced, so two analyzers never process frames
        // at once.
        faceAnalyzer?.clear()

        // If the analyzer cannot be built, the method returns before any analysis use case is
        // created or bound.
        faceAnalyzer = try {
            FaceDetectionAnalyzer(this, faceGraphic)
        } catch (e: Throwable) {
            return
        }
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .build()

        // Frames are analyzed on the main thread, the same thread that updates faceGraphic.
        imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(this)) { imageProxy ->
            analyzeImage(imageProxy)
        }

        // Binds only the analysis use case to this activity's lifecycle with the configured
        // camera.
        runSafely {
            cameraProvider?.let {
                imageAnalysis?.let { analysis ->
                    it.bindToLifecycle(this, cameraSelector, analysis)
                }
            }
        }
    }

    /**
     * Hides the capture and loading views and shows the advice panel with try-again instead of
     * exit; each hint line is hidden when its localized text is empty.
     */
    fun showAdvice() {
        faceLayout.hide()
        loadingView.hide()
        adviceView.apply {
            buttonExit.hide()
            buttonTryAgain.show()
            adviceGuide.show()
            adviceImage.setImageResource(R.drawable.myid_icon_error)
            adviceTitle.text = LocalizedMessages.badImageMessage()
            adviceFirst.apply {
                text = LocalizedMessages.wipeCameraHint()
                setCompoundIcon(R.drawable.myid_icon_advice_first)
                setVisible(text.isNotEmpty())
            }
            adviceSecond.apply {
                text = LocalizedMessages.faceLevelHint()
                setCompoundIcon(R.drawable.myid_icon_advice_second)
                setVisible(text.isNotEmpty())
            }
            adviceThird.apply {
                text = LocalizedMessages.lightingHint()
                setCompoundIcon(R.drawable.myid_icon_advice_third)
                setVisible(text.isNotEmpty())
            }
            callMessage.setCallMessage(LocalizedMessages.customerServiceLabel(), phoneNumber)
            show()
        }
    }

    /**
     * Stores the provider first, because bindCameraUseCases reads the field; a later emission
     * rebinds with the new provider.
     */
    private fun onCameraProviderReady(provider: ProcessCameraProvider) {
        this.cameraProvider = provider
        bindCameraUseCases()
    }

    /**
     * Only MlKitException is caught here; any other exception from the analyzer propagates.
     */
    private fun analyzeImage(imageProxy: ImageProxy) {
        try {
            faceAnalyzer?.analyze(imageProxy)
        } catch (t: MlKitException) {
            t.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var lastResult = 0
    }
}
