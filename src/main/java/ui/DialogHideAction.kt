package ui

import android.app.Dialog

/**
 * [onAction] ni chaqiradi va dialogni yopadi.
 */
internal class DialogHideAction(private val onAction: () -> Unit, private val dialog: Dialog) :
    () -> Unit {
    /**
     * onAction runs first. If it throws, hide is never reached and the dialog stays shown.
     */
    override fun invoke() {
        onAction()
        dialog.hide()
    }
}
