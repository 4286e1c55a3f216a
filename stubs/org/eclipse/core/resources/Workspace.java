/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

class Workspace implements IWorkspace {

	private final Container.Root fRoot;
	private boolean fIsAutoBuilding= true;

	Workspace(File folder) {
		fRoot= new Container.Root(folder);
	}

	public IWorkspaceRoot getRoot() {
		return fRoot;
	}

	public boolean isAutoBuilding() {
		return fIsAutoBuilding;
	}

	public IWorkspaceDescription getDescription() {
		Description description= new Description();
		description.fIsAutoBuilding= fIsAutoBuilding;
		return description;
	}

	public void setDescription(IWorkspaceDescription description) throws CoreException {
		fIsAutoBuilding= ((Description)description).fIsAutoBuilding;
	}

	public void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException {
		// Calls the runnable directly, unlike Eclipse, which locks the workspace and batches
		// resource change events around it.
		runnable.run(monitor);
	}

	private static class Description implements IWorkspaceDescription {
		boolean fIsAutoBuilding;

		public void setAutoBuilding(boolean value) {
			fIsAutoBuilding= value;
		}
	}
}
