/* Stand-in for the Eclipse platform, the host of this plug-in: only what the plug-in calls. */
package org.eclipse.core.resources;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;

/**
 * A folder as the workspace knows it. Its members change only when it or they are refreshed.
 */
class Container extends Resource implements IContainer {

	final Map<String, Resource> fMembers= new TreeMap<>();

	/**
	 * Reads the folder's members down to the given depth; at depth zero it starts empty.
	 */
	Container(Container parent, File file, int depth) {
		super(parent, file);
		if (depth != DEPTH_ZERO) {
			readMembers(depth);
		}
	}

	public synchronized IResource[] members() throws CoreException {
		return fMembers.values().toArray(new IResource[0]);
	}

	public synchronized IResource findMember(String name) {
		return fMembers.get(name);
	}

	synchronized void refreshMember(String name, int depth) {
		File file= new File(fFile, name);
		Resource member= fMembers.get(name);
		if (!file.exists()) {
			fMembers.remove(name);
		} else if (member == null || member instanceof IContainer != file.isDirectory()) {
			fMembers.put(name, file.isDirectory() ? newContainer(file, depth) : new Resource(this, file));
		} else {
			member.fTimeStamp= file.lastModified();
			if (member instanceof Container && depth != DEPTH_ZERO) {
				((Container)member).readMembers(depth);
			}
		}
	}

	Container newContainer(File file, int depth) {
		return new Container(this, file, depth);
	}

	/**
	 * Adds the names new on disk, drops the gone ones, and reads each member again: at depth zero
	 * for a depth-one read, in full for an infinite one.
	 */
	synchronized void readMembers(int depth) {
		String[] names= fFile.list();
		fMembers.keySet().retainAll(Arrays.asList(names));
		for (String name : names) {
			refreshMember(name, depth == DEPTH_INFINITE ? DEPTH_INFINITE : DEPTH_ZERO);
		}
	}

	static class Project extends Container implements IProject {
		Project(Container parent, File file, int depth) {
			super(parent, file, depth);
		}
	}

	/**
	 * The workspace's folder: each sub-folder but .metadata is a project.
	 */
	static class Root extends Container implements IWorkspaceRoot {
		Root(File folder) {
			super(null, folder, DEPTH_INFINITE);
		}

		public synchronized IProject[] getProjects() {
			return fMembers.values().stream().filter(m -> m instanceof IProject).toArray(IProject[]::new);
		}

		synchronized void refreshMember(String name, int depth) {
			if (!name.equals(".metadata")) {
				super.refreshMember(name, depth);
			}
		}

		Container newContainer(File file, int depth) {
			return new Project(this, file, depth);
		}
	}
}
