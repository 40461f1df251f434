package app.json

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.text.StringBuilderUtil

internal class DialPhoneAction(
    private val phoneNumber: String,
    private val activity: Activity,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_DIAL)
        // Spaces are removed after trimming; a leading '+' stays, so an international number is
        // dialled as one. For example, " +1 234 5" becomes "tel:+12345".
        intent.data = Uri.parse(
            StringBuilderUtil.startBuilder("tel:")
                .append(
                    phoneNumber
                        .trim()
                        .replace(" ", "")
                )
                .toString()
        )
        activity.startActivity(intent)
    }
}
