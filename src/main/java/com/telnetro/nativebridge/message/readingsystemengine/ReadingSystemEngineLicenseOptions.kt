/*
 * Holds the license key and secret for the reading system engine and converts them to and from
 * JSON. parse reads both required properties from an object node. serialize writes them back as
 * two string fields into an object the caller has already opened.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReadingSystemEngineLicenseOptions(
	/** License API key for the reading system engine */
	val licenseApiKey: String,
	/** License API secret for the reading system engine */
	val licenseApiSecret: String
) {
	companion object {
		/**
		 * Throws IOException if either property is absent. A property holding JSON null still
		 * passes this check, since get returns a NullNode rather than null, and asText then turns
		 * it into text.
		 */
		fun parse(obj: ObjectNode): ReadingSystemEngineLicenseOptions {
			val licenseApiKey: String
			if (obj["licenseApiKey"] != null) {
				licenseApiKey = obj["licenseApiKey"].asText()
			} else {
				throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiKey'")
			}

			val licenseApiSecret: String
			if (obj["licenseApiSecret"] != null) {
				licenseApiSecret = obj["licenseApiSecret"].asText()
			} else {
				throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiSecret'")
			}


			return ReadingSystemEngineLicenseOptions(
				licenseApiKey = licenseApiKey,
				licenseApiSecret = licenseApiSecret
			)
		}
	}

	fun serialize(gen: JsonGenerator) {
		gen.writeFieldName("licenseApiKey")
		gen.writeString(licenseApiKey)
		gen.writeFieldName("licenseApiSecret")
		gen.writeString(licenseApiSecret)
	}
}
