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
        MutableStateFlow<MyIdAuthState> flow;
        // The initial state holds nulls and false; state exposes it read-only.
        mutableState = flow = StateFlowKt.MutableStateFlow(new MyIdAuthState(null, null, false, 7));
        state = FlowKt.asStateFlow(flow);
    }

    public final void updateState() {
        MutableStateFlow<MyIdAuthState> flow = this.mutableState;
        MyIdAuthState current;
        boolean isContinueButtonEnabled;
        // Compare-and-set loop: recomputes from the latest value and retries if another update
        // changed it first.
        do {
            current = flow.getValue();
            ScanValidator validator;
            // Date checks run only after the passport check passes, and isValidDate runs before
            // isValidDateOfBirth.
            isContinueButtonEnabled = ScanChecker.INSTANCE.isValidPassport(current.passportData)
                    && (validator = ScanValidator.INSTANCE).isValidDate(current.dateOfBirth)
                    && validator.isValidDateOfBirth(current.dateOfBirth);
        } while (!flow.compareAndSet(current, MyIdAuthState.copy(current, null, null, isContinueButtonEnabled, 3)));
    }
}
