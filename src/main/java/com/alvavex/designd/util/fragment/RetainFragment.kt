/*
 * Holds one object of any type across Activity recreation in a view-less fragment that asks to be
 * retained. Callers fetch the fragment by tag through the companion factory, which creates and
 * adds it on first use, then read or set retainObject.
 */
package com.alvavex.designd.util.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class RetainFragment<T> : Fragment() {
    var retainObject: T? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRetainInstance(true)
    }

    companion object {

        fun <T> findOrCreateRetainFragment(fm: FragmentManager, tag: String): RetainFragment<T> {
            var fragment = fm.findFragmentByTag(tag) as RetainFragment<T>?
            if (fragment == null) {
                fragment = RetainFragment()
                fm.beginTransaction().add(fragment, tag).commit()
            }
            return fragment
        }
    }
}
