/*
 * Overlays a face-positioning guide on a camera preview and turns ML Kit face detections into
 * guidance text for a listener. Each accepted detection is checked by the ring view for placement,
 * then for head pose and open eyes. The first failing check is reported and cancels any running
 * timer. When every check passes, a timer runs a check task once per second until a guidance
 * update without success cancels it.
 */
package uz.myid.android.sdk.presentation.components

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.mlkit.vision.face.Face
import app.locale.MyIdSdkConfig
import formfield.FaceCheckTimerTask
import formfield.FaceRingView
import formfield.ShapeMaskLayout
import kotlinx.coroutines.Job
import app.error.LayoutParamsFactory
import app.util.model.ProgressListener
import java.util.Timer

internal class FaceGraphicView : FrameLayout {

  /** ------------------- Overlay ------------------- */
  private val ovalView by lazy {
    // Built on first access, which happens in the constructor, so every later call uses this same
    // ring view.
    FaceRingView(context, null, 0).apply {
      layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    }
  }
  var cameraListener: ProgressListener? = null
    private set
  var timer : Timer? = null
  var job : Job? = null
  /**
   * Wall-clock milliseconds of the last detection that passed the throttle; the initial 0 lets the
   * first detection through.
   */
  var lastFaceTime = 0L

  constructor(context: Context) : super(context) {
    // The mask is added before the ring so the ring draws on top of it; the other two constructors
    // build the same stack.
    removeAllViews()
    addView(ShapeMaskLayout(context).apply {
      layoutParams = LayoutParamsFactory.createFrameLayoutParams(
        context,
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    })
    addView(ovalView)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    removeAllViews()
    addView(ShapeMaskLayout(context).apply {
      layoutParams = LayoutParamsFactory.createFrameLayoutParams(
        context,
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    })
    addView(ovalView)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    removeAllViews()
    addView(ShapeMaskLayout(context).apply {
      layoutParams = LayoutParamsFactory.createFrameLayoutParams(
        context,
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    })
    addView(ovalView)
  }

  /**
   * Passed to the ring view and the listener; cancelTimer resets it to 0.
   */
  var detectionStep = 0

  var timerRunning = false


  fun onFaceDetected(face: Face, detectionBox: RectF) {
    val now = System.currentTimeMillis()
    // Example: with the last accepted frame at 1000 ms, a frame at 1500 ms is dropped and one at
    // 1900 ms is checked.
    if (now - lastFaceTime < 800) { // ~0.8s throttle
      return
    }
    lastFaceTime = now
    ovalView.checkFacePosition(detectionBox, step = detectionStep) { isInside, tooFar, tooClose ->
      val headX = face.headEulerAngleX in -12f..12f
      val headY = face.headEulerAngleY in -12f..12f
      val headZ = face.headEulerAngleZ in -12f..12f
      val isFrontal = headX && headY && headZ

      // A missing eye probability counts as 0, so that eye is treated as closed.
      val leftEyeOpen = (face.leftEyeOpenProbability ?: 0f) >= 0.5f
      val rightEyeOpen = (face.rightEyeOpenProbability ?: 0f) >= 0.5f

      // Branches are tested in order, so distance is reported before position, pose or eyes, and
      // only the first failure is shown.
      when {
        tooFar -> {
          updateGuidance(
            when (MyIdSdkConfig.locale.language) {
              "en" -> {
                "Come closer"
              }

              "ru" -> {
                "Подойдите ближе"
              }

              else -> {
                "Kameraga yaqinroq keling"
              }
            }
          )
        }
        tooClose -> {
          updateGuidance(
            when (MyIdSdkConfig.locale.language) {
              "en" -> {
                "Move away from camera"
              }

              "ru" -> {
                "Отойдите дальше"
              }

              else -> {
                "Kameradan uzoqroq turing"
              }
            }
          )
        }
        // Passing no text falls back to the default instruction to keep the face in the marked
        // area.
        !isInside -> updateGuidance()
        !isFrontal -> {
          updateGuidance(
            when (MyIdSdkConfig.locale.language) {
              "en" -> {
                "Keep your head straight"
              }
              "ru" -> {
                "Держите голову прямо"
              }
              else -> {
                "Boshingizni tekis tuting"
              }
            }
          )
        }
        !leftEyeOpen || !rightEyeOpen -> {
          updateGuidance(
            when (MyIdSdkConfig.locale.language) {
              "en" -> {
                "Make sure your eyes are opened"
              }

              "ru" -> {
                "Убедитесь, что Ваши глаза окрыты"
              }

              else -> {
                "Ko'zlaringiz ochiq ekanligiga ishonch hosil qiling"
              }
            }
          )
        }
        else -> {
          // Face is well positioned: start the per-second check once
          if (!timerRunning) {
            timerRunning = true
            // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
            // tasks again; the task runs at once and then every 1000 ms.
            timer = Timer()
            timer?.scheduleAtFixedRate(FaceCheckTimerTask(this), 0, 1000)
          }
        }
      }
    }
  }

  fun setCameraListener(listener: ProgressListener) {
    this.cameraListener = listener
    clearGuidance() // Initial guidance
  }

  fun clearGuidance() {
    updateGuidance()
    // The default guidance is reported first, which also cancels any timer, and only then is the
    // listener stopped.
    cameraListener?.stop()
  }

  /** Reports guidance text to the listener and updates the overlay state */
  fun updateGuidance(text: String? = null, faceIsSuccess: Boolean = false) {
    // Any call without success stops the timer and resets detectionStep before the report below,
    // so failures are always reported with step 0.
    if (!faceIsSuccess) {
      cancelTimer()
    }
    cameraListener?.report(
      text ?: when (MyIdSdkConfig.locale.language) {
        "en" -> {
          "Make sure your face is in the dedicated space"
        }
        "ru" -> {
          "Убедитесь, что Ваше лицо находится в выделенном пространстве"
        }
        else -> {
          "Sizning yuzingiz belgilangan maydon ichida bo'lishini ta'minlang"
        }
      },
      detectionStep
    )
    ovalView.setFaceIsSuccess(faceIsSuccess)
  }

  fun cancelTimer() {
    // The catch still resets the step and flag, so a failed cancel does not leave timerRunning
    // set; the timer reference itself is kept.
    try {
      timer?.cancel()
      timer?.purge()
      detectionStep = 0
      timerRunning = false
    } catch (t: Throwable) {
      detectionStep = 0
      timerRunning = false
    }
  }

  companion object {
    var stateCode = 0
  }
}
