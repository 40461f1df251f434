package app.string

import java.text.SimpleDateFormat
import java.util.Locale

/** Kept by one analyzer across frames, so each reading reaches the action only once. */
internal class ActionDispatcher {
    private val passed = HashSet<MrzResult>()

    fun dispatch(result: MrzResult, action: (String, String) -> Unit) {
        if (passed.add(result)) {
            // The birth date goes on in the form's date format.
            val dob = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(result.birthDate)
            action(result.personalNumber, dob)
        }
    }
}
