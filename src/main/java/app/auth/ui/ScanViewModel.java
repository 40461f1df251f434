/*
 * Holds the scan screen's state in a flow and recomputes whether Continue is enabled from the
 * passport data and date of birth already stored there. Code that changes those fields through
 * mutableState should then call onStateChanged so the flag matches them.
 */
package app.auth.ui;

import androidx.lifecycle.ViewModel;

import app.error.ScanChecker;
import app.error.ScanValidator;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ScanViewModel extends ViewModel {
    public final MutableStateFlow<MyIdAuthState> mutableState;
    public final StateFlow<MyIdAuthState> state;

    public ScanViewModel() {
        // The initial state holds empty values and false; state exposes it read-only.
        mutableState = StateFlowKt.MutableStateFlow(new MyIdAuthState());
        state = FlowKt.asStateFlow(mutableState);
    }

    public final void onStateChanged() {
        MyIdAuthState current;
        boolean isContinueButtonEnabled;
        // The loop retries until compareAndSet succeeds, so a change made by another thread
        // between the read and the write is not replaced by a flag computed from old values.
        do {
            current = mutableState.getValue();
            // All three checks must pass, and && stops at the first one that fails.
            isContinueButtonEnabled = ScanChecker.INSTANCE.isValidPassport(current.getPassportData())
                    && ScanValidator.INSTANCE.isValidDate(current.getDateOfBirth())
                    && ScanValidator.INSTANCE.isValidDateOfBirth(current.getDateOfBirth());
        } while (!mutableState.compareAndSet(current, current.copy(current.getPassportData(), current.getDateOfBirth(), isContinueButtonEnabled)));
    }
}
