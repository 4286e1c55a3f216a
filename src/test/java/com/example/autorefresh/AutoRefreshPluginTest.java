/*
 * Drives AutoRefreshPlugin end to end on a temporary folder. Each test writes files and opens the
 * workspace on the folder, starts the plug-in through start(), changes the disk, and then checks
 * what the workspace knows through find(). searchAndWait blocks until a listener sees that exact
 * search reported, so the assertions after it see a finished search. Settings reach startup
 * through a prop.ini in the plug-in's state folder. After each test, the plug-in is shut down and
 * the thread named Search Manager is given up to five seconds to end.
 */
package com.example.autorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.autorefresh.internal.AutoRefreshSearch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job through the plug-in as the host starts it, on a workspace folder with projects p1 and p2.
 */
public class AutoRefreshPluginTest {

	@Rule
	public TemporaryFolder fTemp= new TemporaryFolder();
	private File fFolder;
	private AutoRefreshPlugin fPlugin;

	/**
	 * The files go on disk before openWorkspace because the workspace reads the folder once when
	 * it is opened; p2/t starts as a file so a test can turn it into a folder.
	 */
	@Before
	public void makeWorkspace() throws IOException {
		fFolder= fTemp.getRoot();
		write("p1/a.txt");
		write("p1/src/b.txt");
		write("p2/c.txt");
		write("p2/t");
		ResourcesPlugin.openWorkspace(fFolder);
	}

	@After
	public void shutDown() throws Exception {
		fPlugin.shutdown();
		Thread manager= managerThread();
		if (manager != null) {
			manager.join(5000);
		}
	}

	@Test
	public void startupReadsSettingsAndShutdownWritesThem() throws Exception {
		// start writes this text to prop.ini in the plug-in's state folder, and startup reads it.
		start("auto.search=false\nauto.refresh=false\nsearch.delay=500\n");
		assertFalse(fPlugin.isAutoSearching());
		assertFalse(fPlugin.isAutoRefreshing());
		assertEquals(500, fPlugin.getSearchDelay());
		fPlugin.setSearchDelay(700);
		// shutdown is expected to write the settings back, so the next plug-in, started with no
		// new text, reads 700 and auto-search off.
		fPlugin.shutdown();

		start(null);
		assertFalse(fPlugin.isAutoSearching());
		assertEquals(700, fPlugin.getSearchDelay());
		fPlugin.shutdown();

		// Missing or empty keys keep the defaults.
		start("auto.search=\nsearch.delay=\n");
		assertTrue(fPlugin.isAutoSearching());
		assertTrue(fPlugin.isAutoRefreshing());
		assertEquals(AutoRefreshPlugin.DEFAULT_SEARCH_DELAY, fPlugin.getSearchDelay());
		assertNotNull(managerThread());
	}

	@Test
	public void settingsChangeAtRunTime() throws Exception {
		start(null);
		Thread manager= managerThread();
		fPlugin.setAutoSearching(false);
		// Turning auto-search off is expected to end the manager thread, and join gives it five
		// seconds to do so.
		manager.join(5000);
		assertFalse(manager.isAlive());
		fPlugin.setAutoSearching(true);
		assertNotNull(managerThread());

		fPlugin.setSearchDelay(10);
		assertEquals(10, fPlugin.getSearchDelay());
		fPlugin.setSearchDelay(0);
		assertEquals(AutoRefreshPlugin.DEFAULT_SEARCH_DELAY, fPlugin.getSearchDelay());
	}

	@Test
	public void mostSpecificRegisteredScannerCoversResource() throws Exception {
		start(null);
		// Taken before any registration, so this is the scanner a resource gets when no registered
		// path covers it.
		IScanner defaultScanner= fPlugin.getScanner(find("p2"));
		List<IResource> scanned= new ArrayList<>();
		IScanner outer= (resource, collector, search) -> {};
		IScanner inner= (resource, collector, search) -> scanned.add(resource);
		fPlugin.registerScanner(find("p1/src").getLocation(), inner);
		fPlugin.registerScanner(find("p1").getLocation(), outer);
		// A null path and a null scanner are both expected to change nothing: p2/c.txt still gets
		// the default scanner below.
		fPlugin.registerScanner(null, outer);
		fPlugin.registerScanner(find("p2").getLocation(), null);

		// p1/src and p1 both hold b.txt, and the path with more segments wins.
		assertSame(inner, fPlugin.getScanner(find("p1/src/b.txt")));
		assertSame(outer, fPlugin.getScanner(find("p1/a.txt")));
		assertSame(defaultScanner, fPlugin.getScanner(find("p2/c.txt")));

		searchAndWait(new IResource[] {find("p1/src")});
		assertEquals(List.of(find("p1/src")), scanned);

		// Registering a path again replaces its scanner.
		IScanner other= (resource, collector, search) -> {};
		fPlugin.registerScanner(find("p1").getLocation(), other);
		// With p1/src unregistered, b.txt falls back to p1, whose scanner was just replaced.
		fPlugin.unregisterScanner(find("p1/src").getLocation());
		assertSame(other, fPlugin.getScanner(find("p1/src/b.txt")));
	}

