package com.alvavex.svenbenny.mibkit.utils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator
{
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Compare-and-set loop so concurrent callers never get the same id; after 0xFFFFFF ids the
	 * counter wraps to 1, so ids repeat after that many calls.
	 */
	public static int generateViewId()
	{
		for (; ; )
		{
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0xFFFFFF)
			{
				newValue = 1; // Roll over to 1, not 0.
			}
			if (sNextGeneratedId.compareAndSet(result, newValue))
			{
				return result;
			}
		}
	}

	public static String randomIdGenerator()
	{
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// Length is 0 to 4 characters, so the result can be empty and is not unique.
		int length = random.nextInt(5);
		for (int i = 0; i < length; i++)
		{
			// Characters come from 32 up to 127, printable ASCII plus DEL.
			int index = random.nextInt('`');
			index += ' ';
			char c = (char) index;
			sb.append(c);
		}
		return sb.toString();
	}
}
