/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkspace {
	IWorkspaceRoot getRoot();
	boolean isAutoBuilding();
	/**
	 * A copy: changes to it take effect through setDescription.
	 */
	IWorkspaceDescription getDescription();
	void setDescription(IWorkspaceDescription description) throws CoreException;
	void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException;
}
