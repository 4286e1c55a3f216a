package com.example.autorefresh.internal;

import com.example.autorefresh.AutoRefreshPlugin;

public class SearchManager implements Runnable {

	private boolean fCanceled = false;
	private AutoRefreshSearch fSearch = null;
	private SearchEngine fSearchEngine;

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		if (AutoRefreshPlugin.getDefault().isDebugging()) {
			System.out.println("Starting auto-search");//$NON-NLS-1$
		}

		while (!fCanceled) {
			AutoRefreshSearch search = waitForSearch(AutoRefreshPlugin.getDefault().getSearchDelay());
			// Shutdown may arrive during the wait, and the returned search is then dropped.
			if (!fCanceled) {
				if (AutoRefreshPlugin.getDefault().isDebugging()) {
					System.out.println("Starting search");//$NON-NLS-1$
				}
				// While this is set, search() hands requests to this engine, and queues those that
				// it no longer takes.
				fSearchEngine= new SearchEngine(search);
				fSearchEngine.run();
				fSearchEngine= null;
				if (AutoRefreshPlugin.getDefault().isDebugging()) {
					System.out.println("Search finished");//$NON-NLS-1$
				}
			}
		}
	}

	public synchronized void shutdown() {
		fCanceled = true;
		fSearch = null;
		notifyAll();
		if (fSearchEngine != null) {
			fSearchEngine.shutdown();
		}
		fSearchEngine= null;
	}

	/**
	 * Hands the search to the running engine, or queues it for the next run.
	 */
	public synchronized void search(final AutoRefreshSearch search) {
		if (search == null) {
			return;
		}
		if (fSearchEngine == null || !fSearchEngine.search(search)) {
			fSearch = search;
			notifyAll();
		}
	}

	/**
	 * Waits up to the given delay for a queued search; falls back to the default search.
	 */
	private synchronized AutoRefreshSearch waitForSearch(long wait) {
		if (fSearch == null) {
			try {
				wait(wait);
			} catch (InterruptedException e) {
				shutdown();
			}
		}
		if (fSearch != null) {
			AutoRefreshSearch search = fSearch;
			// Cleared so each queued search runs only once.
			fSearch = null;
			return search;
		}
		
		// With nothing queued after the delay, a default search runs, so a search starts at least
		// once per delay.
		return AutoRefreshSearch.createDefaultSearch();
	}
}
