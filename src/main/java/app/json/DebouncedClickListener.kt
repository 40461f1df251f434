package app.json

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * [onClickAction] uchun debounce click listener.
 * Bir xil elementga takroriy bosish [debounceMillis] dan oshmasa bloklanadi.
 */
internal class DebouncedClickListener(
    private val onClickAction: () -> Unit,
    private val debounceMillis: Long,
) : View.OnClickListener {

    /** Har bir [View] uchun oxirgi click vaqtini saqlaydi */
    private val lastClickTimes = WeakHashMap<View, Long>()

    override fun onClick(clickedView: View) {
        val lastClickTime = lastClickTimes[clickedView]
        // uptimeMillis is monotonic, so changes to the wall clock do not affect the debounce.
        val currentTime = SystemClock.uptimeMillis()
        // The time is stored even for blocked clicks, so tapping faster than debounceMillis keeps
        // suppressing.
        lastClickTimes[clickedView] = currentTime
        if (lastClickTime == null || currentTime - lastClickTime > debounceMillis) {
            onClickAction()
        }
    }
}
