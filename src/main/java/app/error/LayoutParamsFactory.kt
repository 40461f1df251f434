/*
 * Builds LinearLayout, FrameLayout and margin layout params for views made in code. Each builder
 * passes width and height through sizeOf and converts every margin with dpToPx. It then returns
 * the params without attaching them to any view.
 */
package app.error

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.json.dpToPx

/**
 * Layout params for views built in code. Sizes and margins are in dp; MATCH_PARENT and
 * WRAP_CONTENT (negative) pass through unchanged.
 */
internal object LayoutParamsFactory {

    /**
     * Zero is returned as given too. For example, 48 becomes dpToPx(48) pixels, while -1
     * (MATCH_PARENT) stays -1.
     */
    fun sizeOf(context: Context, size: Int): Int = if (size > 0) context.dpToPx(size) else size

    /**
     * Only the top, bottom and start margins are set. Of them, only topMarginPx is already in
     * pixels; the end margin keeps its default.
     */
    fun createLayoutParams(
        context: Context,
        width: Int,
        height: Int,
        marginTop: Int = 0,
        marginBottom: Int = 0,
        marginStart: Int = 0,
        topMarginPx: Int = 0,
    ) = LinearLayout.LayoutParams(sizeOf(context, width), sizeOf(context, height)).apply {
        // topMarginPx is added in pixels.
        topMargin = context.dpToPx(marginTop) + topMarginPx
        bottomMargin = context.dpToPx(marginBottom)
        // "this." is needed because the parameter marginStart shadows the params property of the
        // same name.
        this.marginStart = context.dpToPx(marginStart)
    }

    /**
     * Sizes follow sizeOf; the weight is passed through unchanged.
     */
    fun createLayoutParams(context: Context, width: Int, height: Int, weight: Float) =
        LinearLayout.LayoutParams(sizeOf(context, width), sizeOf(context, height), weight)

    fun createFrameLayoutParams(context: Context, width: Int, height: Int) =
        FrameLayout.LayoutParams(sizeOf(context, width), sizeOf(context, height))

    /**
     * Left and right are absolute margins, unlike marginStart above, so they do not swap in
     * right-to-left layouts.
     */
    fun createMarginLayoutParams(
        context: Context,
        width: Int,
        height: Int,
        marginLeft: Int = 0,
        marginRight: Int = 0,
    ) = ViewGroup.MarginLayoutParams(sizeOf(context, width), sizeOf(context, height)).apply {
        leftMargin = context.dpToPx(marginLeft)
        rightMargin = context.dpToPx(marginRight)
    }
}
