// Stand-in for the product's media servers (covers, audio chapters, radio streams, e-books, web pages), on the
// test class path only: an HTTP server on 127.0.0.1 (port: system property host.media.port, default any free port) that
// the host runner starts once per JVM. It serves the files under stubs/host/media/ by path, with byte ranges
// and HEAD as ExoPlayer and OkHttp use them, and makes what need not be stored:
//   /audio/<name>-<seconds>s.wav  a PCM WAV of that many seconds (8 kHz mono, 16-bit, a quiet tone per name)
//   /radio/<name>.wav             the same, six hours long, which the player takes as a live stream; asked with
//                                 Icy-MetaData: 1, its ICY metadata (icy-metaint) carries the song that the seed's
//                                 channel of that stream plays ("nowPlaying", "artist - song")
//   /books/<name>.epub            the folder books/<name>/ zipped as an EPUB (mimetype first and stored)
//   /forgotPassword, /backend/viewMyData  plain pages (web/), also answered to a POST as the app's web views send
//   /backend/listPlans            the seed's plans, each a button that calls the page interface the app adds
package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MediaServer {
    public static final String PORT_PROPERTY = "host.media.port";
    /** Any free port: the seed's addresses take the port the server got. */
    public static final int DEFAULT_PORT = 0;
    static final Path ROOT = Paths.get("stubs/host/media").toAbsolutePath().normalize();

    static final int SAMPLE_RATE = 8000;
    static final int RADIO_SECONDS = 6 * 60 * 60;
    /** Audio bytes between two ICY metadata blocks: one second of audio. */
    static final int ICY_INTERVAL = SAMPLE_RATE * 2;
    private static final int WAV_HEADER = 44;
    private static final Pattern AUDIO = Pattern.compile("/audio/([^/]+)-(\\d+)s\\.wav");
    private static final Pattern RADIO = Pattern.compile("/radio/([^/]+)\\.wav");
    private static final Pattern BOOK = Pattern.compile("/books/([^/]+)\\.epub");
    /** Catalogue cover addresses the app builds (/catalog/<kind>-cover-image/<id>/<size>/<name>): the cover of that name. */
    private static final Pattern COVER = Pattern.compile("/catalog/[a-z-]+-cover-image/\\d+/[^/]+/([^/]+)");
    private static final Map<String, String> TYPES = Map.ofEntries(
        Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
        Map.entry("wav", "audio/wav"), Map.entry("mp3", "audio/mpeg"), Map.entry("mp4", "video/mp4"),
        Map.entry("epub", "application/epub+zip"), Map.entry("pdf", "application/pdf"),
        Map.entry("html", "text/html; charset=utf-8"), Map.entry("json", "application/json; charset=utf-8"),
        Map.entry("css", "text/css; charset=utf-8"), Map.entry("txt", "text/plain; charset=utf-8"));
    /** The pages that the app opens at the marketplace's address, by path (with or without a final slash). */
    private static final Map<String, String> PAGES = Map.of(
        "/forgotPassword", "/web/forgot-password.html", "/backend/viewMyData", "/web/my-data.html");

    private static HttpServer server;
    private static final Map<String, byte[]> epubs = new ConcurrentHashMap<>();

    private MediaServer() {}

    /** Starts the server once per JVM; later calls do nothing. Its threads are daemons, so it never holds the JVM. */
    public static synchronized void start() {
        if (server != null) return;
        HttpServer created = serve("media server", Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT), MediaServer::handle);
        System.setProperty(PORT_PROPERTY, String.valueOf(created.getAddress().getPort()));
        server = created;
    }

    /** An HTTP server on 127.0.0.1 (port 0: any free port) whose threads are daemons, so it never holds the JVM. */
    static HttpServer serve(String name, int port, HttpHandler handler) {
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            throw new IllegalStateException(name + ": cannot bind 127.0.0.1:" + port, e);
        }
        created.createContext("/", handler);
        created.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(created::start, name + " start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return created;
    }

    private interface Body {
        long length();

        void write(OutputStream out, long from, long count) throws IOException;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equals(method);
            String path = exchange.getRequestURI().getPath();
            String page = PAGES.get(path.replaceFirst("(.)/$", "$1"));
            boolean plans = path.matches("/backend/listPlans/?");
            if (!head && !"GET".equals(method) && !("POST".equals(method) && (page != null || plans))) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            exchange.getRequestBody().readAllBytes();
            if (page != null) path = page;
            Matcher cover = COVER.matcher(path);
            if (cover.matches()) path = "/covers/" + cover.group(1);
            Body body = null;
            String type = null;
            String range = exchange.getRequestHeaders().getFirst("Range");
            try {
                Matcher m;
                if ((m = AUDIO.matcher(path)).matches()) {
                    body = wav(m.group(1), Long.parseLong(m.group(2)));
                } else if ((m = RADIO.matcher(path)).matches()) {
                    body = wav(m.group(1), RADIO_SECONDS);
                    if ("1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
                        exchange.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_INTERVAL));
                        body = icy(body, nowPlaying(m.group(1)));
                        range = null;
                    }
                } else if (plans) {
                    body = bytes(plansPage());
                    path = "/backend/listPlans.html";
                } else if ((m = BOOK.matcher(path)).matches() && Files.isDirectory(resolve("/books/" + m.group(1)))) {
                    body = bytes(epub(m.group(1)));
                } else {
                    Path file = resolve(path);
                    if (file != null && Files.isRegularFile(file)) body = file(file);
                }
                if (body != null) type = TYPES.getOrDefault(extension(path), "application/octet-stream");
            } catch (NumberFormatException | InvalidPathException e) {
                body = null;
            }
            if (body == null) {
                send(exchange, head, 404, "text/plain; charset=utf-8", bytes("Not found: " + path + "\n"), null);
                return;
            }
            send(exchange, head, 200, type, body, range);
        }
    }

    private static void send(HttpExchange exchange, boolean head, int status, String type, Body body, String range)
            throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", type);
        long length = body.length();
        long from = 0;
        long count = length;
        if (status == 200) {
            headers.set("Accept-Ranges", "bytes");
            long[] span = range == null ? null : range(range, length);
            if (span != null && span.length == 0) {
                headers.set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (span != null) {
                status = 206;
                from = span[0];
                count = span[1] - span[0] + 1;
                headers.set("Content-Range", "bytes " + span[0] + "-" + span[1] + "/" + length);
            }
        }
        if (head) {
            headers.set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                body.write(out, from, count);
            } catch (IOException e) {
                // The client closed the connection before the end (a player seeking or stopping).
            }
        }
    }

    /**
     * The first range of a Range header as {first, last}; null when the header is not a byte range (the whole
     * body is sent), an empty array when the range cannot be satisfied.
     */
    private static long[] range(String header, long length) {
        String value = header.trim();
        if (!value.startsWith("bytes=")) return null;
        String spec = value.substring(6).split(",")[0].trim();
        int dash = spec.indexOf('-');
        if (dash < 0) return null;
        try {
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            long first;
            long last;
            if (a.isEmpty()) {
                if (b.isEmpty()) return null;
                long suffix = Long.parseLong(b);
                if (suffix == 0) return new long[0];
                first = Math.max(0, length - suffix);
                last = length - 1;
            } else {
                first = Long.parseLong(a);
                last = b.isEmpty() ? length - 1 : Math.min(Long.parseLong(b), length - 1);
                if (last < first) return first >= length ? new long[0] : null;
            }
            if (first >= length) return new long[0];
            return new long[] {first, last};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The file under the media folder that a URL path names; null when the path leaves the folder. */
    private static Path resolve(String urlPath) {
        Path file = ROOT.resolve(urlPath.replaceFirst("^/+", "")).normalize();
        return file.startsWith(ROOT) ? file : null;
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static Body bytes(String text) {
        return bytes(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Body bytes(byte[] data) {
        return new Body() {
            @Override
            public long length() {
                return data.length;
            }

            @Override
            public void write(OutputStream out, long from, long count) throws IOException {
                out.write(data, (int) from, (int) count);
            }
        };
    }

    private static Body file(Path path) throws IOException {
        long size = Files.size(path);
        return new Body() {
            @Override
            public long length() {
                return size;
            }

            @Override
            public void write(OutputStream out, long from, long count) throws IOException {
                try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "r")) {
                    file.seek(from);
                    byte[] buffer = new byte[64 * 1024];
                    long left = count;
                    while (left > 0) {
                        int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0) break;
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                }
            }
        };
    }

    /**
     * A mono 16-bit PCM WAV of [seconds] at {@link #SAMPLE_RATE}: a quiet sine tone whose pitch (220-680 Hz)
     * follows the name. Any byte range is computed on request (header, then samples), nothing is held.
     */
    private static Body wav(String name, long seconds) {
        long dataSize = seconds * SAMPLE_RATE * 2;
        if (dataSize + WAV_HEADER - 8 > 0xFFFFFFFFL) throw new NumberFormatException("too long for a WAV: " + seconds);
        int frequency = 220 + Math.floorMod(name.hashCode(), 24) * 20;
        short[] period = new short[SAMPLE_RATE];
        for (int i = 0; i < SAMPLE_RATE; i++) {
            period[i] = (short) Math.round(3000 * Math.sin(2 * Math.PI * i / SAMPLE_RATE));
        }
        byte[] header = wavHeader(dataSize);
        return new Body() {
            @Override
            public long length() {
                return WAV_HEADER + dataSize;
            }

            @Override
            public void write(OutputStream out, long from, long count) throws IOException {
                byte[] buffer = new byte[64 * 1024];
                long position = from;
                long end = from + count;
                while (position < end) {
                    int n = (int) Math.min(buffer.length, end - position);
                    for (int i = 0; i < n; i++, position++) {
                        if (position < WAV_HEADER) {
                            buffer[i] = header[(int) position];
                        } else {
                            long sample = (position - WAV_HEADER) >> 1;
                            short value = period[(int) ((sample * frequency) % SAMPLE_RATE)];
                            buffer[i] = (byte) (((position - WAV_HEADER) & 1) == 0 ? value : value >> 8);
                        }
                    }
                    out.write(buffer, 0, n);
                }
            }
        };
    }

    private static byte[] wavHeader(long dataSize) {
        ByteBuffer b = ByteBuffer.allocate(WAV_HEADER).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (dataSize + WAV_HEADER - 8));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize);
        return b.array();
    }

    /** The seed (stubs/host/core-data.json), as the media server reads it: plans and radio channels. */
    private static JsonNode seed() throws IOException {
        return new ObjectMapper().readTree(Paths.get("stubs/host/core-data.json").toFile());
    }

    /** The song that the seed's channel of the stream /radio/<name>.wav plays ("artist - song"); empty when none. */
    private static String nowPlaying(String name) throws IOException {
        for (JsonNode channel : seed().path("radioChannels")) {
            if (channel.path("streamUrl").asText().endsWith("/radio/" + name + ".wav")) return channel.path("nowPlaying").asText();
        }
        return "";
    }

    /**
     * The audio with an ICY metadata block after every {@link #ICY_INTERVAL} bytes: a length byte (in blocks of 16
     * bytes) and StreamTitle='<title>'; padded with zeros.
     */
    private static Body icy(Body audio, String title) {
        byte[] text = ("StreamTitle='" + title.replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        long blocks = audio.length() / ICY_INTERVAL;
        return new Body() {
            @Override
            public long length() {
                return audio.length() + blocks * block.length;
            }

            @Override
            public void write(OutputStream out, long from, long count) throws IOException {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                long position = 0;
                long end = from + count;
                for (long audioAt = 0; position < end; audioAt += ICY_INTERVAL) {
                    long n = Math.min(ICY_INTERVAL, audio.length() - audioAt);
                    all.reset();
                    audio.write(all, audioAt, n);
                    if (n == ICY_INTERVAL) all.write(block);
                    byte[] part = all.toByteArray();
                    int skip = (int) Math.max(0, from - position);
                    if (skip < part.length) out.write(part, skip, (int) Math.min(part.length - skip, end - position - skip));
                    position += part.length;
                }
            }
        };
    }

    /** The plans page: a button for each of the seed's plans, which asks the app (its "AndroidApp" interface) to buy it. */
    private static String plansPage() throws IOException {
        StringBuilder buttons = new StringBuilder();
        for (JsonNode plan : seed().path("plans")) {
            buttons.append(String.format(Locale.ROOT, "  <p><button onclick=\"AndroidApp.goToSubscriptionByMethod('google-iab', "
                + "JSON.stringify({billingCode: '%s'}))\">%s</button></p>%n", plan.path("billingCode").asText(), plan.path("name").asText()));
        }
        return new String(Files.readAllBytes(ROOT.resolve("web/plans.html")), StandardCharsets.UTF_8).replace("{plans}\n", buttons);
    }

    /** The folder books/<name>/ as an EPUB: mimetype first and stored, the rest deflated in path order. */
    private static byte[] epub(String name) {
        return epubs.computeIfAbsent(name, key -> {
            Path folder = ROOT.resolve("books").resolve(key);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
                byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
                ZipEntry first = new ZipEntry("mimetype");
                first.setMethod(ZipEntry.STORED);
                first.setSize(mimetype.length);
                first.setCompressedSize(mimetype.length);
                CRC32 crc = new CRC32();
                crc.update(mimetype);
                first.setCrc(crc.getValue());
                zip.putNextEntry(first);
                zip.write(mimetype);
                zip.closeEntry();
                List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                for (Path file : files) {
                    String entry = folder.relativize(file).toString().replace('\\', '/');
                    if (entry.equals("mimetype")) continue;
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot zip " + folder, e);
            }
            return bytes.toByteArray();
        });
    }
}
