package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

/**
 * One image of the featured content, holding the product it shows.
 */
class FeaturedProductImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Only held here for whoever handles the image; null until set.
     */
    var productInfo: ProductInfo? = null
}
