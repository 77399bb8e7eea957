/*
 * Lazily created, process-wide store that groups clickable area blocks by Uri in two Guava
 * multimaps: one of single blocks and one of block lists. ArrayListMultimap keeps every value put
 * under a key, duplicates included, in insertion order, so adding never replaces earlier entries.
 * The getters return the live multimaps.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.net.Uri;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;

import java.util.LinkedList;

public class ClickableAreaSingleton {
	private static ClickableAreaSingleton mInstance = null;
	private Multimap<Uri, LinkedList<ClickableAreaBlock>> clickableAreaBlockListMap = ArrayListMultimap.create();
	private Multimap<Uri, ClickableAreaBlock> clickableAreaBlockMap = ArrayListMultimap.create();

	public static ClickableAreaSingleton getInstance() {
		if (mInstance == null)
			mInstance = new ClickableAreaSingleton();
		return mInstance;
	}

	private ClickableAreaSingleton() {

	}

	public void clearBlock() {
		// Clears in place, so a multimap already obtained from getBlock reflects the emptying.
		if (clickableAreaBlockMap != null)
			if (clickableAreaBlockMap.size() > 0)
				clickableAreaBlockMap.clear();
	}

	public void clearBlockList() {
		if (clickableAreaBlockListMap != null)
			if (clickableAreaBlockListMap.size() > 0)
				clickableAreaBlockListMap.clear();
	}

	public void addToBlock(Uri link, ClickableAreaBlock block) {
		clickableAreaBlockMap.put(link, block);
	}

	public void addToListBlock(Uri link, LinkedList<ClickableAreaBlock> blockList) {
		// The list is stored by reference, so later edits the caller makes to it show through
		// getListBlock.
		clickableAreaBlockListMap.put(link, blockList);
	}

	public Multimap<Uri, ClickableAreaBlock> getBlock() {
		return clickableAreaBlockMap;
	}

	public Multimap<Uri, LinkedList<ClickableAreaBlock>> getListBlock() {
		return clickableAreaBlockListMap;
	}

}
