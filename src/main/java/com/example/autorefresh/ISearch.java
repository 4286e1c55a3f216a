/*
 * A cancellable search over a set of workspace resources.
 */
package com.example.autorefresh;

import org.eclipse.core.resources.IResource;

public interface ISearch {
    IResource[] getResources();
    void cancel();
    boolean isCanceled();
}
