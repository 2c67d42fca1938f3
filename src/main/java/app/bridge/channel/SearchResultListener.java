package app.bridge.channel;

import com.telnetro.readingsystem.base.SearchResultItem;

import java.util.List;

public interface SearchResultListener {
    /**
     * Signals the end of a query's batches. Results and completion share queryId and batchId.
     */
    void onSearchCompleted(int readerId, int queryId, int batchId);
    void onSearchResults(int readerId, int queryId, int batchId, List<SearchResultItem> results);
}
