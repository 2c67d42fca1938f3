/*
 * Supplies a fixed table from file extensions to MIME type strings through one static map. The
 * class keeps no instance state, so the shared instance is only a static handle.
 */
package app.webresource;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MimeTypes {

    /**
     * Single shared object; all real use goes through the static map below.
     */
    public static final MimeTypes instance = new MimeTypes();

    /**
     * Keys are lowercase extensions without a leading dot, and Map.get is case-sensitive, so "PNG"
     * or ".png" gives null. Several extensions share a type: mpg and mpeg both give video/mpeg.
     */
    public static final Map<String, String> mimeTypeByExtension = MapsKt.mapOf(
            TuplesKt.to("aac", "audio/aac"),
            TuplesKt.to("css", "text/css"),
            TuplesKt.to("gif", "image/gif"),
            TuplesKt.to("html", "text/html"),
            TuplesKt.to("jpg", "image/jpeg"),
            TuplesKt.to("js", "text/javascript"),
            TuplesKt.to("json", "application/json"),
            TuplesKt.to("mp3", "audio/mpeg"),
            TuplesKt.to("mp4", "video/mp4"),
            TuplesKt.to("mpg", "video/mpeg"),
            TuplesKt.to("mpeg", "video/mpeg"),
            TuplesKt.to("m4a", "audio/mp4"),
            TuplesKt.to("m4v", "video/mp4"),
            TuplesKt.to("ogg", "audio/ogg"),
            TuplesKt.to("otf", "font/opentype"),
            TuplesKt.to("png", "image/png"),
            TuplesKt.to("ttc", "font/truetype"),
            TuplesKt.to("ttf", "font/truetype"),
            TuplesKt.to("txt", "text/plain"),
            TuplesKt.to("svg", "image/svg+xml"),
            TuplesKt.to("wav", "audio/wav"),
            TuplesKt.to("webm", "video/webm"),
            TuplesKt.to("woff", "font/woff"),
            TuplesKt.to("woff2", "font/woff2"),
            TuplesKt.to("xhtml", "application/xhtml+xml"),
            TuplesKt.to("xml", "text/xml")
    );
}
