/*
 * Immutable auth form state; handlers replace it through copy, starting empty and disabled.
 */
package app.auth.ui

internal data class MyIdAuthState(
    val passportData: String = "",
    val dateOfBirth: String = "",
    val isEnabled: Boolean = false
)
