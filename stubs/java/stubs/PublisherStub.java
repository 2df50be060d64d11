// Stand-in for the publisher's download and news host (www.publisher.example, news.example):
// serves the four ReSourceImageN.zip resource archives and the RSS news feed over plain HTTP.
// The archives are built in memory from the app's own src/main/assets/BW4002.tsv (one
// placeholder entry per row); the feed is the file stubs/news.xml. Requests are expected in
// proxy form (http.proxyHost/http.proxyPort pointed here), so routing uses the URI path and host.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class PublisherStub extends StubServer {

    private static final Set<String> HOSTS = Set.of("www.publisher.example", "news.example");
    private static final String ZIP_PREFIX = "/android_app/BW4002/ReSourceImage";
    private static final String RSS_PATH = "/app_rss/toeic_tango_2000.xml";
    private static final String[] KINDS = {"tango", "nihongo", "reibun", "hatsuon"};
    /** MPEG-1 Layer III frame header (128 kbit/s, 44.1 kHz) followed by silence: a placeholder only. */
    private static final byte[] MP3 = new byte[32];
    static {
        MP3[0] = (byte) 0xFF; MP3[1] = (byte) 0xFB; MP3[2] = (byte) 0x90; MP3[3] = (byte) 0x64;
    }
    private static final Map<Integer, byte[]> ZIPS = new ConcurrentHashMap<>();

    private PublisherStub(int port) throws IOException {
        super(port, "publisher-stub", PublisherStub::handle);
    }

    /** Starts the stub on 127.0.0.1:port; port 0 picks any free port. */
    public static PublisherStub start(int port) throws IOException {
        return new PublisherStub(port);
    }

    public static void main(String[] args) throws Exception {
        serveForever(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = host(ex);
            String path = String.valueOf(ex.getRequestURI().getPath());
            if (!HOSTS.contains(host.toLowerCase())) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (path.equals(RSS_PATH)) {
                send(ex, 200, "text/xml", Files.readAllBytes(file("stubs.news", "stubs/news.xml")));
            } else if (path.matches(ZIP_PREFIX + "[1-4]\\.zip")) {
                int n = path.charAt(ZIP_PREFIX.length()) - '0';
                sendRange(ex, ZIPS.computeIfAbsent(n, PublisherStub::buildZip));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.trim().matches("bytes=\\d+-\\d*")) {
            send(ex, 200, "application/zip", body);
            return;
        }
        String[] se = range.trim().substring(6).split("-", -1);
        long start = Long.parseLong(se[0]);
        if (start >= body.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        long end = se[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(se[1]), body.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        byte[] part = java.util.Arrays.copyOfRange(body, (int) start, (int) end + 1);
        send(ex, 206, "application/zip", part);
    }

    private static Path file(String property, String defaultPath) {
        return Path.of(System.getProperty(property, defaultPath));
    }

    /** Archive N holds one entry per TSV row: ReSourceImageN/{question_id}_{kind}_{NNNN}.{mp3|png}. */
    private static byte[] buildZip(int n) {
        try {
            List<String> rows = Files.readAllLines(file("stubs.tsv", "src/main/assets/BW4002.tsv"), StandardCharsets.UTF_8);
            byte[] content = n == 4 ? png() : MP3;
            String ext = n == 4 ? ".png" : ".mp3";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String row : rows) {
                    if (row.isEmpty()) {
                        continue;
                    }
                    String[] f = row.split("\t", 29);
                    String name = String.format("ReSourceImage%d/%s_%s_%04d%s",
                            n, f[0], KINDS[n - 1], Integer.parseInt(f[2]), ext);
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(content);
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A 40x16 solid-colour PNG; encoded once (archive 4 is built once) and reused for every entry. */
    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 40; x++) {
                img.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
