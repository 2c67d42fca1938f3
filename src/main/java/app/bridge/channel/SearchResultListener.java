package app.bridge.channel;

import com.telnetro.readingsystem.base.SearchResultItem;

import java.util.List;

public interface SearchResultListener {
    /**
     * Removes an agent's annotations for one reader document. Replacement and removal share
     * publicationId and readerDocumentIndex.
     */
    void onAgentRemoveAnnotations(int agentId, int publicationId, int readerDocumentIndex);
    void onAgentReplaceAnnotations(int agentId, int publicationId, int readerDocumentIndex, List<SearchResultItem> results);
}
