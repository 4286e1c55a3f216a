/*
 * Callbacks a scanner uses to record additions named under their parent, plus deletions, changes
 * and transforms.
 */
package com.example.autorefresh;

import org.eclipse.core.resources.IResource;

public interface ISearchCollector {
    void recordAddition(IResource parent, String addition);
    void recordDeletion(IResource deletion);
    void recordChange(IResource change);
    void recordTransform(IResource transform);
}
