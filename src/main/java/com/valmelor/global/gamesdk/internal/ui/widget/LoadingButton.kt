/*
 * A clickable FrameLayout that stacks a centered text label and a centered spinning indicator, and
 * swaps between the two. The constructor reads the text and indicator color from XML, builds both
 * children, then sets a rounded background whose color follows the pressed and enabled states.
 * showLoading and hideLoading switch which child is visible and disable the button while loading,
 * so the same enabled flag also picks the background color.
 */
package com.valmelor.global.gamesdk.internal.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valmelor.global.gamesdk.R

/**
 * 带圆形加载动效的按钮
 *
 * 使用方式：
 * - 通过 XML 属性 indicatorColor 设置加载动效颜色
 * - 通过 setText 方法设置按钮文字
 * - 通过 showLoading / hideLoading 切换显示状态
 */
class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val INDICATOR_ID = 1593901056
        private const val TEXT_ID = 1593901057
        private const val INDICATOR_SIZE_DP = 24
    }

    /**
     * Both are assigned in initViews, which init calls before touching them; any use before that
     * throws.
     */
    private lateinit var mTextView: TextView
    private lateinit var mIndicator: ProgressWheel

    init {
        // 读取 XML 属性
        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)
        val buttonText = a.getText(R.styleable.LoadingButton_android_text)
        // Without the attribute, the indicator is opaque white.
        val indicatorColor = a.getColor(R.styleable.LoadingButton_indicatorColor, 0xFFFFFFFF.toInt())
        // Recycling comes after the last read, since the TypedArray can't be used once it is
        // returned.
        a.recycle()

        // 初始化子视图
        initViews(context)

        // 应用 XML 属性
        buttonText?.let { mTextView.text = it }
        mIndicator.setBarColor(indicatorColor)

        // 背景 Drawable
        background = createBackground(context)

        // 可点击
        isClickable = true
        isFocusable = true
    }

    private fun initViews(context: Context) {
        val density = context.resources.displayMetrics.density

        // 加载动效（初始隐藏）
        val indicatorSize = (INDICATOR_SIZE_DP * density).toInt()
        mIndicator = ProgressWheel(context).apply {
            id = INDICATOR_ID
            visibility = GONE
        }
        // The indicator is added first, so the text draws above it, though only one of them is
        // visible at a time.
        addView(mIndicator, LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER))

        // 按钮文字
        mTextView = TextView(context).apply {
            id = TEXT_ID
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }
        addView(mTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun createBackground(context: Context): Drawable {
        val density = context.resources.displayMetrics.density
        val cornerRadius = 20f * density

        val drawable = StateListDrawable()
        drawable.setExitFadeDuration(200) // 状态切换过渡时间（毫秒）
        // 按下状态 - 更深的颜色
        drawable.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            createRoundedDrawable(cornerRadius, Color.parseColor("#DA6F68"))
        )
        // 禁用状态
        drawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            createRoundedDrawable(cornerRadius, Color.parseColor("#BDBDBD"))
        )
        // 默认状态
        drawable.addState(
            intArrayOf(),
            createRoundedDrawable(cornerRadius, Color.parseColor("#F8918A"))
        )

        return drawable
    }

    private fun createRoundedDrawable(radius: Float, color: Int): Drawable {
        return GradientDrawable().apply {
            cornerRadius = radius
            setColor(color)
        }
    }

    /**
     * 设置按钮文字
     */
    fun setText(text: String) {
        mTextView.text = text
    }

    /**
     * 设置加载动效颜色
     */
    fun setIndicatorColor(color: Int) {
        mIndicator.setBarColor(color)
    }

    /**
     * 显示加载动效，隐藏文字
     */
    fun showLoading() {
        mTextView.visibility = View.GONE
        mIndicator.visibility = View.VISIBLE
        // Disabling also shows the grey background and stops clicks until hideLoading runs.
        isEnabled = false
    }

    /**
     * 隐藏加载动效，显示文字
     */
    fun hideLoading() {
        mTextView.visibility = View.VISIBLE
        mIndicator.visibility = View.GONE
        // This re-enables the button every time, even if it was disabled before showLoading.
        isEnabled = true
    }
}
