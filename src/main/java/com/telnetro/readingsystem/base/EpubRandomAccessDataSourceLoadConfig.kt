package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * Configuration to be used when providing data for a publication using a random access data source.
 *
 * @property publicationDataSource The data source that the publication data can be accessed from.
 * @property readingSessionOptions The reading session options to use.
 * @property readerPublicationOptions The initial publication options.
 * @property encryptionMethods Information about the encryption methods used to encrypt resources in the publication, if any.
 * @property zipResourceProviderOptions Options to use when creating the zip Resource Provider that will be used to provide access to the publication resources.
 */
public class EpubRandomAccessDataSourceLoadConfig(
  public val publicationDataSource: RandomAccessDataSource,
  public val readingSessionOptions: ReadingSessionOptions,
  public val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
  public val encryptionMethods: List<EncryptionMethod> = emptyList(),
  public val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
)
