// Stand-in for the app's content server (channels, texts, lists, images, audio and live streams),
// which is not part of this project. It serves the data files under stubs/server/data, and live
// audio streams with ICY metadata. Run alone: java ContentServer.java [port] (default: the port
// of the first line of stubs/player/player.conf).
package livekirtan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ContentServer {
    /** Bytes of audio between two metadata blocks of a live stream. */
    public static final int META_INT = 8192;
    /** How long one stream title lasts before the next one of the stream's titles file. */
    static final long TITLE_MILLIS = 1000;

    final Path data;
    final HttpServer server;
    final String base;
    /** Paths (with query) of every request served, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ContentServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the stand-in serves at, e.g. http://127.0.0.1:8731. */
    public String base() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        try (exchange) {
            String path = uri.getPath();
            if (path.startsWith("/live/")) {
                stream(exchange, path.substring(6));
                return;
            }
            Path file = resolve(path, uri.getQuery());
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            if (file.toString().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    /** "/x" is data/x.json or the file data/x; "/x?id=N" is data/x/N.json. */
    Path resolve(String path, String query) {
        Path relative = Paths.get(path.substring(1)).normalize();
        if (relative.startsWith("..")) {
            return null;
        }
        Path file = query != null && query.startsWith("id=")
                ? data.resolve(relative).resolve(query.substring(3) + ".json")
                : data.resolve(relative + ".json");
        if (!Files.isRegularFile(file)) {
            file = data.resolve(relative);
        }
        return Files.isRegularFile(file) && file.normalize().startsWith(data) ? file : null;
    }

    /**
     * Streams data/live/NAME.mp3 in a loop. With "Icy-MetaData: 1" a metadata block follows every
     * META_INT audio bytes, carrying the current line of data/live/NAME.txt as StreamTitle.
     */
    void stream(HttpExchange exchange, String name) throws IOException {
        Path audio = data.resolve("live").resolve(name + ".mp3");
        Path titles = data.resolve("live").resolve(name + ".txt");
        if (name.contains("/") || !Files.isRegularFile(audio)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(audio);
        List<String> lines = Files.isRegularFile(titles) ? Files.readAllLines(titles) : List.of(name);
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", name);
        // The 128 kbit/s is fixed: the loop sends 8192 bytes at most every 50 ms, up to about 1.3
        // Mbit/s, whatever the file's bitrate, where an ICY server paces audio at the stream's
        // bitrate.
        exchange.getResponseHeaders().set("icy-br", "128");
        if (metadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long start = System.currentTimeMillis();
        int position = 0;
        // Ends by itself after ten minutes, or when the client goes away (the write fails).
        while (System.currentTimeMillis() - start < 600_000) {
            for (int i = 0; i < META_INT; i++) {
                out.write(bytes[position]);
                position = (position + 1) % bytes.length;
            }
            if (metadata) {
                String title = lines.get((int) ((System.currentTimeMillis() - start) / TITLE_MILLIS % lines.size()));
                byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (text.length + 15) / 16;
                out.write(blocks);
                out.write(text);
                out.write(new byte[blocks * 16 - text.length]);
            }
            out.flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(Files.readAllLines(Paths.get("stubs/player/player.conf")).get(0)).getPort();
        ContentServer server = new ContentServer(port, Paths.get("stubs/server/data").toAbsolutePath());
        System.out.println("Content stand-in at " + server.base);
    }
}
