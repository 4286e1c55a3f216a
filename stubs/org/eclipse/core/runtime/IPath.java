/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.runtime;

import java.io.File;

public interface IPath {
	/**
	 * True when this path is the other or one of its parents, by whole segments.
	 */
	boolean isPrefixOf(IPath other);
	IPath append(String tail);
	int segmentCount();
	File toFile();
}
