package com.example.autorefresh.internal;

import static org.junit.Assert.assertFalse;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine's rules that the search manager and the plug-in rest on when they hand it searches.
 */
public class SearchEngineTest {

	@Rule
	public TemporaryFolder fTemp= new TemporaryFolder();

	@Test
	public void shutdownBeforeFirstSearchAndSearchAfterRunHasEnded() {
		ResourcesPlugin.openWorkspace(fTemp.getRoot());
		AutoRefreshSearch search= new AutoRefreshSearch(null);
		new SearchEngine(search).shutdown();

		// An engine whose run has ended takes no search, so its caller queues it elsewhere.
		SearchEngine engine= new SearchEngine(null);
		engine.run();
		assertFalse(engine.search(search));
	}
}
