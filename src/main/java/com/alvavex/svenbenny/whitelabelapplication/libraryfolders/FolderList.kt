/*
 * Wraps a lock-guarded mutable list with a DataSetObservable so that registered DataSetObservers
 * can be told when folder contents change. Mutating methods only change the list; callers must
 * call notifyDataSetChanged or notifyDataSetInvalidated afterwards for observers to hear of it.
 * The data getter and iterator hand out the backing list itself, outside the lock.
 */
package com.alvavex.svenbenny.whitelabelapplication.libraryfolders

import android.database.DataSetObservable
import android.database.DataSetObserver

import java.util.ArrayList

/**
 * A list that has a connection to an Observer, so the views can be updated very easily
 */
class FolderList : Iterable<Any> {
    /**
     * Lock object held by every mutating method.
     */
    private val mDataLock = Any()
    private val mDataSetObservable: DataSetObservable
    private val mData: MutableList<Any>? = ArrayList<Any>()

    init {
        this.mDataSetObservable = DataSetObservable()
    }

    fun add(p: Any): Boolean {
        synchronized(mDataLock) {
            return mData!!.add(p)
        }
    }

    fun addAll(products: List<Any>?): Boolean {
        synchronized(mDataLock) {
            return mData!!.addAll(products!!)
        }
    }

    fun clear() {
        // An already empty list is left alone without taking the lock.
        if (!mData!!.isEmpty()) {
            synchronized(mDataLock) {
                mData.clear()
            }
        }
    }

    /**
     * Appends p; only if add reports no change does it remove an equal element and append p again,
     * returning false when none was found.
     */
    fun put(p: Any): Boolean {
        synchronized(mDataLock) {
            return if (mData!!.add(p)) {
                true
            } else {
                if (mData.remove(p)) mData.add(p) else false
            }
        }
    }

    fun remove(p: Any): Boolean {
        synchronized(mDataLock) {
            return mData!!.remove(p)
        }
    }

    fun removeAll(products: List<Any>): Boolean {
        synchronized(mDataLock) {
            return mData!!.removeAll(products)
        }
    }

    /**
     * Returns the live backing list, so later changes show through it.
     */
    val data: List<Any>
        get() {
            return mData!!
        }

    override fun iterator(): Iterator<Any> {
        return mData!!.iterator()
    }

    fun notifyDataSetChanged() {
        mDataSetObservable.notifyChanged()
    }

    fun notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated()
    }

    fun registerDataSetObserver(observer: DataSetObserver) {
        mDataSetObservable.registerObserver(observer)
    }

    fun unregisterDataSetObserver(observer: DataSetObserver) {
        mDataSetObservable.unregisterObserver(observer)
    }

}
