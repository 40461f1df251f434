/*
 * Stores each new date-of-birth text in the auth view model state and then notifies it. Once a
 * complete date arrives that differs from the stored one, it first closes the keyboard and clears
 * the field's focus.
 */
package app.auth.ui

import app.json.hideKeyboard
import kotlinx.coroutines.flow.update
import uz.myid.android.sdk.presentation.auth.MyIdAuth

internal class DateOfBirthChangeHandler(val auth: MyIdAuth) : (Boolean, String) -> Unit {

    override fun invoke(lastFull: Boolean, formattedValue: String) {
        if (formattedValue != auth.viewModel.state.value.dateOfBirth && lastFull) {
            auth.hideKeyboard()
            auth.dateField.clearFocus()
        }
        val viewModel = auth.viewModel
        viewModel.mutableState.update { state ->
            state.copy(dateOfBirth = formattedValue)
        }
        viewModel.onStateChanged()
    }
}
