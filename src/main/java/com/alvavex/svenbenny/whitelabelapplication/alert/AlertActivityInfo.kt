/*
 * Carries an alert's title, message and button labels as Int values plus an extras Bundle, and
 * delivers them to an AlertActivity subclass through an intent. Builder collects the values,
 * build() copies them into a new instance, and show() starts the given activity from the
 * application context with that instance under AlertActivity.MESSAGE_NAME. Parceling writes the
 * four ints and then the bundle, and readFromParcel reads them back in that same order.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class AlertActivityInfo private constructor() : Parcelable {
    private var mExtra: Bundle? = null
    /**
     * Any of these four left unset on the Builder stays 0.
     */
    var title = 0
        private set
    var message = 0
        private set
    var positiveButton = 0
        private set
    var negativeButton = 0
        private set

    class Builder {
        private var mTitle = 0
        private var mMessage = 0
        private var mPositiveButton = 0
        private var mNegativeButton = 0
        /**
         * build() hands this same Bundle to every instance rather than a copy, so instances built
         * by one Builder share their extras.
         */
        private val mExtra = Bundle()

        fun setTitle(title: Int): Builder {
            mTitle = title
            return this
        }

        fun setMessage(message: Int): Builder {
            mMessage = message
            return this
        }

        fun setPositiveButton(positiveButton: Int): Builder {
            mPositiveButton = positiveButton
            return this
        }

        fun setNegativeButton(negativeButton: Int): Builder {
            mNegativeButton = negativeButton
            return this
        }

        fun addExtraLong(key: String, extra: Long): Builder {
            mExtra.putLong(key, extra)
            return this
        }

        fun addParcelableExtra(key: String, `object`: Parcelable): Builder {
            mExtra.putParcelable(key, `object`)
            return this
        }

        fun build(): AlertActivityInfo {
            val message = AlertActivityInfo()
            message.title = mTitle
            message.message = mMessage
            message.positiveButton = mPositiveButton
            message.negativeButton = mNegativeButton
            message.mExtra = mExtra
            return message
        }

        fun show(c: Context, clazz: Class<out AlertActivity>) {
            val intent = Intent(c.applicationContext, clazz)
            intent.putExtra(AlertActivity.MESSAGE_NAME, build())
            // The application context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            c.applicationContext.startActivity(intent)
        }
    }

    private constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    /**
     * Must match writeToParcel field for field: four ints, then the bundle; any change to one side
     * has to be made on the other.
     */
    private fun readFromParcel(source: Parcel) {
        title = source.readInt()
        message = source.readInt()
        positiveButton = source.readInt()
        negativeButton = source.readInt()
        mExtra = source.readBundle()
    }

    /**
     * Unchecked cast: a T that differs from the stored type fails with ClassCastException where
     * the value is used, and a null extras bundle throws here.
     */
    fun <T> getExtra(key: String): T {
        return mExtra!![key] as T
    }

    /**
     * Reads a Parcelable extra, using the given class loader for the extras bundle.
     */
    fun <T : Parcelable> getParcelableExtra(key: String, loader: ClassLoader): T? {
        // The bundle was read without a class loader, so custom Parcelable classes such as
        // ProductInfo can only be unparcelled after the caller's loader is set.
        mExtra!!.classLoader = loader
        return mExtra!!.getParcelable(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(title)
        dest.writeInt(message)
        dest.writeInt(positiveButton)
        dest.writeInt(negativeButton)
        dest.writeBundle(mExtra)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertActivityInfo> = object : Parcelable.Creator<AlertActivityInfo> {
            override fun createFromParcel(source: Parcel): AlertActivityInfo {
                return AlertActivityInfo(source)
            }

            override fun newArray(size: Int): Array<AlertActivityInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
