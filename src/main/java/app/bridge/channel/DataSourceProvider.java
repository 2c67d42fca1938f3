package app.bridge.channel;

import com.telnetro.core.io.RandomAccessDataSource;

/**
 * Resolves a data-source id to a RandomAccessDataSource.
 */
public interface DataSourceProvider {
    /**
     * Resolves the id the engine asks for; the caller decides how to treat missing ones.
     */
    RandomAccessDataSource getDataSource(int dataSourceId);
}
