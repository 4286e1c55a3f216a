/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

public interface IWorkspaceRoot extends IContainer {
	IProject[] getProjects();
}
