// Part of the stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), which no
// registry serves: reads the page tree and the outline of a PDF file (plain and compressed object
// streams) so that PDFView can report its page count and table of contents. It renders nothing.
package com.github.barteksc.pdfviewer

import com.shockwave.pdfium.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.Inflater

internal class PdfStructure private constructor(private val text: String) {

    private class Ref(val num: Int)
    private class Name(val value: String)
    private class PdfString(val bytes: ByteArray)
    private class Stream(val dict: Map<String, Any?>, val data: String)

    private val objects = HashMap<Int, Any?>()

    var pageCount = 0
        private set
    var bookmarks: List<PdfDocument.Bookmark> = emptyList()
        private set

    private fun read() {
        val objStart = Regex("(\\d+)\\s+(\\d+)\\s+obj\\b")
        for (m in objStart.findAll(text)) {
            val num = m.groupValues[1].toInt()
            try {
                val parser = Parser(text, m.range.last + 1)
                var value = parser.value()
                if (value is Map<*, *>) {
                    parser.skipSpace()
                    if (text.startsWith("stream", parser.pos)) {
                        @Suppress("UNCHECKED_CAST")
                        value = Stream(value as Map<String, Any?>, streamData(parser.pos + 6))
                    }
                }
                objects[num] = value
            } catch (e: RuntimeException) {
                // A damaged object is left out; the rest of the file is still read.
            }
        }
        for (value in objects.values.toList()) {
            if (value is Stream && (value.dict["Type"] as? Name)?.value == "ObjStm") readObjectStream(value)
        }

        val catalog = objects.values.filterIsInstance<Map<*, *>>()
            .lastOrNull { (it["Type"] as? Name)?.value == "Catalog" }
        val pageRefs = ArrayList<Int>()
        val root = catalog?.let { resolve(it["Pages"]) as? Map<*, *> }
        if (root != null) {
            collectPages(root, pageRefs, HashSet())
            pageCount = (resolve(root["Count"]) as? Number)?.toInt() ?: pageRefs.size
        }
        if (pageCount == 0) {
            pageCount = objects.values.count {
                (it as? Map<*, *>)?.let { d -> (d["Type"] as? Name)?.value == "Page" } == true
            }
        }
        if (catalog != null) bookmarks = readOutline(catalog, pageRefs)
    }

    private fun streamData(afterKeyword: Int): String {
        var start = afterKeyword
        if (text.startsWith("\r\n", start)) start += 2 else if (start < text.length && (text[start] == '\n' || text[start] == '\r')) start++
        val end = text.indexOf("endstream", start)
        return if (end < 0) "" else text.substring(start, end)
    }

    private fun decode(stream: Stream): String {
        val filter = stream.dict["Filter"]
        val flate = (filter as? Name)?.value == "FlateDecode" ||
            (filter as? List<*>)?.any { (it as? Name)?.value == "FlateDecode" } == true
        if (!flate) return stream.data
        val inflater = Inflater()
        inflater.setInput(stream.data.toByteArray(Charsets.ISO_8859_1))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        try {
            while (!inflater.finished()) {
                val n = inflater.inflate(buffer)
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                out.write(buffer, 0, n)
            }
        } finally {
            inflater.end()
        }
        return String(out.toByteArray(), Charsets.ISO_8859_1)
    }

    private fun readObjectStream(stream: Stream) {
        val data = try { decode(stream) } catch (e: Exception) { return }
        val count = (stream.dict["N"] as? Number)?.toInt() ?: return
        val first = (stream.dict["First"] as? Number)?.toInt() ?: return
        val header = Parser(data, 0)
        for (i in 0 until count) {
            val num = (header.value() as? Number)?.toInt() ?: return
            val offset = (header.value() as? Number)?.toInt() ?: return
            if (objects.containsKey(num)) continue
            try {
                objects[num] = Parser(data, first + offset).value()
            } catch (e: RuntimeException) {
                // left out, as above
            }
        }
    }

