/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * A file as the workspace knows it: what was read from disk when it was made or last refreshed.
 */
class Resource implements IResource {

	final Container fParent;
	final File fFile;
	volatile long fTimeStamp;

	Resource(Container parent, File file) {
		fParent= parent;
		fFile= file;
		fTimeStamp= file.lastModified();
	}

	public String getName() {
		return fFile.getName();
	}

	public IPath getLocation() {
		return new Path(fFile.getPath());
	}

	/**
	 * The parent reads it again by name: it may be gone, or be a file turned into a folder.
	 */
	public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException {
		fParent.refreshMember(getName(), depth);
	}

	public long getLocalTimeStamp() {
		return fTimeStamp;
	}
}
