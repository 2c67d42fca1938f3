package com.telnetro.readingsystem.base

import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * Configuration to be used when providing data for a publication using a resource provider.
 *
 * @property resourceProvider The resource provider that provides access to the data making up the publication.
 * @property readingSessionOptions The reading session options to use.
 * @property readerPublicationOptions The initial publication options.
 * @property hashSignature The hash signature of the publication.
 * @property encryptionMethods Information about the encryption methods used to encrypt resources in the publication, if any.
 */
public class EpubResourceProviderLoadConfig(
  public val resourceProvider: ResourceProvider,
  public val readingSessionOptions: ReadingSessionOptions,
  public val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
  public val hashSignature: String,
  public val encryptionMethods: List<EncryptionMethod> = emptyList(),
)
