package com.alvavex.svenbenny.applib.util

import android.content.Context
import com.alvavex.svenbenny.applib.R

/**
 * Whether the brand uses the new UI (R.bool.brand_enable_new_ui).
 */
fun enableNewUI(context: Context): Boolean = context.resources.getBoolean(R.bool.brand_enable_new_ui)
