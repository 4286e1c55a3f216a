package com.example.autorefresh.internal;

import com.example.autorefresh.IScanner;
import com.example.autorefresh.ISearch;
import com.example.autorefresh.ISearchCollector;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Compares what the workspace knows under a resource with the disk, through containers down to
 * files, until the search is canceled.
 */
public class DefaultScanner implements IScanner {

	public void scan(IResource resource, ISearchCollector collector, ISearch search) {
		if (search.isCanceled()) {
			return;
		}
		File file= resource.getLocation().toFile();
		// Nothing below a deleted resource is looked at.
		if (!file.exists()) {
			collector.recordDeletion(resource);
			return;
		}
		boolean isContainer= resource instanceof IContainer;
		if (isContainer != file.isDirectory()) {
			collector.recordTransform(resource);
		} else if (!isContainer) {
			if (file.lastModified() != resource.getLocalTimeStamp()) {
				collector.recordChange(resource);
			}
		} else {
			scanMembers((IContainer)resource, file, collector, search);
		}
	}

	/**
	 * Scans the members the workspace knows, then records the names on disk that it does not.
	 */
	private void scanMembers(IContainer container, File folder, ISearchCollector collector, ISearch search) {
		IResource[] members;
		try {
			members= container.members();
		} catch (CoreException e) {
			e.printStackTrace();
			return;
		}
		for (int i= 0; i < members.length; i++) {
			scan(members[i], collector, search);
		}
		String[] names= folder.list();
		for (int i= 0; names != null && i < names.length && !search.isCanceled(); i++) {
			if (container.findMember(names[i]) == null) {
				collector.recordAddition(container, names[i]);
			}
		}
	}
}
