/*
 * Holds how text search hits are widened and how many characters of context surround them, and
 * converts these settings to and from JSON with Jackson. parse fills each missing field with the
 * same defaults the constructor uses. serialize writes all three fields every time, into an object
 * that the caller has already opened.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class TextSearchResultOptions (
    val expandMode: TextSearchResultExpandMode = TextSearchResultExpandMode.EXPAND_TO_WORD_BOUNDARY,
    val numberOfCharactersAfter: Int = 40,
    val numberOfCharactersBefore: Int = 40,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TextSearchResultOptions {
            val expandModeNode = node.get("expandMode")
            // A missing field gives EXPAND_TO_WORD_BOUNDARY. A field that is present but not
            // recognised throws from TextSearchResultExpandMode.parse instead of falling back to
            // the default.
            val expandMode = if (expandModeNode == null) TextSearchResultExpandMode.EXPAND_TO_WORD_BOUNDARY else TextSearchResultExpandMode.parse(
                expandModeNode)

            val numberOfCharactersAfterNode = node.get("numberOfCharactersAfter")
            // Only absence gives 40. A present value that is not numeric, such as the text "abc",
            // becomes 0 through asInt.
            val numberOfCharactersAfter = if(numberOfCharactersAfterNode == null) 40 else numberOfCharactersAfterNode.asInt()

            val numberOfCharactersBeforeNode = node.get("numberOfCharactersBefore")
            val numberOfCharactersBefore = if(numberOfCharactersBeforeNode == null) 40 else numberOfCharactersBeforeNode.asInt()

            return TextSearchResultOptions(
                expandMode = expandMode,
                numberOfCharactersAfter = numberOfCharactersAfter,
                numberOfCharactersBefore = numberOfCharactersBefore,
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("expandMode")
        this.expandMode.serialize(generator)

        generator.writeFieldName("numberOfCharactersAfter")
        generator.writeNumber(this.numberOfCharactersAfter)

        generator.writeFieldName("numberOfCharactersBefore")
        generator.writeNumber(this.numberOfCharactersBefore)
    }
}
