/*
 * Passes stream metadata to a listener on the thread that owns this handler. A message whose what
 * is ACTION_METADATA carries a title string in obj; one whose what is ACTION_HEADERS carries a
 * Bundle of header lists. Both are forwarded together with the URL given at construction, and any
 * other what value is ignored.
 */
package dalrovia.singh.livekirtan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class RetrieverHandler extends Handler {
    public final static int ACTION_METADATA = 0;
    public final static int ACTION_HEADERS = 1;
    private final String mUrlString;
    /**
     * Held weakly, so messages still queued do not keep the listener alive; once it has been
     * collected, messages are dropped.
     */
    private final WeakReference<MetadataListener> ref;

    public RetrieverHandler(String urlString, MetadataListener parent) {
        mUrlString = urlString;

        ref = new WeakReference<>(parent);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);

        MetadataListener parent = ref.get();
        if (parent == null) return;

        if (msg.what == ACTION_METADATA) {
            String streamTitle = (String)msg.obj;
            parent.onNewStreamTitle(mUrlString, streamTitle);
        } else if (msg.what == ACTION_HEADERS) {
            Bundle bundle = msg.getData();

            ArrayList<String> iceName = bundle.getStringArrayList("icy-name");
            ArrayList<String> iceDesc = bundle.getStringArrayList("icy-description");
            ArrayList<String> iceBr = bundle.getStringArrayList("icy-br");
            ArrayList<String> iceGenre = bundle.getStringArrayList("icy-genre");
            // A key absent from the bundle yields null, which is passed on unchanged.
            ArrayList<String> iceAudio = bundle.getStringArrayList("ice-audio-info");

            parent.onNewHeaders(mUrlString, iceName, iceDesc, iceBr, iceGenre, iceAudio);
        }
    }
}