	@Test
	public void searchOnDemandBringsWorkspaceInStep() throws Exception {
		start(null);
		write("p1/new.txt");
		write("p1/dir/x.txt");
		new File(fFolder, "p1/a.txt").delete();
		new File(fFolder, "p2/c.txt").setLastModified(1000000000000L);
		new File(fFolder, "p2/t").delete();
		write("p2/t/y.txt");

		// A null list of resources is expected to search the whole workspace, and an empty array
		// does the same below.
		searchAndWait(null);
		assertNotNull(find("p1/new.txt"));
		assertNotNull(find("p1/dir/x.txt"));
		assertNull(find("p1/a.txt"));
		assertEquals(1000000000000L, find("p2/c.txt").getLocalTimeStamp());
		assertNotNull(find("p2/t/y.txt"));

		// With auto-search off a one-off engine thread runs it.
		fPlugin.setAutoSearching(false);
		write("p2/more.txt");
		searchAndWait(new IResource[0]);
		assertNotNull(find("p2/more.txt"));
	}

	@Test
	public void automaticSearchRunsEverySearchDelay() throws Exception {
		CountDownLatch found= new CountDownLatch(1);
		// No search is asked for here, so only the timed search can find the file within the ten
		// seconds.
		start("search.delay=200\n");
		fPlugin.addSearchListener(search -> {
			if (find("p2/auto.txt") != null) {
				found.countDown();
			}
		});
		write("p2/auto.txt");
		assertTrue(found.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void refreshBringsQueuedSearchesInStep() throws Exception {
		start("auto.refresh=false\n");
		write("p1/new.txt");
		searchAndWait(null);
		// With auto-refresh off, the finished search is kept for refresh, and the workspace does
		// not yet hold the file.
		assertTrue(fPlugin.hasSearchesToRefresh());
		assertNull(find("p1/new.txt"));
		fPlugin.refresh(null);
		assertFalse(fPlugin.hasSearchesToRefresh());
		assertNotNull(find("p1/new.txt"));
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		// refresh is expected to leave auto-building as it found it: on here, and off in the
		// second half.
		assertTrue(workspace.isAutoBuilding());

		// Auto-building that was off stays off.
		IWorkspaceDescription description= workspace.getDescription();
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		write("p2/new.txt");
		searchAndWait(null);
		fPlugin.refresh(null);
		assertNotNull(find("p2/new.txt"));
		assertFalse(workspace.isAutoBuilding());
	}

	@Test
	public void listenersAreToldAfterEverySearchUntilRemoved() throws Exception {
		start(null);
		BlockingQueue<ISearch> told= new LinkedBlockingQueue<>();
		ISearchListener listener= told::add;
		fPlugin.addSearchListener(listener);
		ISearch empty= fPlugin.createSearch(null);
		fPlugin.search(empty);
		assertSame(empty, told.poll(10, TimeUnit.SECONDS));

		fPlugin.removeSearchListener(listener);
		searchAndWait(null);
		// This is checked once searchAndWait has seen its search finish, and the removed listener
		// must not have been told of it.
		assertTrue(told.isEmpty());
	}

	@Test
	public void canceledSearchIsNotRefreshed() throws Exception {
		start("auto.refresh=false\n");
		write("p1/new.txt");
		ISearch search= searchAndWait(null);
		// The search is canceled after it finished but before refresh, so it is expected to drop
		// its findings and refresh adds nothing.
		search.cancel();
		assertTrue(((AutoRefreshSearch)search).isEmpty());
		fPlugin.refresh(null);
		assertNull(find("p1/new.txt"));
	}

	private void start(String properties) throws Exception {
		if (properties != null) {
			// This is the same folder that Plugin.getStateLocation gives for the id returned by
			// the descriptor lambda.
			File file= new File(fFolder, ".metadata/.plugins/com.example.autorefresh/prop.ini");
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), properties);
		}
		fPlugin= new AutoRefreshPlugin(() -> "com.example.autorefresh");
		fPlugin.startup();
	}

	private ISearch searchAndWait(IResource[] resources) throws InterruptedException {
		ISearch search= fPlugin.createSearch(resources);
		CountDownLatch done= new CountDownLatch(1);
		ISearchListener listener= s -> {
			if (s == search) {
				done.countDown();
			}
		};
		// The listener is added before search is called, so a search that ends at once is still
		// seen; the check is by identity, so other searches do not count.
		fPlugin.addSearchListener(listener);
		fPlugin.search(search);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		fPlugin.removeSearchListener(listener);
		return search;
	}

	/**
	 * The resource as the workspace now knows it, or null.
	 */
	private IResource find(String path) {
		IResource resource= ResourcesPlugin.getWorkspace().getRoot();
		for (String name : path.split("/")) {
			// A middle segment that is a file, as in p1/a.txt/x, gives null; a missing segment
			// makes findMember return null, which ends the walk on the next turn.
			if (!(resource instanceof IContainer)) {
				return null;
			}
			resource= ((IContainer)resource).findMember(name);
		}
		return resource;
	}

	private void write(String path) throws IOException {
		File file= new File(fFolder, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), path);
	}

	private static Thread managerThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The manager is found by its thread name among all threads in the JVM, and the result
			// is null when none is alive.
			if (thread.getName().equals("Search Manager") && thread.isAlive()) {
				return thread;
			}
		}
		return null;
	}
}
