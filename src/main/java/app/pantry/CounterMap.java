/*
 * Keeps a growable set of string keys, each with two independent integer counters. Keys, their
 * hashes and both counters sit in four parallel arrays indexed by insertion order, so a key must
 * be added before its counts can change.
 */
package app.pantry;

import java.util.Arrays;

public class CounterMap
{
	private String[] keys;
	private int[] hashes;
	private int[] counts;
	private int[] otherCounts;
	private int size;

	public CounterMap()
	{
		keys = new String[10];
		hashes = new int[10];
		counts = new int[10];
		otherCounts = new int[10];
		size = 0;
	}

	/**
	 * Multiplies by 31 and adds each character plus the top six bits of the running sum, folding
	 * high bits back into the low ones.
	 */
	private int hash(String s)
	{
		var sum = 0;
		var length = s.length();
		for (var i = 0; i < length; i++)
		{
			sum = sum * 31 + s.charAt(i) + (sum >>> 26);
		}
		return sum;
	}

	private int indexOf(String key)
	{
		var hash = hash(key);
		// A linear scan that compares the stored hash first and calls equals only on a hash match.
		for (var i = 0; i < size; i++)
		{
			if (hashes[i] != hash) continue;
			if (key.equals(keys[i])) return i;
		}
		return -1;
	}

	public void add(String key)
	{
		var index = indexOf(key);
		// Adding a key that is already present leaves it and its counts untouched.
		if (index >= 0) return;

		if (size >= keys.length)
		{
			// The arrays grow by ten slots at a time, so the eleventh key raises the capacity from
			// 10 to 20.
			var newSize = size + 10;
			keys = Arrays.copyOf(keys, newSize);
			hashes = Arrays.copyOf(hashes, size + 10);
			counts = Arrays.copyOf(counts, size + 10);
			otherCounts = Arrays.copyOf(otherCounts, size + 10);
		}

		keys[size] = key;
		hashes[size] = hash(key);
		counts[size] = 0;
		otherCounts[size] = 0;
		size += 1;
	}

	public void addFirstCount(String key, int count)
	{
		var index = indexOf(key);
		// Counts for a key that was never added are silently dropped.
		if (index >= 0) counts[index] += count;
	}

	public void addSecondCount(String key, int count)
	{
		var index = indexOf(key);
		if (index >= 0) otherCounts[index] += count;
	}

	public int getFirstCount(String key)
	{
		var index = indexOf(key);
		// Returns -1 for an unknown key, which a caller can tell apart from a real count of 0.
		return index >= 0 ? counts[index] : -1;
	}

	public int getSecondCount(String key)
	{
		var index = indexOf(key);
		return index >= 0 ? otherCounts[index] : -1;
	}
}
