/*
 * Defines the notifications sent out to the reading system engine, each a subclass of a sealed
 * hierarchy carrying a fixed type string handed to NativeBridgeMessage. Every subclass pairs a
 * companion parse with a serialize override. parse reads properties from an ObjectNode and throws
 * IOException when a required one is absent or a nested value is not an object. serialize first
 * calls super.serialize and then writes the subclass's own fields. Nested option objects are
 * parsed by their own parse methods, and when serialized they are wrapped in writeStartObject and
 * writeEndObject here, since their serialize writes fields only.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReadingSystemEngineOutgoingNotification(

    type: String

) : NativeBridgeMessage(
    type = type
) {
	
	/**
	 * Carries engine setup: license options, a touch-event flag and web client options, all three
	 * required when parsing.
	 */
	class Configuration(
		/** License options for the reading system engine */
		val licenseOptions: ReadingSystemEngineLicenseOptions,
		val useTouchEventsOnIos: Boolean,
		val webClientOptions: WebClientOptions
	): ReadingSystemEngineOutgoingNotification(
		type = "IReadingSystemEngineConfigurationNotification"
	) {
	
		companion object {
			fun parse(obj: ObjectNode): Configuration {
				val licenseOptions: ReadingSystemEngineLicenseOptions
				if (obj["licenseOptions"] != null) {
					val licenseOptionsObjectNode = obj["licenseOptions"]
					// A present value that is not an object, such as a string or JSON null, is
					// rejected instead of coerced.
					if (licenseOptionsObjectNode is ObjectNode) {
						licenseOptions = ReadingSystemEngineLicenseOptions.parse(licenseOptionsObjectNode)
					} else {
						throw IOException("JsonParser: Expected an object when parsing ReadingSystemEngineLicenseOptions. Actual: " + obj["licenseOptions"])
					}
				} else {
					throw IOException("JsonParser: Property missing when parsing Configuration: 'licenseOptions'")
				}
	
				val useTouchEventsOnIos: Boolean
				if (obj["useTouchEventsOnIos"] != null) {
					// asBoolean coerces non-boolean nodes rather than failing, so a value like the
					// number 0 or the text "false" becomes false.
					useTouchEventsOnIos = obj["useTouchEventsOnIos"].asBoolean()
				} else {
					throw IOException("JsonParser: Property missing when parsing Configuration: 'useTouchEventsOnIos'")
				}
	
				val webClientOptions: WebClientOptions
				if (obj["webClientOptions"] != null) {
					val webClientOptionsObjectNode = obj["webClientOptions"]
					if (webClientOptionsObjectNode is ObjectNode) {
						webClientOptions = WebClientOptions.parse(webClientOptionsObjectNode)
					} else {
						throw IOException("JsonParser: Expected an object when parsing WebClientOptions. Actual: " + obj["webClientOptions"])
					}
				} else {
					throw IOException("JsonParser: Property missing when parsing Configuration: 'webClientOptions'")
				}
	
	
				return Configuration(
					licenseOptions = licenseOptions,
					useTouchEventsOnIos = useTouchEventsOnIos,
					webClientOptions = webClientOptions
				)
			}
		}
	
		override fun serialize(gen: JsonGenerator) {
			super.serialize(gen)
			gen.writeFieldName("licenseOptions")
			// licenseOptions.serialize writes only the key and secret fields, so the enclosing
			// braces are opened and closed here to produce a nested object.
			gen.writeStartObject()
			licenseOptions.serialize(gen)
			gen.writeEndObject()
			gen.writeFieldName("useTouchEventsOnIos")
			gen.writeBoolean(useTouchEventsOnIos)
			gen.writeFieldName("webClientOptions")
			gen.writeStartObject()
			webClientOptions.serialize(gen)
			gen.writeEndObject()
		}
	}
	
	class CreateSyncMediaPlayer(
		val options: SyncMediaPlayerInitOptions? = null,
		val playerId: Int,
		val syncMediaTimelineId: Int
	): ReadingSystemEngineOutgoingNotification(
		type = "IReadingSystemEngineCreateSyncMediaPlayerNotification"
	) {
	
		companion object {
			fun parse(obj: ObjectNode): CreateSyncMediaPlayer {
				// options is the only optional property in this file. An absent value gives null,
				// but a present non-object value, including JSON null, throws.
				val options: SyncMediaPlayerInitOptions?
				if (obj["options"] != null) {
					val optionsObjectNode = obj["options"]
					if (optionsObjectNode is ObjectNode) {
						options = SyncMediaPlayerInitOptions.parse(optionsObjectNode)
					} else {
						throw IOException("JsonParser: Expected an object when parsing SyncMediaPlayerInitOptions. Actual: " + obj["options"])
					}
				} else {
					options = null
				}
	
				val playerId: Int
				if (obj["playerId"] != null) {
					// asInt converts numeric text as well as numbers, so "7" becomes 7, and it
					// yields 0 for values it cannot read as a number.
					playerId = obj["playerId"].asInt()
				} else {
					throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'playerId'")
				}
	
				val syncMediaTimelineId: Int
				if (obj["syncMediaTimelineId"] != null) {
					syncMediaTimelineId = obj["syncMediaTimelineId"].asInt()
				} else {
					throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'syncMediaTimelineId'")
				}
	
	
				return CreateSyncMediaPlayer(
					options = options,
					playerId = playerId,
					syncMediaTimelineId = syncMediaTimelineId
				)
			}
		}
	
		override fun serialize(gen: JsonGenerator) {
			super.serialize(gen)
			// A null options is left out entirely, which parse reads back as null, so parsing this
			// output gives the same values.
			if (options != null) {
				gen.writeFieldName("options")
				gen.writeStartObject()
				options.serialize(gen)
				gen.writeEndObject()
			}
			gen.writeFieldName("playerId")
			gen.writeNumber(playerId)
			gen.writeFieldName("syncMediaTimelineId")
			gen.writeNumber(syncMediaTimelineId)
		}
	}
	
	/**
	 * Identifies the player to remove only by playerId, which is required when parsing.
	 */
	class DestroySyncMediaPlayer(
		val playerId: Int
	): ReadingSystemEngineOutgoingNotification(
		type = "IReadingSystemEngineDestroySyncMediaPlayerNotification"
	) {
	
		companion object {
			fun parse(obj: ObjectNode): DestroySyncMediaPlayer {
				val playerId: Int
				if (obj["playerId"] != null) {
					playerId = obj["playerId"].asInt()
				} else {
					throw IOException("JsonParser: Property missing when parsing DestroySyncMediaPlayer: 'playerId'")
				}
	
	
				return DestroySyncMediaPlayer(
					playerId = playerId
				)
			}
		}
	
		override fun serialize(gen: JsonGenerator) {
			super.serialize(gen)
			gen.writeFieldName("playerId")
			gen.writeNumber(playerId)
		}
	}
	
	/**
	 * Names the publication to unload by its required integer publicationId.
	 */
	class UnloadPublication(
		val publicationId: Int
	): ReadingSystemEngineOutgoingNotification(
		type = "IReadingSystemEngineUnloadPublicationNotification"
	) {
	
		companion object {
			fun parse(obj: ObjectNode): UnloadPublication {
				val publicationId: Int
				if (obj["publicationId"] != null) {
					publicationId = obj["publicationId"].asInt()
				} else {
					throw IOException("JsonParser: Property missing when parsing UnloadPublication: 'publicationId'")
				}
	
	
				return UnloadPublication(
					publicationId = publicationId
				)
			}
		}
	
		override fun serialize(gen: JsonGenerator) {
			super.serialize(gen)
			gen.writeFieldName("publicationId")
			gen.writeNumber(publicationId)
		}
	}
	
	
    /**
     * The sealed base adds no fields of its own and only forwards to
     * NativeBridgeMessage.serialize, which each subclass reaches through its super call.
     */
    override fun serialize(gen: JsonGenerator) {
		super.serialize(gen)
        
    }
}
