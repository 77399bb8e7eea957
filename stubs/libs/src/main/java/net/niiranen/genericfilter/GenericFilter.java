// Stand-in for the GenericFilter library (not served here): a Filter whose constraint is typed.
package net.niiranen.genericfilter;

import android.widget.Filter;

/**
 * A {@link Filter} that takes a constraint of any type: {@link #filter(Object)} runs
 * {@link #performFiltering(Object)} on the filter's worker thread and
 * {@link #publishResults(Object, FilterResults)} on the thread that called it, both with the
 * latest constraint given.
 */
public abstract class GenericFilter<T> extends Filter {
    private volatile T mTypedConstraint;

    public final void filter(T constraint) {
        mTypedConstraint = constraint;
        filter(String.valueOf(constraint));
    }

    protected abstract FilterResults performFiltering(T constraint);

    protected abstract void publishResults(T constraint, FilterResults results);

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        return performFiltering(mTypedConstraint);
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        publishResults(mTypedConstraint, results);
    }
}
