/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IContainer extends IResource {
	IResource[] members() throws CoreException;
	/**
	 * The direct member of that name, or null.
	 */
	IResource findMember(String name);
}
