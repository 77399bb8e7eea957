/*
 * Orders asset file names so that the best fit for the current screen sorts first. Each name is
 * cut at its first dot and split at underscores into a prefix, a width, a height and a dpi. Names
 * are ranked first by whether their tablet or phone size class matches the device's. Then
 * non-default names come before default ones, and then by closeness of width, height and dpi in
 * that order. Display metrics and orientation are read again from the Resources on every compare
 * call.
 */
package com.alvavex.svenbenny.applib.comparators

import android.content.res.Configuration
import android.content.res.Resources
import com.alvavex.svenbenny.applib.R
import java.util.Comparator
import kotlin.math.abs
import kotlin.math.sqrt

class AssetMibComparator(private val mRes: Resources) : Comparator<String> {

    // Diagonal in inches compared against the tablet threshold
    internal fun isMibTabletSize(height: Int, width: Int, dpi: Float): Boolean {
        val pixelsViaHeight = height.toDouble() / dpi.toDouble()
        val pixelsViaWidth = width.toDouble() / dpi.toDouble()

        return sqrt(pixelsViaHeight * pixelsViaHeight + pixelsViaWidth * pixelsViaWidth) >
                mRes.getDimension(R.dimen.tablet_screen_size)
    }

    override fun compare(lhs: String, rhs: String): Int {
        // A name with no dot makes indexOf return -1, and substring then throws.
        val lhs1 = lhs.substring(0, lhs.indexOf(".", 0))
        val rhs1 = rhs.substring(0, rhs.indexOf(".", 0))

        // Trailing empty pieces are dropped, and pieces 1 to 3 must parse as integers, or compare
        // throws.
        val lhsSplit = lhs1.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val rhsSplit = rhs1.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val metrics = mRes.displayMetrics
        val screenX: Int
        val screenY: Int
        // In portrait the axes are swapped, so screenX is compared with each name's first number
        // and screenY with its second.
        if (mRes.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenX = metrics.widthPixels
            screenY = metrics.heightPixels
        } else {
            screenX = metrics.heightPixels
            screenY = metrics.widthPixels
        }

        // The device's xdpi is used for both axes.
        val isDeviceTablet = isMibTabletSize(metrics.heightPixels, metrics.widthPixels, metrics.xdpi)
        val originX_A = Integer.parseInt(lhsSplit[1])
        val originY_A = Integer.parseInt(lhsSplit[2])
        val originDpi_A = Integer.parseInt(lhsSplit[3])

        val originX_B = Integer.parseInt(rhsSplit[1])
        val originY_B = Integer.parseInt(rhsSplit[2])
        val originDpi_B = Integer.parseInt(rhsSplit[3])

        val isNewListTablet = isMibTabletSize(originX_A, originY_A, originDpi_A.toFloat())
        val isOldListTablet = isMibTabletSize(originX_B, originY_B, originDpi_B.toFloat())

        //Tablet shouldn't get a list for a phone or the other way around
        if (isNewListTablet != isOldListTablet) {
            // For example, on a tablet with a tablet-sized left name and a phone-sized right name,
            // this returns -1, so the left name sorts first.
            return if (isDeviceTablet == isNewListTablet) -1 else 1
        }

        //It's allowed to show default files if there are no better ones
        if ((PREFIX_DEFAULT_MIB == lhsSplit[0]) && (PREFIX_DEFAULT_MIB != rhsSplit[0])) {
            return 1
        }

        if ((PREFIX_DEFAULT_MIB != lhsSplit[0]) && (PREFIX_DEFAULT_MIB == rhsSplit[0])) {
            return -1
        }

        //search for resolution fitting the best
        val differenceX_A = abs(screenX - originX_A)
        val differenceX_B = abs(screenX - originX_B)

        if (differenceX_A < differenceX_B) {
            return -1
        } else if (differenceX_A > differenceX_B) {
            return 1
        }

        //search for the second dimension fitting the best
        val differenceY_A = abs(screenY - originY_A)
        val differenceY_B = abs(screenY - originY_B)
        if (differenceY_A < differenceY_B) {
            return -1
        } else if (differenceY_A > differenceY_B) {
            return 1
        }


        //search for dpi fitting the best
        val mDpi = metrics.xdpi.toInt()
        val differenceDPI_A = abs(mDpi - originDpi_A)
        val differenceDPI_B = abs(mDpi - originDpi_B)
        if (differenceDPI_A < differenceDPI_B) {
            return -1
        } else if (differenceDPI_A > differenceDPI_B) {
            return 1
        }

        // Two names tie when all three differences are equal and both or neither have the default
        // prefix.
        return 0
    }

    companion object {
        private val PREFIX_DEFAULT_MIB = "default"
    }
}