    private fun resolve(value: Any?): Any? {
        var v = value
        var hops = 0
        while (v is Ref && hops++ < 32) v = objects[v.num]
        return if (v is Stream) v.dict else v
    }

    private fun collectPages(node: Map<*, *>, out: MutableList<Int>, seen: MutableSet<Any>) {
        val kids = resolve(node["Kids"]) as? List<*> ?: return
        for (kid in kids) {
            val ref = kid as? Ref ?: continue
            if (!seen.add(ref.num)) continue
            val dict = resolve(ref) as? Map<*, *> ?: continue
            if ((dict["Type"] as? Name)?.value == "Pages" || dict.containsKey("Kids")) {
                collectPages(dict, out, seen)
            } else {
                out.add(ref.num)
            }
        }
    }

    private fun readOutline(catalog: Map<*, *>, pageRefs: List<Int>): List<PdfDocument.Bookmark> {
        val outlines = resolve(catalog["Outlines"]) as? Map<*, *> ?: return emptyList()
        val namedDests = HashMap<String, Any?>()
        (resolve(catalog["Dests"]) as? Map<*, *>)?.forEach { (k, v) -> namedDests[k.toString()] = v }
        (resolve((resolve(catalog["Names"]) as? Map<*, *>)?.get("Dests")) as? Map<*, *>)
            ?.let { collectNameTree(it, namedDests, HashSet()) }

        val result = ArrayList<PdfDocument.Bookmark>()
        var item = outlines["First"]
        val seen = HashSet<Int>()
        // Only the outline's top level is walked, from First along Next, and an entry's own First
        // is never followed, so nested entries are left out, unlike Pdfium's table of contents,
        // whose bookmarks carry their children.
        while (item is Ref && seen.add(item.num)) {
            val dict = resolve(item) as? Map<*, *> ?: break
            val title = (resolve(dict["Title"]) as? PdfString)?.let { textOf(it) } ?: ""
            var dest = resolve(dict["Dest"])
            if (dest == null) {
                val action = resolve(dict["A"]) as? Map<*, *>
                if ((action?.get("S") as? Name)?.value == "GoTo") dest = resolve(action["D"])
            }
            when (dest) {
                is Name -> dest = resolve(namedDests[dest.value])
                is PdfString -> dest = resolve(namedDests[String(dest.bytes, Charsets.ISO_8859_1)])
            }
            if (dest is Map<*, *>) dest = resolve(dest["D"])
            val target = (dest as? List<*>)?.firstOrNull()
            val pageIdx = when (target) {
                is Ref -> pageRefs.indexOf(target.num)
                is Number -> target.toInt()
                else -> -1
            }
            result.add(PdfDocument.Bookmark(title, maxOf(pageIdx, 0).toLong()))
            item = dict["Next"]
        }
        return result
    }

    private fun collectNameTree(node: Map<*, *>, out: MutableMap<String, Any?>, seen: MutableSet<Map<*, *>>) {
        if (!seen.add(node)) return
        (resolve(node["Names"]) as? List<*>)?.chunked(2)?.forEach { pair ->
            val key = pair[0] as? PdfString ?: return@forEach
            out[String(key.bytes, Charsets.ISO_8859_1)] = pair.getOrNull(1)
        }
        (resolve(node["Kids"]) as? List<*>)?.forEach { kid ->
            (resolve(kid) as? Map<*, *>)?.let { collectNameTree(it, out, seen) }
        }
    }

    private fun textOf(s: PdfString): String {
        val b = s.bytes
        return if (b.size >= 2 && b[0] == 0xFE.toByte() && b[1] == 0xFF.toByte()) {
            String(b, 2, b.size - 2, Charsets.UTF_16BE)
        } else {
            String(b, Charsets.ISO_8859_1)
        }
    }

    /** Reads one PDF value (number, reference, name, string, array, dictionary, boolean, null). */
    private class Parser(val s: String, var pos: Int) {

