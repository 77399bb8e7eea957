package com.alvavex.svenbenny.whitelabelapplication.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo

/**
 * A row of the library showing one product; in archive mode it shows only cover, title and
 * description.
 */
abstract class BaseProductItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {
    protected var mProduct: ProductInfo? = null
    protected var mArchiveMode = false

    /**
     * Only stores the product; the controls change when onProductInfoChanged is called.
     */
    fun setProduct(productInfo: ProductInfo?) {
        mProduct = productInfo
    }

    fun setArchiveMode() {
        // This class offers no way back out of archive mode, so a reused row keeps it.
        mArchiveMode = true
    }

    /**
     * Brings the row's controls in line with the product's state.
     */
    abstract fun onProductInfoChanged()
}
