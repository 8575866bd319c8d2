/*
 * Callback contract for MetadataManager: one call with the stream's icy header values after
 * connecting, then one call for each StreamTitle read from the stream.
 */
package dalrovia.singh.livekirtan;

import java.util.List;

/**
 * Receives what MetadataManager reads from a stream: its icy headers once, then each new
 * StreamTitle. Called on the thread that started the manager.
 */
public interface MetadataListener {
    void onNewHeaders(String url, List<String> icyName, List<String> icyDescription, List<String> icyBitrate,
                      List<String> icyGenre, List<String> audioInfo);

    void onNewStreamTitle(String url, String streamTitle);
}
