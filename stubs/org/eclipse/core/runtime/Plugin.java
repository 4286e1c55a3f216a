/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.runtime;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The host constructs a plug-in with its descriptor, calls startup(), and shutdown() at exit.
 */
public abstract class Plugin {

	private final IPluginDescriptor fDescriptor;

	public Plugin(IPluginDescriptor descriptor) {
		fDescriptor= descriptor;
	}

	public void startup() throws CoreException {
	}

	public void shutdown() throws CoreException {
	}

	/**
	 * On when the run sets the system property "<plug-in id>.debug" to true.
	 */
	public boolean isDebugging() {
		return Boolean.getBoolean(fDescriptor.getUniqueIdentifier() + ".debug");
	}

	/**
	 * The folder .metadata/.plugins/<plug-in id> in the workspace's folder, made when missing.
	 */
	public IPath getStateLocation() {
		IPath location= ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.append(".metadata/.plugins/" + fDescriptor.getUniqueIdentifier());
		location.toFile().mkdirs();
		return location;
	}
}
