/*
 * Builds a ReaderViewStateData with empty gesture and visible-page lists, null for every reference
 * argument, and fixed boolean flags; each flag's meaning comes from its position in the
 * ReaderViewStateData constructor.
 */
package reader;

import com.telnetro.readingsystem.base.ReaderViewStateData;
import com.telnetro.readingsystem.base.VisiblePageData;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Helper for building a view state.
 */
public final class ViewStateFactory {
    public static final ReaderViewStateData emptyViewState() {
        List allowedGestureTypes = CollectionsKt.emptyList();
        List<VisiblePageData> visiblePages = CollectionsKt.emptyList();
        return new ReaderViewStateData(null, null, null, allowedGestureTypes, false, false, false, false, false, false, true,
                false, false, null, null, true, true, null, false, visiblePages, null);
    }
}
