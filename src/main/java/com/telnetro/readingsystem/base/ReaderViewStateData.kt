/*
 * Converts a snapshot of a reader view's state to and from JSON, using Jackson's streaming
 * generator for output and its tree model for input. serialize writes the 21 properties as
 * field/value pairs in a fixed order into an object the caller has already opened. parse reads the
 * same keys back from an ObjectNode and builds the data class. Null properties are written as
 * explicit JSON nulls rather than left out, and parse requires every key to be present. Nested
 * data types are wrapped in braces here, while gesture types, navigation actions and page
 * progression direction each write their own complete value.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A serializable data representation of the current state of a reader view.
 * @param activeGestureType The type of the gesture currently active in the view, or null.
 * @param activeNavigationAction The navigation action currently in progress, or null.
 * @param activeTransform Information about the active transform, or null.
 * @param allowedGestureTypes The gesture types allowed by the view.
 * @param atEnd true if the view is positioned at the end, false otherwise.
 * @param atStart true if the view is positioned at the start, false otherwise.
 * @param canPerformGoTo true if performing a GOTO navigation is allowed at this position in the
 * view, or false otherwise.
 * @param canPerformNext true if performing a Next navigation is allowed at this position in
 * the view, or false otherwise.
 * @param canPerformPrevious true if performing a Previous navigation is allowed at this position in the
 * view, or false otherwise.
 * @param canTransform true if content transformations are currently allowed, otherwise false.
 * @param contentSelectionEnabled true if content selection is enabled.
 * @param destroyed true if the view has been destroyed.
 * @param offscreenContentRendering true if offscreen content rendering is enabled.
 * @param pageProgressionDirection The page progression direction of the view, or null.
 * @param readingPosition The current reading position in the published content, or null.
 * @param responsiveRendererSelectionEnabled true if responsive renderer selection is enabled.
 * @param scriptedContentDocumentEventHandlersEnabled true if event handlers in scripted content
 * documents are enabled.
 * @param scrollState information about the current scroll state in the view, or null.
 * @param visibleContentRendering true if visible content rendering is enabled.
 * @param visiblePages information about the pages visible in the view.
 * @param visibleRange the currently visible content in the view, or null.
 */
