/*
 * Static view helpers: an attribute-map factory that returns a new empty map and a linear progress
 * mapping.
 */
package app.attrs

import android.content.Context
import android.util.AttributeSet

object ViewUtils {

    @JvmStatic
    fun createAttributeMap(context: Context, name: String?, attrs: AttributeSet, styleableName: String?) = LinkedHashMap<Any, Any>()

    /**
     * Example: progress 5, minProgress 3, extent 2 and offset 1 give (5 - 3) * 2 + 1 = 5.
     */
    @JvmStatic
    fun mapValue(progress: Float, minProgress: Float, extent: Float, offset: Float) = (progress - minProgress) * extent + offset

}
