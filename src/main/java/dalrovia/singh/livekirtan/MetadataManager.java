/*
 * Singleton that reads ICY metadata from a stream URL. Callers set it up with the chained setters
 * and then call start, which copies uri, user agent and listener for a new worker thread, so later
 * setter calls affect only the next start. The worker runs retrieve until stop clears the worker
 * field, and each loop pass checks that the field still names its own thread.
 */
package dalrovia.singh.livekirtan;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ICY (SHOUTcast/Icecast) metadata of a stream on a worker thread. It asks for metadata
 * with "Icy-MetaData: 1", posts the icy response headers once, then skips "icy-metaint" audio
 * bytes at a time and posts every StreamTitle found in the metadata block that follows, through a
 * RetrieverHandler on the thread that called start().
 */
public class MetadataManager {
    /**
     * Non-greedy with DOTALL, so the match ends at the first "';" even across line breaks; a title
     * that itself contains "';" is cut there.
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);
    private static MetadataManager instance;

    private String uri;
    private String userAgent;
    private MetadataListener listener;
    /**
     * Volatile because the worker reads it to learn whether it is still the active reader, while
     * start and stop write it on the caller's thread.
     */
    private volatile Thread worker;

    public static synchronized MetadataManager getInstance() {
        if (instance == null) {
            instance = new MetadataManager();
        }
        return instance;
    }

    public MetadataManager setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public MetadataManager setOnNewMetadataListener(MetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public MetadataManager setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Starts reading; a read already running is stopped first. */
    public void start() {
        // Stopping first leaves at most one active reader; a replaced thread fails its worker
        // check and posts no further titles.
        stop();
        RetrieverHandler handler = new RetrieverHandler(uri, listener);
        String streamUri = uri;
        String agent = userAgent;
        worker = new Thread(() -> retrieve(streamUri, agent, handler), "icy-metadata");
        worker.start();
    }

    public void stop() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private void retrieve(String streamUri, String agent, RetrieverHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(streamUri).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            if (agent != null) {
                connection.setRequestProperty("User-Agent", agent);
            }
            connection.connect();

            Bundle bundle = new Bundle();
            // Missing headers become empty lists, and headers are sent before icy-metaint is
            // checked, so a stream without metadata still produces the header call.
            for (String name : new String[]{Headers.NAME, Headers.DESC, Headers.BR, Headers.GENRE, Headers.INFO}) {
                List<String> values = connection.getHeaderFields().get(name);
                bundle.putStringArrayList(name, values == null ? new ArrayList<>() : new ArrayList<>(values));
            }
            Message headers = handler.obtainMessage(RetrieverHandler.ACTION_HEADERS);
            headers.setData(bundle);
            handler.sendMessage(headers);

            String metaInt = connection.getHeaderField("icy-metaint");
            if (metaInt == null) {
                return;
            }
            // icy-metaint gives the number of audio bytes between metadata blocks; a value that is
            // not a number throws NumberFormatException, which the catch below logs.
            int interval = Integer.parseInt(metaInt.trim());
            InputStream in = connection.getInputStream();
            while (worker == Thread.currentThread()) {
                readFully(in, interval);
                // The length byte counts 16-byte units, so a byte of 2 means a 32-byte block; at
                // end of stream read returns -1, which gives -16 and ends the loop.
                int length = in.read() * 16;
                if (length < 0) {
                    return;
                }
                byte[] block = readFully(in, length);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                // A zero length byte means no new metadata in this interval; the worker check
                // stops a replaced thread from posting.
                if (length > 0 && matcher.find() && worker == Thread.currentThread()) {
                    handler.obtainMessage(RetrieverHandler.ACTION_METADATA, matcher.group(1)).sendToTarget();
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.d(getClass().getName(), "Metadata retrieval ended", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked; an early end of stream becomes an
     * IOException, which ends retrieve through its catch. A count of 0 returns an empty array
     * without reading.
     */
    private static byte[] readFully(InputStream in, int count) throws IOException {
        byte[] buffer = new byte[count];
        int done = 0;
        while (done < count) {
            int read = in.read(buffer, done, count - done);
            if (read < 0) {
                throw new IOException("Stream ended");
            }
            done += read;
        }
        return buffer;
    }
}
