/*
 * Applies queued search results to the workspace. refresh runs refreshAll inside one workspace
 * runnable, with auto-building switched off for the duration and restored afterwards. For each
 * non-empty search, changes and deletions refresh at depth zero, addition parents at depth one
 * followed by new containers at full depth, and transforms at full depth. A CoreException on any
 * resource is printed and that resource is skipped, so the rest are still refreshed.
 */
package com.example.autorefresh.internal;

import com.example.autorefresh.AutoRefreshPlugin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class Refresher {
	
	/**
	 * Auto-building is restored in finally only if it was on before, even when the workspace run
	 * throws.
	 */
	public void refresh(IProgressMonitor monitor, final List searches) {
		if (searches == null || searches.isEmpty()) {
			return;
		}
		// Times the whole batch and prints it only when the plugin is debugging.
		IWorkspaceRunnable run= new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				if (AutoRefreshPlugin.getDefault().isDebugging()) {
					System.out.println("Refresh starting");
				}
				long time= System.currentTimeMillis();
				refreshAll(monitor, searches);
				time= System.currentTimeMillis() - time;
				if (AutoRefreshPlugin.getDefault().isDebugging()) {
					System.out.println("Refresh: " + time);
					System.out.println("Refresh finished");
				}
			}
		};
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		boolean isAutoBuilding= workspace.isAutoBuilding();
		try {
			if (isAutoBuilding) {
				setAutoBuilding(workspace, false);
			}
			workspace.run(run, monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		} finally {
			if (isAutoBuilding) {
				setAutoBuilding(workspace, true);
			}
		}
	}
	
	/**
	 * Skips searches that became empty after being queued, for example by cancellation.
	 */
	private void refreshAll(IProgressMonitor monitor, List searches) {
		Iterator i= searches.iterator();
		while (i.hasNext()) {
			AutoRefreshSearch search= (AutoRefreshSearch)i.next();
			if (!search.isEmpty()) {
				refresh(monitor, search);
			}
		}		
	}
	
	/**
	 * Order is depth zero, then depth one, then full depth.
	 */
	private void refresh(IProgressMonitor monitor, AutoRefreshSearch search) {
		if (AutoRefreshPlugin.getDefault().isDebugging()) {
			System.out.println("Refreshing: " + search);
		}
		if (hasDepthZeroResources(search)) {
			refreshDepthZeroResources(monitor, search);
		}
		if (hasDepthOneResources(search)) {
			refreshDepthOneResources(monitor, search);
		}
		if (hasDepthInfiniteResources(search)) {
			refreshDepthInfiniteResources(monitor, search);
		}
	}
	
	private void refreshDepthZeroResources(IProgressMonitor monitor, AutoRefreshSearch search) {
		Set depthZero= getDepthZeroResources(search);
		if (depthZero != null) {
			Iterator i= depthZero.iterator();
			IResource resource;
			while(i.hasNext()) {
				resource= (IResource)i.next();
				try {
					resource.refreshLocal(IResource.DEPTH_ZERO, monitor);	
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Keys are cast to IContainer, so addition parents must be containers. For example, with
	 * parent F and names ["x", "y"] where x already exists, x is dropped. F is then refreshed at
	 * depth one, and if y now shows up as a folder it is refreshed at full depth, since depth one
	 * brings in the folder but not its contents. A file needs nothing more.
	 */
	private void refreshDepthOneResources(IProgressMonitor monitor, AutoRefreshSearch search) {
		Map depthOne= getDepthOneResources(search);
		Iterator i= depthOne.keySet().iterator();
		IContainer container;
		List additions;
		Iterator j;
		String name;
		while (i.hasNext()) {
			container= (IContainer)i.next();
			
			// Remove all entries that already exist.
			additions= (List)depthOne.get(container);
			j= additions.iterator();
			while (j.hasNext()) {
				name= (String)j.next();
				if (container.findMember(name) != null) {
					j.remove();
				}
			}
			
			// Now all the elements within the additions list do not exist
			// in the given container.
			IResource[] members= null;
			// Refresh the depth of the given container.
			try {
				container.refreshLocal(IResource.DEPTH_ONE, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
				// A failure here skips only this container.
				continue;
			}
			// If the member list can't be read, only this container is skipped.
			try {
				members= container.members();
			} catch (CoreException e) {
				e.printStackTrace();
				continue;
			}
			IResource member;
			if (members != null) {
				j= additions.iterator();
				while (j.hasNext()) {
					name= (String)j.next();
					member= findMember(members, name);
					if (member instanceof IContainer) {
						try {
							member.refreshLocal(IResource.DEPTH_INFINITE, monitor);
						} catch (CoreException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}		
	}

	private void refreshDepthInfiniteResources(IProgressMonitor monitor, AutoRefreshSearch search) {
		Set depthInfinite= getDepthInfiniteResources(search);
		if (depthInfinite != null) {
			Iterator i= depthInfinite.iterator();
			IResource resource;
			while(i.hasNext()) {
				resource= (IResource)i.next();
				try {
					resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);	
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Changes and deletions both need only the resource itself refreshed.
	 */
	private boolean hasDepthZeroResources(AutoRefreshSearch search) {
		if (search.hasChanges() || search.hasDeletions()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Merges the two sets: changes {A} with deletions {B} gives {A, B}. With no changes, the
	 * deletions set is returned alone. addAll writes into the search's own changes set.
	 */
	private Set getDepthZeroResources(AutoRefreshSearch search) {
		Set depthZero= search.getChanges();
		if (depthZero == null) {
			depthZero= search.getDeletions();
		} else {
			Set deletions= search.getDeletions();
			if (deletions != null) {
				depthZero.addAll(deletions);
			}
		}
		return depthZero;
	}
	
	private boolean hasDepthOneResources(AutoRefreshSearch search) {
		return search.hasAdditions();
	}
	
	private Map getDepthOneResources(AutoRefreshSearch search) { 
		return search.getAdditions();
	}
	
	private boolean hasDepthInfiniteResources(AutoRefreshSearch search) {
		return search.hasTransforms();
	}
	
	private Set getDepthInfiniteResources(AutoRefreshSearch search) {
		return search.getTransforms();
	}
	
	/**
	 * Linear search by exact name; returns null when no member matches.
	 */
	private IResource findMember(IResource[] members, String name) {
		IResource member;
		for (int i=0; i<members.length; i++) {
			member= members[i];
			if (name.equals(member.getName())) {
				return member;
			}
		}
		return null;
	}
	
	/**
	 * Replaces the workspace description with the flag set; a failure is printed and the setting
	 * stays as it was.
	 */
	private void setAutoBuilding(IWorkspace workspace, boolean autoBuilding) {
		IWorkspaceDescription description= workspace.getDescription();
		description.setAutoBuilding(autoBuilding);
		try {
			workspace.setDescription(description);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
