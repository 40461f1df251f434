/*
 * A no-argument callback that opens document scanning for a driver license on the given MyIdAuth
 * screen.
 */
package app.auth.ui

import app.myid.document.DocumentType
import uz.myid.android.sdk.presentation.auth.MyIdAuth

internal class SelectDriverLicenseAction(val auth: MyIdAuth) : () -> Unit {

    override fun invoke() {
        MyIdAuth.openDocumentScan(auth, DocumentType.DRIVER_LICENSE)
    }
}
