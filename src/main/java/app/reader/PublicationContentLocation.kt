/*
 * Forwards location queries and transformations for one locator to ReaderPublicationBridge, always
 * passing the publication's handle along with that locator. Each operation comes in two forms: a
 * suspend overload returning TelnetroResult, and a callback variant that hands that overload and
 * both callbacks to launchWithResultCallbacks. This object is itself the CoroutineScope for those
 * launches. Operations that yield new locator data wrap it in a fresh PublicationContentLocation
 * that shares the same channel and publication, so derived locations can be queried the same way.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.TelnetroResult.Error
import com.telnetro.core.io.TelnetroResult.Success
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import app.bridge.channel.ReaderPublicationBridge
import zipresource.launchWithResultCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * `ContentLocation` implementation that answers location queries through the channel,
 * using the publication's handle together with this location's locator.
 */
internal class PublicationContentLocation(
	override val locator: SimpleLocatorData,
	val channel: ReaderPublicationBridge,
	val publication: ReaderPublicationImpl
) : ContentLocation, CoroutineScope {

	/**
	 * Built once at construction, so it captures the publicationHandle value read at that moment
	 * together with this location's fixed locator.
	 */
	val resolver = LocatorContentResolver(publication.publicationHandle, locator, channel)

	/**
	 * Returns the same resolver instance on every access rather than building a new one.
	 */
	override val contentResolver: ContentLocationContentResolver
		get() = resolver

	/**
	 * A new context value is returned on each access, and it holds no Job, so coroutines launched
	 * from this scope share no parent job.
	 */
	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main

	override fun collapseToEnd(
		onSuccess: (ContentLocation) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		// The lambda calls the suspend overload with no parameters.
		launchWithResultCallbacks({ collapseToEnd() }, onSuccess, onError)
	}

	/**
	 * Same pattern as collapseToEnd, but delegating to the suspend collapseToStart.
	 */
	override fun collapseToStart(
		onSuccess: (ContentLocation) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ collapseToStart() }, onSuccess, onError)
	}

	override fun contains(
		otherLocation: SimpleLocatorData,
		onSuccess: (Boolean) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		// The lambda calls the suspend overload with the extra argument; the callback variants
		// share this pattern and report the outcome through exactly the callback chosen by the
		// TelnetroResult.
		launchWithResultCallbacks({ contains(otherLocation) }, onSuccess, onError)
	}

	/**
	 * The lambda forwards endLocation to the suspend createRangeTo, whose new range location
	 * reaches onSuccess.
	 */
	override fun createRangeTo(
		endLocation: SimpleLocatorData,
		onSuccess: (ContentLocation) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ createRangeTo(endLocation) }, onSuccess, onError)
	}

	override fun equalsLocator(
		otherLocation: SimpleLocatorData,
		onSuccess: (Boolean) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ equalsLocator(otherLocation) }, onSuccess, onError)
	}

	/**
	 * The options object is passed through to the suspend overload unchanged.
	 */
	override fun fetchNavigationItemReferences(
		options: FetchNavigationItemReferencesOptions,
		onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ fetchNavigationItemReferences(options) }, onSuccess, onError)
	}

	/**
	 * The callback receives reader documents already mapped from spine indexes by the suspend
	 * overload below.
	 */
	override fun fetchReaderDocuments(onSuccess: (List<ReaderDocument>) -> Unit, onError: (TelnetroException) -> Unit) {
		launchWithResultCallbacks({ fetchReaderDocuments() }, onSuccess, onError)
	}

	override fun intersects(
		otherLocation: SimpleLocatorData,
		onSuccess: (Boolean) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ intersects(otherLocation) }, onSuccess, onError)
	}

	override fun isAfter(
		otherLocation: SimpleLocatorData,
		onSuccess: (Boolean) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ isAfter(otherLocation) }, onSuccess, onError)
	}

	override fun isBefore(
		otherLocation: SimpleLocatorData,
		onSuccess: (Boolean) -> Unit,
		onError: (TelnetroException) -> Unit,
	) {
		launchWithResultCallbacks({ isBefore(otherLocation) }, onSuccess, onError)
	}

	override suspend fun collapseToEnd(): TelnetroResult<out ContentLocation> {
		// Any Throwable from the channel, including cancellation, is caught and returned as an
		// Error result rather than rethrown, so callers only see failures through the
		// TelnetroResult.
		val data = try {
			channel.collapseLocationToEnd(publication.publicationHandle, locator)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(PublicationContentLocation(data, channel, publication))
	}

	/**
	 * Mirrors collapseToEnd. This location's locator is never modified; the collapsed point comes
	 * back as a separate object.
	 */
	override suspend fun collapseToStart(): TelnetroResult<out ContentLocation> {
		val data = try {
			channel.collapseLocationToStart(publication.publicationHandle, locator)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(PublicationContentLocation(data, channel, publication))
	}

	/**
	 * The channel's Boolean is returned as is, with this location's locator as the container and
	 * otherLocation as the candidate.
	 */
	override suspend fun contains(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> {
		val result = try {
			channel.locationContains(publication.publicationHandle, locator, otherLocation)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(result)
	}

	/**
	 * This location's locator is the start of the range and endLocation is its end. The bridge's
	 * returned data becomes a new location bound to the same channel and publication.
	 */
	override suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<out ContentLocation> {
		val data = try {
			channel.createLocationRange(publication.publicationHandle, locator, endLocation)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(PublicationContentLocation(data, channel, publication))
	}

	override suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> {
		val result = try {
			channel.locationEquals(publication.publicationHandle, locator, otherLocation)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(result)
	}

	/**
	 * The bridge receives this location's locator plus the caller's options and builds the result
	 * data itself; nothing is filtered or transformed here.
	 */
	override suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResultData> {
		val result = try {
			channel.fetchNavigationItemReferences(publication.publicationHandle, locator, options)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(result)
	}

	/**
	 * The bridge returns spine indexes, and each index is looked up in publication.spine in the
	 * order returned. For example, indexes [0, 2] yield spine[0] then spine[2]. The lookup happens
	 * after the try, so only failures from the channel call are turned into Error.
	 */
	override suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>> {
		return when (val readerDocuments = try {
			Success(channel.fetchReaderDocumentIndexes(publication.publicationHandle, locator))
		} catch (e: Throwable) {
			Error(e.toTelnetroException())
		}) {
			is Success -> Success(readerDocuments.data.map { publication.spine[it] })
			is Error -> Error(readerDocuments.exception)
		}
	}

	/**
	 * The argument order is fixed: this location's locator comes first, then otherLocation,
	 * matching the other comparison calls.
	 */
	override suspend fun intersects(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> {
		val result = try {
			channel.locationIntersects(publication.publicationHandle, locator, otherLocation)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(result)
	}

	/**
	 * The Boolean answers whether this location's locator comes after otherLocation, as decided by
	 * the channel.
	 */
	override suspend fun isAfter(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> {
		val result = try {
			channel.locationIsAfter(publication.publicationHandle, locator, otherLocation)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(result)
	}

	/**
	 * The Boolean answers whether this location's locator comes before otherLocation. This is a
	 * separate channel call, not the negation of isAfter.
	 */
	override suspend fun isBefore(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> {
		val result = try {
			channel.locationIsBefore(publication.publicationHandle, locator, otherLocation)
		} catch (e: Throwable) {
			return Error(e.toTelnetroException())
		}

		return Success(result)
	}
}
