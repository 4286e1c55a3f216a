package com.example.autorefresh.internal;

import java.util.Comparator;

import org.eclipse.core.runtime.IPath;

/**
 * Puts a path with more segments before one with fewer, so the first registered path that is a
 * prefix of a location is the most specific one. Paths of the same length are ordered by their
 * text, and only equal paths compare as 0.
 */
public class PathComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		IPath p1= (IPath)o1;
		IPath p2= (IPath)o2;
		int difference= p2.segmentCount() - p1.segmentCount();
		if (difference != 0) {
			return difference;
		}
		return p1.toString().compareTo(p2.toString());
	}
}
