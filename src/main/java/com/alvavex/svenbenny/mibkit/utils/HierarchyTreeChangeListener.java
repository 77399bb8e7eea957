package com.alvavex.svenbenny.mibkit.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

@SuppressWarnings({ "unused", "WeakerAccess" })
public final class HierarchyTreeChangeListener implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Use {@link #wrap(ViewGroup.OnHierarchyChangeListener)} to create an instance.
	 */
	private HierarchyTreeChangeListener(ViewGroup.OnHierarchyChangeListener delegate) {
		this.delegate = Objects.requireNonNull(delegate, "Delegate must not be null.");
	}

	///////////////////////////////////////////////////////////////////////////
	// Internals
	///////////////////////////////////////////////////////////////////////////

	private final ViewGroup.OnHierarchyChangeListener delegate;

	///////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onChildViewAdded(View parent, View child) {
		// The delegate hears about a parent before any of its children.
		delegate.onChildViewAdded(parent, child);

		if (child instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) child;

			// Observe the changes in the descendants as well.
			vg.setOnHierarchyChangeListener(this);

			// The child view might already contain children by the time of our callback.
			for (int i = 0; i < vg.getChildCount(); i++) {
				// Recursing also installs this listener on nested groups that were already
				// present.
				onChildViewAdded(vg, vg.getChildAt(i));
			}
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		// On removal the order is reversed: descendants are reported before their parent.
		if (child instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) child;

			// The removed view may still contain children.
			for (int i = 0; i < vg.getChildCount(); i++) {
				// Notify of removal for all descendants of the removed root.
				onChildViewRemoved(vg, vg.getChildAt(i));
			}

			// Reset the listener.
			vg.setOnHierarchyChangeListener(null);
		}

		delegate.onChildViewRemoved(parent, child);
	}

	///////////////////////////////////////////////////////////////////////////
	// API
	///////////////////////////////////////////////////////////////////////////

	public static HierarchyTreeChangeListener wrap(ViewGroup.OnHierarchyChangeListener listener) {
		// A null listener throws NullPointerException.
		return new HierarchyTreeChangeListener(listener);
	}

}
