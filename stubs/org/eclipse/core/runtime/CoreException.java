/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.runtime;

public class CoreException extends Exception {
	private static final long serialVersionUID= 1L;
}
