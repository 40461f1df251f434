/*
 * Shows a centred, vertical loading state: an indeterminate spinner above a black 18sp message
 * whose text callers set through setMessage. All three constructors apply the same 16 dp padding
 * and the same child order.
 */
package uz.myid.android.sdk.presentation.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.error.LayoutParamsFactory
import uz.myid.android.sdk.R
import app.json.applyFont
import app.json.createPrimaryText
import app.json.dpToPx

class LoadingView : LinearLayout {

  constructor(context: Context) : super(context) {
    orientation = VERTICAL
    gravity = Gravity.CENTER
    // Sixteen dp converted to pixels for this display and applied to all four sides.
    val pad = context.dpToPx(16)
    setPadding(pad, pad, pad, pad)

    // The lazy delegates declared below are set up before any constructor body runs, so first
    // access here creates the views; the spinner is added first so it sits above the text.
    removeAllViews()
    addView(progressBar)
    addView(message)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    orientation = VERTICAL
    gravity = Gravity.CENTER
    val pad = context.dpToPx(16)
    setPadding(pad, pad, pad, pad)

    removeAllViews()
    addView(progressBar)
    addView(message)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    orientation = VERTICAL
    gravity = Gravity.CENTER
    val pad = context.dpToPx(16)
    setPadding(pad, pad, pad, pad)

    removeAllViews()
    addView(progressBar)
    addView(message)
  }

  private val progressBar by lazy {
    ProgressBar(context).apply {
      layoutParams = LayoutParamsFactory.createLayoutParams(context, width = 64, height = 64)
      isIndeterminate = true
      // Replaces the platform spinner drawable with the SDK's own progress shape.
      indeterminateDrawable = ContextCompat.getDrawable(context, R.drawable.myid_shape_progress)
    }
  }

  private val message by lazy {
    context.createPrimaryText().apply {
      // Full width with a top margin of 24, which keeps the text clear of the spinner.
      layoutParams = LayoutParamsFactory.createLayoutParams(
        context,
        width = LinearLayout.LayoutParams.MATCH_PARENT,
        height = LinearLayout.LayoutParams.WRAP_CONTENT,
        marginTop = 24
      )
      applyFont(R.font.myid_medium)
      gravity = Gravity.CENTER
      setTextColor(Color.BLACK)
      textSize = 18f
    }
  }

  /**
   * The message view already exists at this point, because the constructor created it when adding
   * it.
   */
  fun setMessage(msg: String) {
    message.text = msg
  }
}
