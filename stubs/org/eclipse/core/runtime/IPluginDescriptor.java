/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.runtime;

/**
 * What the host read from the plug-in's manifest, plugin.xml.
 */
public interface IPluginDescriptor {
	String getUniqueIdentifier();
}