data class ReaderViewStateData(
  val activeGestureType: ReaderViewGestureType?,
  val activeNavigationAction: NavigationAction?,
  val activeTransform: TransformData?,
  val allowedGestureTypes: List<ReaderViewGestureType>,
  val atEnd: Boolean,
  val atStart: Boolean,
  val canPerformGoTo: Boolean,
  val canPerformNext: Boolean,
  val canPerformPrevious: Boolean,
  val canTransform: Boolean,
  val contentSelectionEnabled: Boolean,
  val destroyed: Boolean,
  val offscreenContentRendering: Boolean,
  val pageProgressionDirection: ReaderViewPageProgressionDirection?,
  val readingPosition: SimpleLocatorData?,
  val responsiveRendererSelectionEnabled: Boolean,
  val scriptedContentDocumentEventHandlersEnabled: Boolean,
  val scrollState: ReaderViewScrollStateData?,
  val visibleContentRendering: Boolean,
  val visiblePages: List<VisiblePageData>,
  val visibleRange: SimpleLocatorData?
) {
  /**
   * Emits fields only, with no enclosing braces, so the caller must call writeStartObject before
   * this and writeEndObject after; Jackson rejects a field name written outside an object context.
   * The nested data types follow the same convention, which is why this method opens and closes an
   * object around each of them.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // The smart cast to non-null works because the property is a val of this class. No object
    // wrapper is written here, so ReaderViewGestureType.serialize must write one complete JSON
    // value after the field name.
    if (activeGestureType != null) {
      generator.writeFieldName("activeGestureType")
      activeGestureType.serialize(generator)
    } else {
      // writeNullField writes the key together with a null value, so the key stays present. parse
      // depends on this, because it throws when a key is absent but accepts an explicit null.
      generator.writeNullField("activeGestureType")
    }

    if (activeNavigationAction != null) {
      generator.writeFieldName("activeNavigationAction")
      activeNavigationAction.serialize(generator)
    } else {
      generator.writeNullField("activeNavigationAction")
    }

    // TransformData.serialize writes fields only, so the braces are opened and closed here;
    // dropping either call would leave the generator in an unbalanced context.
    if (activeTransform != null) {
      generator.writeFieldName("activeTransform")
      generator.writeStartObject()
      activeTransform.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("activeTransform")
    }

    // An empty list is written as [], never as null, and each gesture type writes its own array
    // element.
    generator.writeFieldName("allowedGestureTypes")
    generator.writeStartArray()
    for (item in allowedGestureTypes) {
      item.serialize(generator)
    }
    generator.writeEndArray()

    // Boolean properties are written as JSON true/false literals, which parse reads back with
    // asBoolean.
    generator.writeFieldName("atEnd")
    generator.writeBoolean(atEnd)

    generator.writeFieldName("atStart")
    generator.writeBoolean(atStart)

    generator.writeFieldName("canPerformGoTo")
    generator.writeBoolean(canPerformGoTo)

    generator.writeFieldName("canPerformNext")
    generator.writeBoolean(canPerformNext)

    generator.writeFieldName("canPerformPrevious")
    generator.writeBoolean(canPerformPrevious)

    generator.writeFieldName("canTransform")
    generator.writeBoolean(canTransform)

    generator.writeFieldName("contentSelectionEnabled")
    generator.writeBoolean(contentSelectionEnabled)

    generator.writeFieldName("destroyed")
    generator.writeBoolean(destroyed)

    generator.writeFieldName("offscreenContentRendering")
    generator.writeBoolean(offscreenContentRendering)

    // Handled like activeGestureType: the enum-like value writes itself, with no wrapping object.
    if (pageProgressionDirection != null) {
      generator.writeFieldName("pageProgressionDirection")
      pageProgressionDirection.serialize(generator)
    } else {
      generator.writeNullField("pageProgressionDirection")
    }

    // readingPosition and visibleRange share the SimpleLocatorData type and the same
    // wrap-in-braces handling.
    if (readingPosition != null) {
      generator.writeFieldName("readingPosition")
      generator.writeStartObject()
      readingPosition.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("readingPosition")
    }

    generator.writeFieldName("responsiveRendererSelectionEnabled")
    generator.writeBoolean(responsiveRendererSelectionEnabled)

    generator.writeFieldName("scriptedContentDocumentEventHandlersEnabled")
    generator.writeBoolean(scriptedContentDocumentEventHandlersEnabled)

    // The scroll state writes fields only, so braces are added around it here.
    if (scrollState != null) {
      generator.writeFieldName("scrollState")
      generator.writeStartObject()
      scrollState.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("scrollState")
    }

    generator.writeFieldName("visibleContentRendering")
    generator.writeBoolean(visibleContentRendering)

    // Each page is written as its own object inside the array, so an empty list produces [].
    generator.writeFieldName("visiblePages")
    generator.writeStartArray()
    for (item in visiblePages) {
      generator.writeStartObject()
      item.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()

    // This is the last field written; the method leaves the surrounding object open for the caller
    // to close.
    if (visibleRange != null) {
      generator.writeFieldName("visibleRange")
      generator.writeStartObject()
      visibleRange.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("visibleRange")
    }
  }

  /**
   * Holds the factory that is the inverse of serialize and reads the keys serialize writes.
   */
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ReaderViewStateData {
      // These are declared without values so that each run block assigns its val exactly once;
      // Kotlin's definite-assignment check then guarantees all 21 are set before the constructor
      // call.
      val activeGestureType: ReaderViewGestureType?
      val activeNavigationAction: NavigationAction?
      val activeTransform: TransformData?
      val allowedGestureTypes: List<ReaderViewGestureType>
      val atEnd: Boolean
      val atStart: Boolean
      val canPerformGoTo: Boolean
      val canPerformNext: Boolean
      val canPerformPrevious: Boolean
      val canTransform: Boolean
      val contentSelectionEnabled: Boolean
      val destroyed: Boolean
      val offscreenContentRendering: Boolean
      val pageProgressionDirection: ReaderViewPageProgressionDirection?
      val readingPosition: SimpleLocatorData?
      val responsiveRendererSelectionEnabled: Boolean
      val scriptedContentDocumentEventHandlersEnabled: Boolean
      val scrollState: ReaderViewScrollStateData?
      val visibleContentRendering: Boolean
      val visiblePages: List<VisiblePageData>
      val visibleRange: SimpleLocatorData?

      run {
        // node.get returns null only when the key is absent, which triggers the throw. A present
        // JSON null comes back as a NullNode, which the isNull check below handles instead. For
        // example, {"activeGestureType": null} gives null, while leaving the key out fails.
        val field = node.get("activeGestureType") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeGestureType'")

        activeGestureType = if (field.isNull) {
          null
        } else {
          // Any non-null node, including a text node, is passed on; ReaderViewGestureType.parse
          // decides what it accepts.
          ReaderViewGestureType.parse(field)
        }
      }

      run {
        val field = node.get("activeNavigationAction") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeNavigationAction'")

        activeNavigationAction = if (field.isNull) {
          null
        } else {
          NavigationAction.parse(field)
        }
      }

      run {
        val field = node.get("activeTransform") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeTransform'")

        activeTransform = if (field.isNull) {
          // A value that is neither null nor an object, such as a string or number, fails here
          // with the offending node included in the message.
          null
        } else if (field !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: $field")
        } else {
          TransformData.parse(field)
        }
      }

      run {
        // JsonNode is Iterable, so map visits array elements. A null or scalar value iterates
        // nothing and yields an empty list, and an object value yields its field values.
        val field = node.get("allowedGestureTypes") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'allowedGestureTypes'")
        allowedGestureTypes = field.map {
          ReaderViewGestureType.parse(it)
        }
      }

      run {
        val field = node.get("atEnd") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atEnd'")

        // Jackson's asBoolean returns true for the literal true, for the text "true" and for a
        // non-zero number. It returns false for anything else, including null. For example,
        // "atEnd": 1 gives true and "atEnd": null gives false.
        atEnd = field.asBoolean()
      }

      run {
        val field = node.get("atStart") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atStart'")

        atStart = field.asBoolean()
      }

      run {
        val field = node.get("canPerformGoTo") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformGoTo'")

        // The same asBoolean conversion applies to every flag below, so none of them rejects a
        // non-boolean value.
        canPerformGoTo = field.asBoolean()
      }

      run {
        val field = node.get("canPerformNext") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformNext'")

        canPerformNext = field.asBoolean()
      }

      run {
        val field = node.get("canPerformPrevious") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformPrevious'")

        canPerformPrevious = field.asBoolean()
      }

      run {
        val field = node.get("canTransform") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canTransform'")

        canTransform = field.asBoolean()
      }

      run {
        val field = node.get("contentSelectionEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'contentSelectionEnabled'")

        contentSelectionEnabled = field.asBoolean()
      }

      run {
        val field = node.get("destroyed") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'destroyed'")

        // A present but null or non-boolean "destroyed" value reads as false, as with the other
        // flags.
        destroyed = field.asBoolean()
      }

      run {
        val field = node.get("offscreenContentRendering") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'offscreenContentRendering'")

        offscreenContentRendering = field.asBoolean()
      }

      run {
        val field = node.get("pageProgressionDirection") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'pageProgressionDirection'")

        // Uses the same nullable, self-parsing pattern as activeGestureType; no object check is
        // made here.
        pageProgressionDirection = if (field.isNull) {
          null
        } else {
          ReaderViewPageProgressionDirection.parse(field)
        }
      }

      run {
        val field = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'readingPosition'")

        // Same object check as activeTransform, with the error naming SimpleLocatorData.
        readingPosition = if (field.isNull) {
          null
        } else if (field !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $field")
        } else {
          SimpleLocatorData.parse(field)
        }
      }

      run {
        val field = node.get("responsiveRendererSelectionEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'responsiveRendererSelectionEnabled'")

        responsiveRendererSelectionEnabled = field.asBoolean()
      }

      run {
        val field = node.get("scriptedContentDocumentEventHandlersEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scriptedContentDocumentEventHandlersEnabled'")

        scriptedContentDocumentEventHandlersEnabled = field.asBoolean()
      }

      run {
        // scrollState is nullable and, when present, must be an object;
        // ReaderViewScrollStateData.parse reads the fields inside it.
        val field = node.get("scrollState") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scrollState'")

        scrollState = if (field.isNull) {
          null
        } else if (field !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing ReaderViewScrollStateData. Actual: $field")
        } else {
          ReaderViewScrollStateData.parse(field)
        }
      }

      run {
        val field = node.get("visibleContentRendering") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleContentRendering'")

        visibleContentRendering = field.asBoolean()
      }

      run {
        val field = node.get("visiblePages") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visiblePages'")
        // Every element must be an object. One bad element fails the whole parse, so [{...}, 3]
        // throws and reports 3. An empty array gives an empty list.
        visiblePages = field.map {
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing VisiblePageData. Actual: $it")
          } else {
            VisiblePageData.parse(it)
          }
        }
      }

      run {
        val field = node.get("visibleRange") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleRange'")

        // Parsed the same way as readingPosition, but from its own key, so the two locators can
        // differ or be independently null.
        visibleRange = if (field.isNull) {
          null
        } else if (field !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $field")
        } else {
          SimpleLocatorData.parse(field)
        }
      }

      // Named arguments match each local to its constructor parameter, so the order of the run
      // blocks above has no effect on the result.
      return ReaderViewStateData(
        activeGestureType = activeGestureType,
        activeNavigationAction = activeNavigationAction,
        activeTransform = activeTransform,
        allowedGestureTypes = allowedGestureTypes,
        atEnd = atEnd,
        atStart = atStart,
        canPerformGoTo = canPerformGoTo,
        canPerformNext = canPerformNext,
        canPerformPrevious = canPerformPrevious,
        canTransform = canTransform,
        contentSelectionEnabled = contentSelectionEnabled,
        destroyed = destroyed,
        offscreenContentRendering = offscreenContentRendering,
        pageProgressionDirection = pageProgressionDirection,
        readingPosition = readingPosition,
        responsiveRendererSelectionEnabled = responsiveRendererSelectionEnabled,
        scriptedContentDocumentEventHandlersEnabled = scriptedContentDocumentEventHandlersEnabled,
        scrollState = scrollState,
        visibleContentRendering = visibleContentRendering,
        visiblePages = visiblePages,
        visibleRange = visibleRange
      )
    }
  }
}
