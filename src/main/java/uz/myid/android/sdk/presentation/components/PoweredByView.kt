/*
 * A centred 12sp text in the medium font, its wording chosen once in init from the config's locale
 * language: English, Russian, or Uzbek for any other language. setColor changes only the text
 * colour, so the line can match the camera screen's background.
 */
package uz.myid.android.sdk.presentation.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import app.json.setFont
import app.locale.MyIdSdkConfig
import uz.myid.android.sdk.R

/**
 * The "Powered by MyID" line under the camera; [setColor] fits it to the background.
 */
class PoweredByView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        textSize = 12f
        setFont(R.font.myid_medium)
        text = when (MyIdSdkConfig.locale.language) {
            "en" -> "Powered by MyID"
            "ru" -> "При поддержке MyID"
            else -> "MyID tomonidan taqdim etilgan"
        }
    }

    fun setColor(@ColorInt color: Int) = setTextColor(color)
}
