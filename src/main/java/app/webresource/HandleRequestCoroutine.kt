/*
 * Answers one incoming request from the web side. The message type selects either the
 * random-access handler or the reader publication channel, and the result goes back through
 * dispatchEnvelope as a success envelope carrying the same requestId. Any exception, including the
 * one thrown for unsupported message types, is turned into an error envelope for that id instead
 * of propagating.
 */
package app.webresource

import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.readingsystem.exception.RequestHandleFailureException

internal suspend fun NativeBridgeSession.handleRequestCoroutine(
    request: NativeBridgeMessage,
    requestId: Int,
) {
    try {
        val response = when (request) {
            is RandomAccessDataSourceIncomingRequest -> {
                randomAccessHandler.handleRequest(request)
            }

            is ReaderPublicationIncomingRequest -> {
                readerPublicationChannel.decryptResource(request)
            }

            else -> {
                throw RequestHandleFailureException()
            }
        }

        dispatchEnvelope(
            NativeBridgeEnvelope(
                requestId,
                NativeEnvelopeType.RESPONSE_SUCCESS,
                response,
                null
            )
        )
    } catch (e: Exception) {
        // The error code is the fixed string "undefined", and an exception without a message
        // yields empty text.
        val errorResponse = NativeBridgeErrorResponse(
            "undefined",
            e.message ?: ""
        )

        dispatchEnvelope(
            NativeBridgeEnvelope(
                requestId,
                NativeEnvelopeType.RESPONSE_ERROR,
                errorResponse,
                null
            )
        )
    }
}
