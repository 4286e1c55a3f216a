/*
 * Runs the plugin that finds differences between workspace resources and the file system and
 * refreshes them. A caller builds a search with createSearch and passes it to search(). If
 * auto-searching is on, it goes to a SearchManager thread; if not, it goes to a SearchEngine
 * thread. The engine scans each resource with the scanner from getScanner and then calls
 * searchComplete. That queues non-empty results in fSearches, refreshes them at once when
 * auto-refreshing, and notifies listeners. startup loads settings before choosing the run level,
 * and shutdown saves them before stopping both threads.
 */
package com.example.autorefresh;

import com.example.autorefresh.internal.AutoRefreshSearch;
import com.example.autorefresh.internal.DefaultScanner;
import com.example.autorefresh.internal.PathComparator;
import com.example.autorefresh.internal.Refresher;
import com.example.autorefresh.internal.SearchEngine;
import com.example.autorefresh.internal.SearchManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;

public class AutoRefreshPlugin extends Plugin {

	/**
	 * Set by the constructor, so getDefault returns the most recently constructed instance.
	 */
	private static AutoRefreshPlugin fDefault;

	private SearchManager fSearchManager;
	private SearchEngine fSearchEngine;
	/**
	 * Completed, non-empty searches waiting to be refreshed. refresh swaps in a new list under the
	 * instance lock.
	 */
	private List fSearches;
	/**
	 * Root path to scanner, ordered by PathComparator. That order decides which registered root
	 * wins when several are prefixes of one location.
	 */
	private SortedMap fScanners;
	private IScanner fDefaultScanner;
	/**
	 * A CopyOnWriteArraySet iterates over a snapshot, so listeners can be added or removed while
	 * fireSearchComplete runs on an engine thread.
	 */
	private Set fSearchListeners;
	
	private boolean fIsAutoSearching;
	private boolean fIsAutoRefreshing;
	/**
	 * Milliseconds, kept positive by setSearchDelay, and saved with and restored from the property
	 * file.
	 */
	private long fSearchDelay;
	
	private static final String PROP_AUTO_SEARCH = "auto.search";
	private static final String PROP_AUTO_REFRESH = "auto.refresh";
	private static final String PROP_SEARCH_DELAY = "search.delay";

