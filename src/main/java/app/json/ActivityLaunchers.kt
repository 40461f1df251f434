/*
 * Android activity helpers: result launchers for permission and activity results, a
 * lifecycle-bound coroutine starter, and window tweaks for system bar colours, brightness and the
 * soft keyboard. The two register functions route each result through a private notify function
 * before it reaches the caller's callback. The brightness and keyboard helpers run inside
 * runSafely, so any exception they throw is printed and swallowed.
 */
package app.json

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The callback gets true only when every requested permission in the result map is granted. As
 * with any registerForActivityResult call, this must run before the activity reaches STARTED.
 */
internal fun FragmentActivity.registerPermissionsLauncher(
    onAction: (isAvailable: Boolean) -> Unit
): ActivityResultLauncher<Array<String>> =
    registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        { results -> notifyAllPermissionsGranted(onAction, results) },
    )

/**
 * Passes the ActivityResult through unchanged, so the caller reads resultCode and data itself.
 */
internal fun FragmentActivity.registerActivityResultLauncher(
    onAction: (result: ActivityResult) -> Unit
): ActivityResultLauncher<Intent> =
    registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        { result -> notifyActivityResult(onAction, result) },
    )

/**
 * Each time the activity reaches STARTED, the block starts again in a fresh coroutine. It is
 * cancelled when the activity drops below STARTED, and the whole loop ends with lifecycleScope
 * when the activity is destroyed.
 */
internal fun AppCompatActivity.launchWhenStarted(
    block: suspend CoroutineScope.() -> Unit
) {
    lifecycleScope.launch {
        this@launchWhenStarted.repeatOnLifecycle(
            state = Lifecycle.State.STARTED,
            block,
        )
    }
}

/**
 * Activity uchun yaxlit qora system bar'lar o'rnatadi.
 */
@Suppress("DEPRECATION")
internal fun Activity.setTransparentSystemBars() {
    // Both bars are set to solid black, not transparent.
    window.statusBarColor = Color.BLACK
    window.navigationBarColor = Color.BLACK
}

/** Qurilmaning brightness'ini maksimal darajaga ko'taradi */
internal fun Activity.setMaxBrightness() {
    runSafely {
        val params: WindowManager.LayoutParams = window.attributes

        // 1f is full brightness for this window only. Reassigning window.attributes is what makes
        // the window apply the changed params.
        params.screenBrightness = 1f
        window.attributes = params

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

internal fun Activity.hideKeyboard() {
    runSafely {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager

        val view = currentFocus

        // With no focused view there is no window token, so the keyboard is left as it is.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

private fun notifyAllPermissionsGranted(
    onAction: (isAvailable: Boolean) -> Unit,
    result: Map<String, Boolean>,
) {
    // all on an empty map returns true, so an empty result counts as all granted.
    onAction.invoke(result.entries.all { it.value })
}

private fun notifyActivityResult(
    onAction: (result: ActivityResult) -> Unit,
    result: ActivityResult
) {
    onAction.invoke(result)
}
