/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource {
	int DEPTH_ZERO= 0;
	int DEPTH_ONE= 1;
	int DEPTH_INFINITE= 2;

	String getName();
	IPath getLocation();
	/**
	 * Reads the resource again from disk, and below it down to the given depth.
	 */
	void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;
	/**
	 * The file's last modification time as last read from disk.
	 */
	long getLocalTimeStamp();
}