	/**
	 * Sets built-in defaults, which loadProperties may replace during startup.
	 */
	public AutoRefreshPlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		fDefault= this;
		fSearchListeners = new CopyOnWriteArraySet();
		fSearches = new ArrayList(5);
		fScanners = new TreeMap(new PathComparator());
		fDefaultScanner= new DefaultScanner();
		fIsAutoRefreshing= true;
		fIsAutoSearching= true;
		fSearchDelay= DEFAULT_SEARCH_DELAY;
	}

	public static AutoRefreshPlugin getDefault() {
		return fDefault;
	}
	
	/**
	 * fIsAutoSearching starts true, so loading a stored true triggers no change in
	 * setAutoSearching; the explicit changeRunLevel call is what starts the manager thread in that
	 * case.
	 */
	public void startup() throws CoreException {
		loadProperties();
		changeRunLevel();
	}
	
	/**
	 * Saves settings first, so the stored values reflect the state before the threads are stopped.
	 */
	public void shutdown() throws CoreException {
		saveProperties();
		stopAutoSearch();
		if (fSearchEngine != null) {
			fSearchEngine.shutdown();
			fSearchEngine= null;		
		}
	}
	
	public void registerScanner(IPath path, IScanner scanner) {
		if (path == null || scanner == null) {
			return;
		}
		
		fScanners.put(path, scanner);
	}
	
	public void unregisterScanner(IPath path) {
		if (path == null) {
			return;
		}
		
		fScanners.remove(path);
	}
	
	/**
	 * Returns null for a null resource. Otherwise it walks the roots in comparator order and
	 * returns the scanner of the first root that is a prefix of the resource's location, or the
	 * default scanner if none matches.
	 */
	public IScanner getScanner(IResource resource) {
		if (resource == null) {
			return null;
		}
		IPath path= resource.getLocation();
		Iterator i= fScanners.keySet().iterator();
		IPath root;
		while (i.hasNext()) {
			root= (IPath)i.next();
			if (root.isPrefixOf(path)) {
				return (IScanner)fScanners.get(root);
			}
		}
		return fDefaultScanner;
	}
	
	public void addSearchListener(ISearchListener listener) {
		if (listener == null) {
			return;
		}
		fSearchListeners.add(listener);
	}
	
	public void removeSearchListener(ISearchListener listener) {
		if (listener == null) {
			return;
		}
		fSearchListeners.remove(listener);
	}
	
	public ISearch createSearch(IResource[] resources) {
		return new AutoRefreshSearch(resources);
	}
	
	/**
	 * Ignores anything that is not an AutoRefreshSearch. Without auto-searching it reuses the
	 * current engine, or starts a new engine thread when there is none or the engine's search()
	 * returns false.
	 */
	public void search(ISearch search) {
		if (search == null || !(search instanceof AutoRefreshSearch)) {
			return;
		}
		AutoRefreshSearch s= (AutoRefreshSearch)search;
		if (isAutoSearching()) {
			fSearchManager.search(s);		
		} else {
			if (fSearchEngine == null || !fSearchEngine.search(s)) {
				fSearchEngine= new SearchEngine(s);
				Thread t= new Thread(fSearchEngine, "Search engine");
				t.start();
			}
		}
	}
	
	/**
	 * Swaps the queue under the lock, so searchComplete can keep adding to a new list while
	 * Refresher works on the old one without holding the lock; monitor may be null.
	 */
	public void refresh(IProgressMonitor monitor) {
		if (fSearches.isEmpty()) {
			return;
		}
		List searches;
		synchronized (this) {
			searches= fSearches;
			fSearches= new ArrayList(5);
		}
		new Refresher().refresh(monitor, searches);
	}
	
	/**
	 * True while at least one completed, non-empty search waits in the queue.
	 */
	public boolean hasSearchesToRefresh() {
		if (fSearches.isEmpty()) {
			return false;
		}
		return true;
	}

	public boolean isAutoSearching() {
		return fIsAutoSearching;
	}
	
	/**
	 * Only an actual change reaches changeRunLevel, which starts or stops the manager thread.
	 */
	public void setAutoSearching(boolean searching) {
		if (fIsAutoSearching != searching) {
			fIsAutoSearching= searching;				
			changeRunLevel();
		}
	}

	public boolean isAutoRefreshing() {
		return fIsAutoRefreshing;
	}
	
	public void setAutoRefreshing(boolean refreshing) {
		if (fIsAutoRefreshing != refreshing) {
			fIsAutoRefreshing= refreshing;
			changeRunLevel();
		}
	}

	public long getSearchDelay() {
		return fSearchDelay;
	}
	
	/**
	 * A non-positive delay falls back to the default: for example 0 or -5 becomes 60000.
	 */
	public void setSearchDelay(long delay) {
		if (delay <= 0) {
			delay= DEFAULT_SEARCH_DELAY;
		}
		if (fSearchDelay != delay) {
			fSearchDelay= delay;			
		}
	}
	
	/**
	 * Runs on the engine's thread. An empty or canceled search is not queued, but listeners still
	 * hear of it. With auto-refresh on, the refresh runs on this same thread before listeners are
	 * told.
	 */
	public void searchComplete(AutoRefreshSearch search) {
		if (!search.isEmpty()) {
			synchronized (this) {
				fSearches.add(search);
			}
			if (isAutoRefreshing()) {
				refresh(null);
			}
		}
		fireSearchComplete(search);
	}
	
	private void fireSearchComplete(ISearch search) {
		if (fSearchListeners.isEmpty()) {
			return;
		}
		Iterator i= fSearchListeners.iterator();
		while(i.hasNext()) {
			((ISearchListener)i.next()).searchComplete(search);
		}
	}
	
	private void changeRunLevel() {
		if (isAutoSearching()) {
			startAutoSearch();
		} else {
			stopAutoSearch();
		}
	}
	
	/**
	 * The null check prevents a second manager thread while one exists.
	 */
	private void startAutoSearch() {
		if (isAutoSearching() && fSearchManager == null) {
			fSearchManager= new SearchManager();
			Thread t= new Thread(fSearchManager, "Search Manager");
			t.start();
		}
	}
	
	/**
	 * Shuts the manager down and drops it, so a later startAutoSearch creates a fresh one.
	 */
	private void stopAutoSearch() {
		if (fSearchManager != null) {
			fSearchManager.shutdown();
			fSearchManager= null;
		}
	}
	
	/**
	 * A missing or unreadable file leaves the properties empty, so every setting takes its
	 * default. Auto-refresh is applied first, then auto-search (which may start or stop the
	 * manager), then the delay.
	 */
	private void loadProperties() {
		File file= getPropertyFile();
		Properties properties= new Properties();
		if (file.exists()) {
			InputStream in= null;
			try {
				in= new FileInputStream(file);
				properties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		setAutoRefreshing(getBoolean(properties, PROP_AUTO_REFRESH, true));
		setAutoSearching(getBoolean(properties, PROP_AUTO_SEARCH, true));
		setSearchDelay(getLong(properties, PROP_SEARCH_DELAY, DEFAULT_SEARCH_DELAY));
	}
	
	/**
	 * Each setting is stored as text; write errors are printed, not thrown.
	 */
	private void saveProperties() {
		Properties properties= new Properties();
		properties.put(PROP_AUTO_REFRESH, Boolean.toString(isAutoRefreshing()));
		properties.put(PROP_AUTO_SEARCH, Boolean.toString(isAutoSearching()));
		properties.put(PROP_SEARCH_DELAY, Long.toString(getSearchDelay()));
		OutputStream out= null;
		try {
			out= new FileOutputStream(getPropertyFile());
			properties.store(out, "Auto Refresh Plugin Properties");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * new Boolean(p) is true only for "true" in any case, so any other non-empty text gives false,
	 * while missing or empty text gives the default.
	 */
	private boolean getBoolean(Properties properties, String key, boolean defaultValue) {
		if (properties != null) {
			String p= properties.getProperty(key);
			if (p != null && p.length() > 0) {
				return new Boolean(p).booleanValue();
			}
		}
		return defaultValue;
	}
	
	/**
	 * Text that is not a number makes Long.parseLong throw NumberFormatException, which is not
	 * caught here or in loadProperties.
	 */
	private long getLong(Properties properties, String key, long defaultValue) {
		if (properties != null) {
			String p= properties.getProperty(key);
			if (p != null && p.length() > 0) {
				 return Long.parseLong(p);
			}
		}
		return defaultValue;
	}
	
	/**
	 * The file named PROPERTY_FILE inside the plugin's state location.
	 */
	private File getPropertyFile() {
		IPath propertiesPath= getDefault().getStateLocation().append(PROPERTY_FILE);
		return propertiesPath.toFile();	
	}
	
	/**
	 * 60 * 1000 = 60000 ms, used when no delay is stored or a non-positive one is given.
	 */
	public static final long DEFAULT_SEARCH_DELAY= 60 * 1000; // 60 seconds
	public final String PROPERTY_FILE= "prop.ini";
}
