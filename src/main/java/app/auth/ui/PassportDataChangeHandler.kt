package app.auth.ui

import android.widget.LinearLayout
import app.error.ScanChecker
import app.json.FontHelper
import app.locale.MyIdSdkConfig
import kotlinx.coroutines.flow.update
import uz.myid.android.sdk.capture.model.MyIdResidentType
import uz.myid.android.sdk.presentation.auth.MyIdAuth

internal class PassportDataChangeHandler(val auth: MyIdAuth) : (Boolean, String) -> Unit {

    override fun invoke(lastFull: Boolean, formattedValue: String) {
        // Compares against the stored value before the update below overwrites it, so the focus
        // and check-state branch runs only when the text actually changed.
        if (formattedValue != auth.g().state.value.passportData) {
            if (lastFull) {
                (auth.c() as LinearLayout).requestFocus()
            }
            if (ScanChecker.isValid(formattedValue)) {
                auth.c().setText(ScanChecker.format(formattedValue))
                FontHelper.applyCheckState(
                    auth.e(),
                    MyIdSdkConfig.residency == MyIdResidentType.USER_DEFINED && lastFull
                )
            } else {
                FontHelper.resetCheckState(auth.e())
                MyIdSdkConfig.userDefinedResident = false
                auth.h()
            }
        }
        // The new value is stored and onStateChanged runs on every call, even when it equals the
        // stored one.
        val viewModel = auth.g()
        viewModel.mutableState.update { setValue ->
            setValue.copy(passportData = formattedValue)
        }
        viewModel.onStateChanged()
    }
}
