/*
 * An image view that acts as a two-state favorite toggle, showing the pressed or normal
 * cover-issue favorite drawable to match its checked flag. When inflated from XML, the starting
 * state comes from the first styleable attribute. Each click flips the state, swaps the image and
 * notifies the listener, while setChecked changes state and image without notifying.
 */
package com.alvavex.svenbenny.whitelabelapplication.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.alvavex.svenbenny.whitelabelapplication.R

class FavoriteFullPageIssueView: AppCompatImageView, View.OnClickListener  {

    private var checked: Boolean? = false
    private var onCheckedChangeListener: OnCheckedChangeListener? = null




    /**
     * Code-created instances skip init: checked stays false, no drawable is set and no click
     * listener is attached.
     */
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init(attrs, defStyle)
    }

    @SuppressLint("ResourceType")
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val array = if (defStyle != -1) {
            context.obtainStyledAttributes(
                attrs, R.styleable.FavoriteFullPageIssueView, defStyle, 0
            )
        } else {
            context.obtainStyledAttributes(
                attrs,
                R.styleable.FavoriteFullPageIssueView
            )
        }
        // Index 0 is the first attribute of the FavoriteFullPageIssueView styleable; when it is
        // absent the view starts unchecked.
        checked = array.getBoolean(0, false)
        array.recycle()

        if (checked!!) {
            setImageResource(R.drawable.full_page_cover_issue_favorite_pressed)
        } else {
            setImageResource(R.drawable.full_page_cover_issue_favorite)
        }
        // The view is its own click listener, so calling setOnClickListener elsewhere replaces the
        // toggling behaviour.
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The state flips before the image and the listener see it, so both get the new value.
        checked = !checked!!
        if (checked!!) {
            setImageResource(R.drawable.full_page_cover_issue_favorite_pressed)
        } else {
            setImageResource(R.drawable.full_page_cover_issue_favorite)
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener!!.onCheckedChanged(this, checked!!)
        }
    }

    /**
     * Does not notify onCheckedChangeListener, so setting the state from inside that callback does
     * not trigger it again.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        if (checked) {
            setImageResource(R.drawable.full_page_cover_issue_favorite_pressed)
        } else {
            setImageResource(R.drawable.full_page_cover_issue_favorite)
        }
    }

    fun isChecked(): Boolean? {
        return checked
    }

    fun setOnCheckedChangeListener(onCheckedChangeListener: OnCheckedChangeListener?) {
        this.onCheckedChangeListener = onCheckedChangeListener
    }

    companion object {

        interface OnCheckedChangeListener {
            fun onCheckedChanged(buttonView: View, isChecked: Boolean)
        }
    }
 }
