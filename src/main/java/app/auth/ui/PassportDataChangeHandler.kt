/*
 * Reacts to each change of the passport field. A changed value moves focus to the date field once
 * complete. It then either prefills the date and sets the residency check from ScanChecker, or
 * resets that check and the non-resident flag. The value is always saved to state before the view
 * model is notified.
 */
package app.auth.ui

import app.error.ScanChecker
import app.json.FontHelper
import app.locale.MyIdSdkConfig
import kotlinx.coroutines.flow.update
import uz.myid.android.sdk.capture.model.MyIdResidentType
import uz.myid.android.sdk.presentation.auth.MyIdAuth

internal class PassportDataChangeHandler(val auth: MyIdAuth) : (Boolean, String) -> Unit {

    override fun invoke(lastFull: Boolean, formattedValue: String) {
        // Side effects run only when the text differs from the stored value, so a repeated
        // callback just re-saves the same text.
        if (formattedValue != auth.viewModel.state.value.passportData) {
            if (lastFull) {
                auth.dateField.requestFocus()
            }
            if (ScanChecker.isValidPinfl(formattedValue)) {
                auth.dateField.setText(ScanChecker.birthDateOfPinfl(formattedValue))
                // The check is turned on only when residency is USER_DEFINED and the value is
                // complete.
                FontHelper.applyCheckState(
                    auth.residencyCheck,
                    MyIdSdkConfig.residency == MyIdResidentType.USER_DEFINED && lastFull
                )
            } else {
                FontHelper.resetCheckState(auth.residencyCheck)
                MyIdSdkConfig.userDefinedNonResident = false
                auth.showNonResidentFlag()
            }
        }
        val viewModel = auth.viewModel
        viewModel.mutableState.update { state ->
            state.copy(passportData = formattedValue)
        }
        viewModel.onStateChanged()
    }
}
