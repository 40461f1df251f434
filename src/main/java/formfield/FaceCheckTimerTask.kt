/*
 * Each timer tick cancels any coroutine still running from the previous tick, then starts a new
 * one on the main dispatcher that works on the shared view. That coroutine either moves the view's
 * detectionStep forward and shows a hint in the current language, or, at step 2, stops the timer,
 * clears the hint and starts the camera listener. The job is kept on the view so the next tick can
 * cancel it. Any error falls back to updateGuidance() with no arguments.
 */
package formfield

import app.locale.MyIdSdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.TimerTask
import uz.myid.android.sdk.presentation.components.FaceGraphicView

internal class FaceCheckTimerTask(private val view: FaceGraphicView) : TimerTask() {

    override fun run() {
        try {
            // run() is called on the Timer's own thread, so an earlier update that is still
            // pending is cancelled before a new one is queued.
            if (view.job?.isActive == true) {
                view.job?.cancel()
            }
        } catch (e: Throwable) {
            view.updateGuidance()
        }
        // View changes must happen on Main. If the step starts at 0, two ticks raise it to 2, and
        // the third tick hands control to the camera listener.
        view.job = CoroutineScope(Dispatchers.Main).launch {
            try {
                // After the last step the timer stops and the camera listener takes over
                if (view.detectionStep == 2) {
                    view.cancelTimer()
                    view.updateGuidance("", true)
                    view.cameraListener?.start()
                } else {
                    view.detectionStep += 1
                    // "en" and "ru" pick their own text, and any other language gets the third
                    // text.
                    view.updateGuidance(
                        when (MyIdSdkConfig.locale.language) {
                            "en" -> "Keep straight"
                            "ru" -> "Держитесь ровно"
                            else -> "To'g'riga qarang"
                        },
                        true
                    )
                }
            } catch (e: Throwable) {
                view.updateGuidance()
            }
        }
    }
}
