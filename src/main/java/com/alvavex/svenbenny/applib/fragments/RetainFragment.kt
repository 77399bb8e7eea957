/*
 * Keeps one object of any type in a headless, retained fragment looked up by tag, so the object
 * survives configuration changes of its activity.
 */
package com.alvavex.svenbenny.applib.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class RetainFragment<T> : Fragment() {
    var retainObject: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRetainInstance(true)
    }

    companion object {
        fun <T> findOrCreateRetainFragment(
            fm: FragmentManager, tag: String
        ): RetainFragment<T> {
            // The cast is unchecked for T, so a fragment stored under the same tag with another
            // type fails only when its object is used.
            var fragment: RetainFragment<T>? = fm.findFragmentByTag(tag) as RetainFragment<T>?
            if (fragment == null) {
                fragment = RetainFragment()
                // commit is asynchronous, so a second lookup before it executes finds nothing and
                // adds a duplicate fragment.
                fm.beginTransaction().add(fragment, tag).commit()
            }
            return fragment
        }
    }
}
