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
        // The initial state holds empty values and false; state exposes it read-only.
        mutableState = flow = StateFlowKt.MutableStateFlow(new MyIdAuthState());
        state = FlowKt.asStateFlow(flow);
    }

    public final void onStateChanged() {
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
            isContinueButtonEnabled = ScanChecker.INSTANCE.isValidPassport(current.getPassportData())
                    && (validator = ScanValidator.INSTANCE).isValidDate(current.getDateOfBirth())
                    && validator.isValidDateOfBirth(current.getDateOfBirth());
        } while (!flow.compareAndSet(current, current.copy(current.getPassportData(), current.getDateOfBirth(), isContinueButtonEnabled)));
    }
}
