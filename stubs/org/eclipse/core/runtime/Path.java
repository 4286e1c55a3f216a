/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.runtime;

import java.io.File;

/**
 * A '/'-separated path, kept as the text it was made from.
 */
public class Path implements IPath {

	private final String fPath;

	public Path(String path) {
		fPath= path;
	}

	public boolean isPrefixOf(IPath other) {
		String o= other.toString();
		return o.equals(fPath) || o.startsWith(fPath.endsWith("/") ? fPath : fPath + "/");
	}

	public IPath append(String tail) {
		return new Path(fPath + "/" + tail);
	}

	public int segmentCount() {
		int count= 0;
		for (String segment : fPath.split("/")) {
			if (segment.length() > 0) {
				count++;
			}
		}
		return count;
	}

	public File toFile() {
		return new File(fPath);
	}

	public String toString() {
		return fPath;
	}
}
