/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import java.io.File;

public final class ResourcesPlugin {

	private static IWorkspace fWorkspace;

	private ResourcesPlugin() {
	}

	public static IWorkspace getWorkspace() {
		return fWorkspace;
	}

	/**
	 * Stand-in only, in place of the host's start: opens the workspace on a folder, in which each
	 * sub-folder but .metadata is a project, and reads it from disk once.
	 */
	public static IWorkspace openWorkspace(File folder) {
		fWorkspace= new Workspace(folder.getAbsoluteFile());
		return fWorkspace;
	}
}