        fun skipSpace() {
            while (pos < s.length) {
                val c = s[pos]
                if (c == '%') {
                    while (pos < s.length && s[pos] != '\n' && s[pos] != '\r') pos++
                } else if (c.isWhitespace() || c == '\u0000') {
                    pos++
                } else {
                    return
                }
            }
        }

        fun value(): Any? {
            skipSpace()
            if (pos >= s.length) throw IllegalStateException("end of data")
            val c = s[pos]
            return when {
                s.startsWith("<<", pos) -> dict()
                c == '<' -> hexString()
                c == '[' -> array()
                c == '(' -> literalString()
                c == '/' -> Name(token(pos + 1))
                c == '+' || c == '-' || c == '.' || c.isDigit() -> numberOrRef()
                else -> {
                    val word = token(pos)
                    when (word) {
                        "true" -> true
                        "false" -> false
                        "null" -> null
                        else -> throw IllegalStateException("unexpected '$word'")
                    }
                }
            }
        }

        private fun token(from: Int): String {
            var end = from
            while (end < s.length && !s[end].isWhitespace() && s[end] !in "/[]<>(){}%") end++
            val word = s.substring(from, end)
            pos = end
            return word
        }

        private fun numberOrRef(): Any {
            val first = token(pos)
            val number: Number = first.toIntOrNull() ?: first.toDouble()
            if (number is Int) {
                val save = pos
                val m = REF.matchAt(s, pos)
                if (m != null) {
                    pos = m.range.last + 1
                    return Ref(number)
                }
                pos = save
            }
            return number
        }

        private fun dict(): Map<String, Any?> {
            pos += 2
            val map = LinkedHashMap<String, Any?>()
            while (true) {
                skipSpace()
                if (s.startsWith(">>", pos)) {
                    pos += 2
                    return map
                }
                val key = value() as? Name ?: throw IllegalStateException("dictionary key")
                map[key.value] = value()
            }
        }

        private fun array(): List<Any?> {
            pos++
            val list = ArrayList<Any?>()
            while (true) {
                skipSpace()
                if (pos < s.length && s[pos] == ']') {
                    pos++
                    return list
                }
                list.add(value())
            }
        }

        private fun hexString(): PdfString {
            val end = s.indexOf('>', pos)
            val hex = s.substring(pos + 1, end).filter { !it.isWhitespace() }.let { if (it.length % 2 == 1) it + "0" else it }
            pos = end + 1
            return PdfString(ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() })
        }

        private fun literalString(): PdfString {
            pos++
            val out = ByteArrayOutputStream()
            var depth = 1
            while (pos < s.length) {
                val c = s[pos++]
                when (c) {
                    '(' -> { depth++; out.write(c.code) }
                    ')' -> { if (--depth == 0) break; out.write(c.code) }
                    '\\' -> {
                        val e = s[pos++]
                        when (e) {
                            'n' -> out.write('\n'.code)
                            'r' -> out.write('\r'.code)
                            't' -> out.write('\t'.code)
                            'b' -> out.write('\b'.code)
                            'f' -> out.write(12)
                            '\r' -> if (pos < s.length && s[pos] == '\n') pos++
                            '\n' -> {}
                            in '0'..'7' -> {
                                var v = e - '0'
                                var n = 1
                                while (n < 3 && pos < s.length && s[pos] in '0'..'7') { v = v * 8 + (s[pos++] - '0'); n++ }
                                out.write(v and 0xFF)
                            }
                            else -> out.write(e.code)
                        }
                    }
                    else -> out.write(c.code and 0xFF)
                }
            }
            return PdfString(out.toByteArray())
        }

        companion object {
            val REF = Regex("\\s+\\d+\\s+R(?![A-Za-z0-9])")
        }
    }

    companion object {
        fun open(file: File): PdfStructure {
            val text = String(file.readBytes(), Charsets.ISO_8859_1)
            if (!text.startsWith("%PDF-") && !text.substring(0, minOf(1024, text.length)).contains("%PDF-")) {
                throw IllegalArgumentException("not a PDF file: ${file.name}")
            }
            return PdfStructure(text).apply { read() }
        }
    }
}
