/*
 * When invoked, vibrates the device once for durationMillis. It picks the vibrator service and the
 * vibrate call according to the running API level.
 */
package app.json

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 *
 * Qurilmani berilgan [durationMillis] millisekundga tebraytradi.
 */
internal class VibrateAction(
    private val activity: Activity,
    private val durationMillis: Long,
) : () -> Unit {
    override fun invoke() {
        // On API 31 (S) and above, the default vibrator comes from VibratorManager; older versions
        // use the deprecated VIBRATOR_SERVICE.
        val vibrator = when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.S..Int.MAX_VALUE -> {
                val vibratorManager =
                    activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                            as VibratorManager

                vibratorManager.defaultVibrator
            }

            else -> {
                @Suppress("DEPRECATION")
                val vibrator =
                    activity.getSystemService(Context.VIBRATOR_SERVICE)

                vibrator as Vibrator
            }
        }
        // API 26 (O) and above take a one-shot VibrationEffect; earlier versions only have the
        // deprecated vibrate(long).
        when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.O..Int.MAX_VALUE -> {
                // DEFAULT_AMPLITUDE (-1) qurilmaning standart amplitudasini ishlatadi.
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        durationMillis,
                        VibrationEffect.DEFAULT_AMPLITUDE,
                    )
                )
            }

            else -> {
                @Suppress("DEPRECATION")
                vibrator.vibrate(durationMillis)
            }
        }
    }
}
