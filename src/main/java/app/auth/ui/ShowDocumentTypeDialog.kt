/*
 * Builds and shows a bottom-anchored dialog that lists three document types, with every label
 * chosen from MyIdSdkConfig.locale.language. A transparent, padded root holds a rounded vertical
 * card containing a title, then ID card, passport and driver license rows split by dividers. Each
 * row's click goes through a dialog wrapper around the matching Select*Action, which calls
 * MyIdAuth.openDocumentScan. Every call creates a new dialog and new views; nothing is kept
 * between calls.
 */
package app.auth.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.LinearLayout
import app.error.LayoutParamsFactory
import app.json.FontHelper
import app.json.createPrimaryText
import app.json.createRoundedDrawable
import app.json.dpToPx
import app.locale.MyIdSdkConfig
import ui.DialogCloseAction
import ui.DialogConfirmAction
import ui.DialogHideAction
import ui.TextViewFactory
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.auth.MyIdAuth

internal class ShowDocumentTypeDialog(val auth: MyIdAuth) : () -> Unit {

    override fun invoke() {
        val tvIdCard = TextViewFactory.createTextView(auth)
        // "en" and "ru" share the Latin label; every other language, including unknown ones, falls
        // through to the else text.
        tvIdCard.setText(when (MyIdSdkConfig.locale.language) {
            "en", "ru" -> "ID Card"
            else -> "ID Karta"
        })
        val tvPassport = TextViewFactory.createTextView(auth)
        tvPassport.setText(when (MyIdSdkConfig.locale.language) {
            "en" -> "Passport"
            "ru" -> "Паспорт"
            else -> "Pasport"
        })
        val tvDriverLicense = TextViewFactory.createTextView(auth)
        tvDriverLicense.setText(when (MyIdSdkConfig.locale.language) {
            "en" -> "Driver license"
            "ru" -> "Водительское удостоверение"
            else -> "Haydovchilik guvohnomasi"
        })
        val dialog = Dialog(auth)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootLayout = LinearLayout(auth)
        rootLayout.setLayoutParams(
            ViewGroup.LayoutParams(
                LayoutParamsFactory.sizeOf(auth, MATCH_PARENT),
                LayoutParamsFactory.sizeOf(auth, MATCH_PARENT)
            )
        )
        // The transparent root and its 16dp padding leave space around the card, so only the
        // rounded content background is visible.
        rootLayout.setBackground(ColorDrawable(Color.TRANSPARENT))
        rootLayout.setPadding(auth.dpToPx(16), auth.dpToPx(16), auth.dpToPx(16), auth.dpToPx(16))
        val contentLayout = LinearLayout(auth)
        contentLayout.setLayoutParams(
            LayoutParamsFactory.createLayoutParams(auth, MATCH_PARENT, MATCH_PARENT)
        )
        contentLayout.setBackground(
            auth.createRoundedDrawable(12)
        )
        contentLayout.setOrientation(LinearLayout.VERTICAL)
        // Only bottom padding is set here, because the title row supplies its own top and side
        // padding.
        contentLayout.setPadding(0, 0, 0, auth.dpToPx(12))
        val divider1 = View(auth)
        divider1.setBackgroundColor(TextViewFactory.backgroundColor)
        // Each divider is 1 high and full width, minus a margin of 20 on each side, in whatever
        // units createMarginLayoutParams applies.
        divider1.setLayoutParams(
            LayoutParamsFactory.createMarginLayoutParams(auth, MATCH_PARENT, 1, 20, marginRight = 20)
        )
        val divider2 = View(auth)
        divider2.setBackgroundColor(TextViewFactory.backgroundColor)
        divider2.setLayoutParams(
            LayoutParamsFactory.createMarginLayoutParams(auth, MATCH_PARENT, 1, 20, marginRight = 20)
        )
        // The addView order below sets the top-to-bottom order: title, ID card, divider, passport,
        // divider, driver license.
        contentLayout.removeAllViews()
        contentLayout.addView(auth.createPrimaryText().apply {
            setLayoutParams(
                LayoutParamsFactory.createMarginLayoutParams(
                    auth,
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
            )
            FontHelper.setFont(this, R.font.myid_bold)
            setGravity(Gravity.CENTER_VERTICAL)
            setPadding(auth.dpToPx(20), auth.dpToPx(20), auth.dpToPx(20), auth.dpToPx(8))
            setText(when (MyIdSdkConfig.locale.language) {
                "en" -> "Choose the document type"
                "ru" -> "Выберите тип документа"
                else -> "Hujjat turini tanlang"
            })
            setTextSize(18.0f)
        })
        contentLayout.addView(tvIdCard)
        contentLayout.addView(divider1)
        contentLayout.addView(tvPassport)
        contentLayout.addView(divider2)
        contentLayout.addView(tvDriverLicense)
        rootLayout.removeAllViews()
        rootLayout.addView(contentLayout)
        dialog.setContentView(rootLayout)
        // Window styling is applied after setContentView and before show; the ?. calls skip it if
        // the dialog has no window.
        dialog.getWindow()?.getAttributes()?.windowAnimations = R.style.MyIdSheetAnimation
        // A transparent window background replaces the default dialog frame, so the rounded
        // corners and padding show through.
        dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.getWindow()?.setGravity(Gravity.BOTTOM)
        // Each row pairs its select action with this dialog; the action is only built here, and
        // its wrapper decides when to run it on click.
        FontHelper.setOnClick(tvIdCard, DialogConfirmAction(SelectIdCardAction(auth), dialog))
        FontHelper.setOnClick(tvPassport, DialogHideAction(SelectPassportAction(auth), dialog))
        FontHelper.setOnClick(tvDriverLicense, DialogCloseAction(SelectDriverLicenseAction(auth), dialog))
        // The click listeners are attached before show, so a row can be tapped as soon as the
        // dialog appears.
        dialog.show()
    }
}
