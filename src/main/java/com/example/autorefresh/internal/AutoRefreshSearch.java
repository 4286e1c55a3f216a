/*
 * Holds one search and also collects its results: SearchEngine passes the same object to each
 * scanner as both the search and the collector. The record methods fill collections that are
 * created on first use, so a null collection means nothing of that kind was found. Refresher reads
 * them through the package getters. Once canceled, every getter returns null and every has-check
 * returns false, so a canceled search reads as empty.
 */
package com.example.autorefresh.internal;

import com.example.autorefresh.ISearch;
import com.example.autorefresh.ISearchCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class AutoRefreshSearch implements ISearch, ISearchCollector {

	private IResource[] fResources;
	private boolean fCanceled;

	/**
	 * Parent resource to the list of added child names; a list keeps duplicates.
	 */
	private Map fAdditions;
	/**
	 * Created on first record; as a set, the same resource recorded twice is kept once.
	 */
	private Set fDeletions;
	private Set fChanges;
	private Set fTransforms;
	
	/**
	 * Marks the workspace-wide search; SearchEngine holds at most one pending default search.
	 */
	private boolean fIsDefaultSearch;
	
	public AutoRefreshSearch(IResource[] resources) {
		this(resources, false);
	}
	
	/**
	 * A null or empty array means every project in the workspace.
	 */
	private AutoRefreshSearch(IResource[] resources, boolean isDefault) {
		if (resources == null || resources.length == 0) {
			fResources= getAllProjects();
		} else {
			fResources= resources;
		}
		fIsDefaultSearch= isDefault;
	}
	
	/**
	 * Returns null when the workspace has no root.
	 */
	private IResource[] getAllProjects() {
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root= workspace.getRoot();
		if (root != null) {
			return root.getProjects();
		}
 		return null;
	}
	
	/**
	 * This method can only be called internally by
	 * the plugin.
	 */
	static AutoRefreshSearch createDefaultSearch() {
		// Default searches always cover all projects.
		return new AutoRefreshSearch(null, true);
	}
	
	public IResource[] getResources() {
		return fResources;
	}

	/**
	 * From now on, every getter and has-check reports no results.
	 */
	public void cancel() {
		fCanceled= true;
	}
	
	public boolean isCanceled() {
		return fCanceled;
	}
	
	/**
	 * A null parent or name is ignored. For example, recordAddition(f, "a") twice leaves f mapped
	 * to ["a", "a"].
	 */
	public void recordAddition(IResource parent, String addition) {
		if (addition == null || parent == null) {
			return;
		}
		if (fAdditions == null) {
			fAdditions= new HashMap(5);
		}
		List additions= (List)fAdditions.get(parent);
		if (additions == null) {
			additions= new ArrayList(5);
			fAdditions.put(parent, additions);
		}
		additions.add(addition);
	}
	
	public void recordDeletion(IResource deletion) {
		if (deletion == null) {
			return;
		}
		if (fDeletions == null) {
			fDeletions= new HashSet(5);
		}
		fDeletions.add(deletion);
	}
	
	public void recordChange(IResource change) {
		if (change == null) {
			return;
		}
		if (fChanges == null) {
			fChanges= new HashSet(5);
		}
		fChanges.add(change);
	}
	
	public void recordTransform(IResource transform) {
		if (transform == null) {
			return;
		}
		if (fTransforms == null) {
			fTransforms= new HashSet(5);
		}
		fTransforms.add(transform);
	}

	/* package */ boolean isDefaultSearch() {
		return fIsDefaultSearch;
	}
	
	/* package */ Map getAdditions() {
		// Returns the live map, so callers that change it change this search.
		if (fCanceled) {
			return null;
		}
		return fAdditions;
	} 
	
	/* package */ Set getDeletions() {
		if (fCanceled) {
			return null;
		}
		return fDeletions;
	}

	/* package */ Set getChanges() {
		if (fCanceled) {
			return null;
		}
		return fChanges;
	}
	
	/* package */ Set getTransforms() {
		if (fCanceled) {
			return null;
		}
		return fTransforms;
	}
	
	/* package */ boolean hasAdditions() {
		if (fCanceled) {
			return false;
		}
		if (fAdditions != null) {
			return true;
		}
		return false;
	}

	/* package */ boolean hasChanges() {
		if (fCanceled) {
			return false;
		}
		if (fChanges != null) {
			return true;
		}
		return false;
	}

	/* package */ boolean hasDeletions() {
		if (fCanceled) {
			return false;
		}
		if (fDeletions != null) {
			return true;
		}
		return false;
	}

	/* package */ boolean hasTransforms() {
		if (fCanceled) {
			return false;
		}
		if (fTransforms != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for a canceled search, so searchComplete neither queues nor refreshes it.
	 */
	public boolean isEmpty() {
		return !hasAdditions() && !hasChanges() && !hasDeletions() && !hasTransforms();
	}
}
