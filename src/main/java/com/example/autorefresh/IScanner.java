/*
 * Contract for scanning one resource and recording its differences.
 */
package com.example.autorefresh;

import org.eclipse.core.resources.IResource;

public interface IScanner {
    /**
     * The search doubles as the collector when SearchEngine calls this.
     */
    void scan(IResource resource, ISearchCollector collector, ISearch search);
}
