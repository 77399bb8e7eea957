/*
 * Wraps a list of tag strings behind lookup, indexing and size methods, and the list can be
 * swapped with setList.
 */
package com.alvavex.semblekit.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tags {

    private List<String> mList;

    public Tags() {
        // Collections.emptyList() is immutable, so adding to the list returned by getList() throws
        // UnsupportedOperationException until setList replaces it.
        this.mList = Collections.emptyList();
    }

    public Tags(String[] tags) {
        // The array's elements are copied into a new ArrayList sized to fit, so later changes to
        // the array do not affect this object.
        this.mList = new ArrayList<>(tags.length);
        Collections.addAll(this.mList, tags);
    }

    public Tags(List<String> tags) {
        // The given list is stored as-is, so changes made through the caller's reference show up
        // here.
        this.mList = tags;
    }

    public boolean contains(String tag) {
        return mList.contains(tag);
    }

    public String get(int index) {
        return mList.get(index);
    }

    public List<String> getList() {
        return mList;
    }

    public int getSize() {
        return mList.size();
    }

    public void setList(List<String> list) {
        this.mList = list;
    }
}
