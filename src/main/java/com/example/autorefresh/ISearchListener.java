/*
 * Callback the plugin invokes after every finished search.
 */
package com.example.autorefresh;

public interface ISearchListener {
    public void searchComplete(ISearch search);
}
