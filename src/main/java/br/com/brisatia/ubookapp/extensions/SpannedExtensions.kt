/*
 * Converts an Android Spanned into a Compose AnnotatedString. It copies the plain text first, then
 * adds each recognised span back as a style over the same character range.
 */
package br.com.brisatia.ubookapp.extensions

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em

/**
 * Carries the spans of a parsed HTML text (bold, italic, underline, strike-through, colour,
 * relative size, links) into an AnnotatedString for a Compose Text. Links are underlined and keep
 * their address as a "URL" annotation. Other spans are dropped; the text itself is unchanged.
 */
fun Spanned.toComposableAnnotatedString(): AnnotatedString = buildAnnotatedString {
    // The labelled this is needed because inside buildAnnotatedString the plain this is the
    // builder, not the Spanned.
    val spanned = this@toComposableAnnotatedString
    // The text goes in first and the builder starts empty, so span offsets from the Spanned index
    // the builder's text directly. For example, a span from 4 to 9 styles the same five
    // characters.
    append(spanned.toString())

    // Asking for Any returns every span of every kind over the whole text. Overlapping spans each
    // add their own style, and Compose merges them.
    spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)
        when (span) {
            is StyleSpan -> when (span.style) {
                Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                Typeface.BOLD_ITALIC -> addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
            }
            is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            is StrikethroughSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
            is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
            is RelativeSizeSpan -> addStyle(SpanStyle(fontSize = span.sizeChange.em), start, end)
            is URLSpan -> {
                addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                // Code that reads the address back must ask for exactly this tag over the tapped
                // offset.
                addStringAnnotation("URL", span.url, start, end)
            }
        }
    }
}
