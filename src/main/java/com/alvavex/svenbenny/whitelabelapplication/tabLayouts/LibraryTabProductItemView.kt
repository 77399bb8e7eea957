package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.content.Context
import android.util.AttributeSet
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView

/**
 * The head of the product screen of the new UI (LibraryTabProductFragment): the product's card.
 */
class LibraryTabProductItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ProductPreviewItemView(context, attrs, defStyle)
