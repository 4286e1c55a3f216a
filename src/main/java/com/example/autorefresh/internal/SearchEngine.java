/*
 * Processes searches one at a time on its own thread. The plugin creates it with a first search
 * and starts the thread, and search() adds more while it runs. Queued searches go first, in order;
 * the single default search runs only once the queue is empty. Each resource is scanned with the
 * plugin's scanner, then searchComplete is called. The loop ends when nothing is left or shutdown
 * clears the flag; after that, search() returns false and the plugin builds a new engine.
 */
package com.example.autorefresh.internal;

import com.example.autorefresh.AutoRefreshPlugin;
import com.example.autorefresh.IScanner;
import com.example.autorefresh.ISearch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

public class SearchEngine implements Runnable {

	/**
	 * Volatile so a shutdown from another thread is seen between resources. It stays false until
	 * run starts, so search() called before then returns false.
	 */
	private volatile boolean fIsRunning;
	
	public SearchEngine(AutoRefreshSearch search) {
		if (search != null) {
			fSearches.add(search);
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this list exists when the constructor
	 * adds to it.
	 */
	private List fSearches= new ArrayList(10);
	/**
	 * A second default search is dropped while one is still pending.
	 */
	private AutoRefreshSearch fDefaultSearch;

	private AutoRefreshSearch fCurrentSearch;
	
	/**
	 * Returns false, taking nothing, once the engine has stopped taking searches.
	 */
	public synchronized boolean search(ISearch search) {
		// Anything other than an AutoRefreshSearch is reported as accepted but is not queued.
		if (!(search instanceof AutoRefreshSearch)) {
			return true;
		}
		if (!fIsRunning) {
			return false;
		}
		AutoRefreshSearch s= (AutoRefreshSearch)search;
		if (s.isDefaultSearch()) {
			if (fDefaultSearch == null) {
				fDefaultSearch= s;
			}
		} else {
			fSearches.add(s);
		}
		if (AutoRefreshPlugin.getDefault().isDebugging()) {
			System.out.println("Added search: " + s);
		}
		return true;
	}

	/**
	 * Checks the flag between resources, so a shutdown stops mid-search; searchComplete is still
	 * called for that search, which reads as empty because shutdown canceled it.
	 */
	public void run() {
		fIsRunning= true;
		while(isRunning() && hasNext()) {
			fCurrentSearch= nextSearch();
			IResource[] resources= fCurrentSearch.getResources();
			long time= System.currentTimeMillis();
			if (AutoRefreshPlugin.getDefault().isDebugging()) {
				System.out.println("Search started: " + fCurrentSearch);
			}
			int length= resources.length;
			IResource resource;
			IScanner scanner;
			for (int i= 0; isRunning() && i < length; i++) {
				resource= resources[i];
				scanner= AutoRefreshPlugin.getDefault().getScanner(resource);
				scanner.scan(resource, fCurrentSearch, fCurrentSearch);
			}
			time= System.currentTimeMillis() -  time;
			AutoRefreshPlugin.getDefault().searchComplete(fCurrentSearch);
			if (AutoRefreshPlugin.getDefault().isDebugging()) {
				System.out.println("Search complete: " + time + "ms " + fCurrentSearch);
			}
		}
		fIsRunning= false;
	}

	public boolean isRunning() {
		return fIsRunning;
	}
	
	/**
	 * Cancels the current search and replaces the queue, so no queued search is run.
	 */
	public synchronized void shutdown() {
		if (fCurrentSearch != null) {
			fCurrentSearch.cancel();
		}
		fSearches= new ArrayList(0);
		fIsRunning= false;		
	}
	
	/**
	 * Queued searches come first; the default search is handed out once and its slot is cleared.
	 */
	private synchronized AutoRefreshSearch nextSearch() {
		if (!fSearches.isEmpty()) {
			return (AutoRefreshSearch)fSearches.remove(0);
		}
		AutoRefreshSearch defaultSearch= fDefaultSearch;
		fDefaultSearch= null;
		return defaultSearch;
	}
	
	private synchronized boolean hasNext() {
		if (fSearches.isEmpty() && fDefaultSearch == null) {
			// Stops search() taking more under the same lock, so nothing is taken after the last look.
			fIsRunning= false;
			return false;
		}
		return true;
	}
}
