/*
 * Concrete, stateless subclass of FileHelperPlatformService whose no-argument constructor does
 * nothing.
 */
package com.brisatia.io;

/** Android implementation of FileHelperPlatformService, created by the application at start. */
public final class FileHelperPlatformServiceImpl extends FileHelperPlatformService {
    public FileHelperPlatformServiceImpl() {
    }
}
