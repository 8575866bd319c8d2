/*
 * Runs an Android foreground service that plays one audio stream at a time with ExoPlayer, driven
 * by the action string of each intent passed to onStartCommand. The "start" and "play_and_record"
 * actions store the stream details in fields, release any earlier player and call startPlayback.
 * startPlayback requests audio focus, builds the player and starts a MetadataManager, whose stream
 * titles come back through onNewStreamTitle. Player, metadata and focus changes are reported as
 * package-scoped broadcasts, and buildNotification rebuilds the media notification from the same
 * fields each time. releasePlayer is where the player is set back to null; its argument decides
 * whether the service also leaves the foreground and stops itself.
 */
package dalrovia.singh.livekirtan;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Objects;

/**
 * Gets stream titles as a MetadataListener once startPlayback registers it, and focus changes as
 * the listener passed to requestAudioFocus in reqAudioFocus.
 */
public class PlayerService extends Service implements MetadataListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Static, so one player is shared by the class. Null means nothing is loaded, and most actions
     * check for that first; it is built in startPlayback and set to null only in releasePlayer.
     */
    static ExoPlayer mPlayer;
    /**
     * Chooses the large icon, the Share action and compact layout in the notification, and whether
     * "restart" keeps the playback position.
     */
    boolean isLive;

    /**
     * Only metaData has an initial value; the others stay null until a "start" or
     * "play_and_record" intent fills them. metaData is later overwritten by onNewStreamTitle and
     * buildNotification, and set to "" by releasePlayer.
     */
    String streamUrl,title,description,metaData = "Playing Now";
    AudioManager audioManager;


    /**
     * Play-when-ready state saved on a transient focus loss and reapplied when focus is gained
     * again.
     */
    boolean resumeOnFocus;
    /**
     * 1 plays only, 2 plays and then starts a recording once the player is ready; it is reset to 0
     * after that recording is requested.
     */
    int startMode;

    MetadataManager metadataManager;
    final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    /**
     * Builder of the most recent notification, kept so the asynchronous icon load in target can
     * set its large icon.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * True only after a transient focus loss; while it is set, "restart" and "playpause" do
     * nothing until another focus change, "stop" or the end of the stream clears it.
     */
    boolean pausedByFocus = false;
    /**
     * -1 when the starting intent carries no shabad_id; the value is only passed on in broadcasts
     * and the notification click intent.
     */
    int shabad_id=-1;
    String from = "";

    /**
     * Asks for lasting focus on the music stream. It returns true only when the request is
     * granted; when it returns false, startPlayback builds no player.
     */
    private boolean reqAudioFocus() {
        //Request audio focus

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        else {
            //Could not gain focus
            return false;
        }
    }

    /**
     * Stores the new title unless it is null or blank, so a title of "  " keeps the previous text,
     * e.g. "Playing Now". The broadcast extras are filled before buildNotification runs, so
     * receivers get the stream title even when buildNotification then replaces metaData for
     * recordings or fixed sources.
     */
    @Override
    public void onNewStreamTitle(final String url, String streamTitle) {

        if (streamTitle != null) {
            if (!streamTitle.trim().isEmpty()) {
                metaData = streamTitle;
            }
        }

        Intent in = new Intent("meta");
        in.putExtra("meta_data", metaData);
        in.putExtra("title", title);
        in.putExtra("desc", description);
        in.putExtra("shabad_id", shabad_id);
        in.putExtra("is_live", isLive);
        in.putExtra("from",from);
        in.setPackage("dalrovia.singh.livekirtan");

        // Every startForeground call in this service uses id 25, so each call replaces the one
        // notification instead of adding another.
        startForeground(25, buildNotification(title));
        sendBroadcast(in);


    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. When a load fails
     * or is being prepared, the builder is left as it is.
     */
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            notificationBuilder.setLargeIcon(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Live streams use the icon from the server URL, titles starting with "Recording - " use a
     * bundled image, and everything else uses the dummy channel icon.
     */
    private void loadLargeIcon(){

        if(isLive) {
            Picasso.get().load(GlobalApp.serverUrl + GlobalApp.channelIcon).into(target);
        }
        else if(title != null && title.startsWith("Recording - ")){
            Picasso.get().load(R.drawable.sgpc).into(target);
        }
        else
        Picasso.get().load(R.drawable.channel_icon_dummy).into(target);

    }

    /**
     * state becomes the player's play-when-ready flag, and mode is stored in startMode for the
     * ready listener. If focus is refused, nothing is built and mPlayer stays as the caller left
     * it, which is null after the releasePlayer calls made before each startPlayback.
     */
    void startPlayback(final boolean state, int mode){
        startMode = mode;
        if(reqAudioFocus()){
            mPlayer = new ExoPlayer.Builder(getBaseContext()).build();
            mPlayer.setMediaItem(MediaItem.fromUri(streamUrl));
            mPlayer.prepare();
            mPlayer.setPlayWhenReady(state);

            mPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {

                    // READY can be reported again after a seek or rebuffering, so the GlobalApp
                    // fields and "player_started" are republished each time.
                    if(state == Player.STATE_READY){

                        startForeground(25,buildNotification(title));

                        GlobalApp.globalIsPlaying = true;
                        GlobalApp.globalPlayingTitle = title;
                        GlobalApp.globalPlayingDescription = description;
                        GlobalApp.globalPlayingFrom = from;
                        GlobalApp.globalPlayingLogo = GlobalApp.channelIcon;
                        GlobalApp.globalPlayingUrl = streamUrl;
                        GlobalApp.globalIsLive = isLive;


                        Intent in = new Intent("player_started");

                        in.putExtra("meta_data", metaData);
                        in.putExtra("title", title);
                        in.putExtra("desc", description);
                        in.putExtra("is_live", isLive);
                        in.putExtra("shabad_id", shabad_id);
                        in.putExtra("from",PlayerService.this.from);
                        in.setPackage("dalrovia.singh.livekirtan");
                        sendBroadcast(in);

                        // mode 2 begins recording once playback is ready
                        if(startMode == 2){

                            // The recording is started through this service's own "start_rec"
                            // action, so RecJob gets the streamUrl and title held at that moment.
                            Intent intent = new Intent(getBaseContext(), PlayerService.class);
                            intent.setAction("start_rec");
                            startService(intent);
                            // Cleared so that later READY events for the same player don't start a
                            // second recording.
                            startMode = 0;

                        }

                    }
                    else if(state == Player.STATE_ENDED){
                        // A finished stream takes the full stop path: the notification is removed,
                        // the service stops and "player_stop" is broadcast.
                        if(mPlayer != null)
                            releasePlayer(1);

                        pausedByFocus = false;

                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    // Errors are handled only while Wi-Fi or mobile data is up. Otherwise the
                    // failed player is left in place. releasePlayer(3) broadcasts "player_error".
                    if(GlobalAppNew.getConnectivityStatusString(getBaseContext())!=GlobalAppNew.NETWORK_STATUS_NOT_CONNECTED){
                        releasePlayer(3);
                    }

                }
            });

            // setUri and setOnNewMetadataListener return the manager, so the calls chain.
            // Uri.decode turns percent escapes in the stream URL back into characters before the
            // manager reads it.
            metadataManager = MetadataManager.getInstance().setUri(Uri.decode(streamUrl)).setOnNewMetadataListener(this).setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER);
            metadataManager.start();
        }

    }

    /**
     * The service is used only through startService intents; binding to it throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // reqAudioFocus and releasePlayer both need audioManager, so it must be set before any
        // command runs.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Connectivity broadcasts reach only receivers registered at run time.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Removes the receiver registered in onCreate; the two calls must stay paired.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }


    /**
     * Looks at the intent's action and runs the matching branch; unknown actions do nothing. When
     * the system restarts the sticky service it may pass a null intent, which skips every branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null) {
            if (Objects.equals(intent.getAction(), "start")) {
                streamUrl = intent.getStringExtra("url");
                title = intent.getStringExtra("title");
                description = intent.getStringExtra("desc");
                from = intent.getStringExtra("from");
                shabad_id = intent.getIntExtra("shabad_id", -1);

                // Titles that start with "Recording - " always get this fixed description in place
                // of the "desc" extra.
                if(title!=null){
                    if(title.startsWith("Recording - "))
                        description = "Sri Harmandir Sahib Ji, Amritsar";
                }

                // isLive is set before releasePlayer below, so the "meta" clearing broadcast
                // already carries the new stream's value.
                isLive = intent.getBooleanExtra("is_live", false);

                // Mode 2 tears down only the player, metadata and focus, and leaves the service
                // and its notification running for the new stream.
                if (mPlayer != null)
                    releasePlayer(2);

                // Clearing the flag ends the RecJob copy loop after its current read, so a
                // recording of the previous stream doesn't continue while the new one plays.
                if(GlobalAppNew.isRecording){
                    GlobalAppNew.isRecording = false;

                    Intent in = new Intent("rec_is_off_now").setPackage("dalrovia.singh.livekirtan");
                    sendBroadcast(in);

                    Toast.makeText(
                            this,
                            "Recording Stopped",
                            Toast.LENGTH_SHORT
                    ).show();
                }

                startPlayback(true,1);

            }if(Objects.equals(intent.getAction(), "play_and_record")){
                streamUrl = intent.getStringExtra("url");
                title = intent.getStringExtra("title");
                description = intent.getStringExtra("desc");
                shabad_id = intent.getIntExtra("shabad_id", -1);

                if(title!=null){
                    if(title.startsWith("Recording - "))
                        description = "Sri Harmandir Sahib Ji, Amritsar";
                }

                isLive = intent.getBooleanExtra("is_live", false);

                if (mPlayer != null)
                    releasePlayer(2);

                if(GlobalAppNew.isRecording){
                    GlobalAppNew.isRecording = false;

                    Intent in = new Intent("rec_is_off_now").setPackage("dalrovia.singh.livekirtan");
                    sendBroadcast(in);

                    Toast.makeText(
                            this,
                            "Recording Stopped",
                            Toast.LENGTH_SHORT
                    ).show();
                }

                // Mode 2 makes the READY listener send "start_rec" once playback has begun.
                startPlayback(true,2);

            } else if (Objects.equals(intent.getAction(), "restart")) {
                // Rebuilds the player for the same URL and keeps its play or pause state. Nothing
                // happens when no player exists or playback was paused by a transient focus loss.
                if (mPlayer != null && !pausedByFocus) {

                    boolean state = mPlayer.getPlayWhenReady();

                    boolean flag = false;
                    long seek = 0;

                    if(title!=null)
                    if(!isLive && (title.startsWith("Recording - ") || title.startsWith("Bhai"))){
                        flag =true;
                        seek = mPlayer.getCurrentPosition();
                    }

                    releasePlayer(2);
                    // Mode 1, so a restart never starts a recording.
                    startPlayback(state,1);

                    // The seek is issued on the freshly prepared player, before it reports ready.
                    // With audio focus refused no player was built, and there is nothing to seek.
                    if(flag && mPlayer != null)
                        mPlayer.seekTo(seek);

                }
            } else if (Objects.equals(intent.getAction(), "playpause")) {
                // Ignored while a transient focus loss holds the pause, so focus handling stays in
                // charge of resuming.
                if (!pausedByFocus) {

                    if (mPlayer != null && GlobalAppNew.getConnectivityStatusString(getBaseContext())!=GlobalAppNew.NETWORK_STATUS_NOT_CONNECTED) {

                        boolean state = mPlayer.getPlayWhenReady();

                        // The broadcast names the new state: if the player was playing (state
                        // true), it is paused and "player_pause" is sent.
                        mPlayer.setPlayWhenReady(!state);

                        if(state){
                            Intent in = new Intent("player_pause").setPackage("dalrovia.singh.livekirtan");
                            sendBroadcast(in);
                        }

                        else{
                            Intent in = new Intent("player_play").setPackage("dalrovia.singh.livekirtan");
                            sendBroadcast(in);
                        }

                        // buildNotification reads getPlayWhenReady, so rebuilding after the toggle
                        // swaps the Pause and Play buttons.
                        startForeground(25,buildNotification(title));

                    }
                    pausedByFocus = false;
                }
            } else if (Objects.equals(intent.getAction(), "forward")) {
                // 5 * 60 * 1000 = 300000 ms, which skips five minutes. Rewind below uses the same
                // step. With no player loaded, e.g. after a stop, both do nothing.
                if (mPlayer != null)
                    mPlayer.seekTo(mPlayer.getCurrentPosition()+(5*60L*1000L));
            }else if (Objects.equals(intent.getAction(), "rewind")) {
                // Moves back by the same five-minute step as "forward".
                if (mPlayer != null)
                    mPlayer.seekTo(mPlayer.getCurrentPosition()-(5*60L*1000L));
            }else if (Objects.equals(intent.getAction(), "stop")) {
                if (mPlayer != null){
                    // Mode 1 removes the notification, stops the service, clears the GlobalApp
                    // playing state and broadcasts "player_stop".
                    releasePlayer(1);
                }

                // Clearing the flag ends a running RecJob copy after its current read.
                if(GlobalAppNew.isRecording){
                    GlobalAppNew.isRecording = false;
                    Toast.makeText(
                            this,
                            "Recording Stopped",
                            Toast.LENGTH_SHORT
                    ).show();
                }

                pausedByFocus = false;
            }
            else if (Objects.equals(intent.getAction(), "send_meta")) {
                // Answers with the current text and title when a player exists; otherwise
                // "player_not_working" tells receivers that nothing is loaded.
                if(mPlayer != null) {
                    Intent in = new Intent("meta");

                    in.putExtra("meta_data", metaData);
                    in.putExtra("title", title);
                    in.putExtra("desc", description);
                    in.putExtra("shabad_id", shabad_id);
                    in.setPackage("dalrovia.singh.livekirtan");
                    in.putExtra("is_live", isLive);

                    sendBroadcast(in);
                }
                else{
                    Intent in = new Intent("player_not_working").setPackage("dalrovia.singh.livekirtan");
                    sendBroadcast(in);
                }


            }
            else if (Objects.equals(intent.getAction(), "player_state")) {

                // Sends a reply only when a player exists; with no player, no "player_state"
                // broadcast is sent.
                Intent in = new Intent("player_state").setPackage("dalrovia.singh.livekirtan");

                if(mPlayer!=null) {
                    in.putExtra("state",mPlayer.getPlayWhenReady());
                    sendBroadcast(in);
                }

            }
            else if (Objects.equals(intent.getAction(), "player_in_memory")) {

                // Always replies, and the "state" extra says whether a player is loaded.
                if(mPlayer == null)
                    sendBroadcast(new Intent("player_in_memory").putExtra("state",false).setPackage("dalrovia.singh.livekirtan"));

                else
                    sendBroadcast(new Intent("player_in_memory").putExtra("state",true).setPackage("dalrovia.singh.livekirtan"));

            }
            else if (Objects.equals(intent.getAction(), "start_rec")) {

                // The RecJob below sets GlobalAppNew.isRecording itself once its file and
                // connection are open.
                Toast.makeText(
                        this,
                        "Recording Started",
                        Toast.LENGTH_SHORT
                ).show();

                // The copy runs on its own thread until isRecording is cleared.
                Thread thread =new Thread(new RecJob(streamUrl,title,getApplicationContext()));
                thread.start();

                Intent in = new Intent("rec_is_on_now").setPackage("dalrovia.singh.livekirtan");
                sendBroadcast(in);


            }

            else if (Objects.equals(intent.getAction(), "stop_rec")) {

                // Shows the toast and sends "rec_is_off_now"; this branch doesn't change
                // GlobalAppNew.isRecording.
                Toast.makeText(
                        this,
                        "Recording Stopped",
                        Toast.LENGTH_SHORT
                ).show();


                Intent in = new Intent("rec_is_off_now").setPackage("dalrovia.singh.livekirtan");
                sendBroadcast(in);


            }   else if (Objects.equals(intent.getAction(), "player_time")) {
                // Both values are in milliseconds. ExoPlayer returns C.TIME_UNSET for the duration
                // when it is unknown, as it can be for a live stream.
                if (mPlayer != null) {
                    long duration = mPlayer.getDuration();
                    long currentDuration = mPlayer.getCurrentPosition();

                    Intent in = new Intent("player_time");
                    in.setPackage("dalrovia.singh.livekirtan");
                    in.putExtra("duration", duration);
                    in.putExtra("current_duration", currentDuration);
                    sendBroadcast(in);
                }
            } else if (Objects.equals(intent.getAction(), "player_seek")){
                if (mPlayer != null) {
                    // The "seek" extra is a percentage from 0 to 100, and a missing extra seeks to
                    // the start.
                    int progress = intent.getIntExtra("seek",0);
                    progress = progressToTimer(progress, (int) mPlayer.getDuration());

                    mPlayer.seekTo(progress);
                }
            } else if (Objects.equals(intent.getAction(), "share_channel")) {
                GlobalAppNew.shareApp(this);

            }
        }




        // START_STICKY lets the system recreate the service after it is killed; the null-intent
        // check above covers that restart.
        return START_STICKY;
    }
    /**
     * Works in whole seconds, so any milliseconds are dropped. Example: progress 25 with a total
     * of 200500 ms gives 200 s, then 0.25 × 200 = 50 s, and returns 50000 ms. Progress 0 returns
     * 0.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange){
            // Lasting loss takes the full stop path, and the service ends.
            case AudioManager.AUDIOFOCUS_LOSS:{
                pausedByFocus = false;
                releasePlayer(1);
                break;
            }
            // Reapplies the state saved at the transient loss, so a stream that was already paused
            // stays paused and receivers get "player_pause".
            case AudioManager.AUDIOFOCUS_GAIN:{

                pausedByFocus = false;
                if (mPlayer != null) {

                    mPlayer.setPlayWhenReady(resumeOnFocus);

                    if(resumeOnFocus){
                        Intent in = new Intent("player_play").setPackage("dalrovia.singh.livekirtan");
                        sendBroadcast(in);
                    }

                    else{
                        Intent in = new Intent("player_pause").setPackage("dalrovia.singh.livekirtan");
                        sendBroadcast(in);
                    }
                }

                break;

            }
            // Pauses instead of lowering the volume, but leaves pausedByFocus false, so
            // "playpause" and "restart" still work while ducked.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{

                pausedByFocus = false;
                if(mPlayer != null) {
                    resumeOnFocus = mPlayer.getPlayWhenReady();
                    mPlayer.setPlayWhenReady(false);
                    Intent in = new Intent("player_pause").setPackage("dalrovia.singh.livekirtan");
                    sendBroadcast(in);
                }
                break;
            }
            // Sets pausedByFocus so that "playpause" and "restart" are ignored until focus comes
            // back; as the last case, it needs no break.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:{

                pausedByFocus = true;
                if(mPlayer != null) {
                    resumeOnFocus = mPlayer.getPlayWhenReady();
                    mPlayer.setPlayWhenReady(false);
                    Intent in = new Intent("player_pause").setPackage("dalrovia.singh.livekirtan");
                    sendBroadcast(in);
                }
            }
        }

    }

    @Override
    public void onNewHeaders(String url, List<String> icyName, List<String> icyDescription, List<String> icyBitrate,
                             List<String> icyGenre,
                             List<String> audioInfo) {

        for (String line : icyName) {
        }

        for (String line : icyDescription) {
        }

        for (String line : icyBitrate) {
        }

        for (String line : icyGenre) {
        }

        for (String line : audioInfo) {
        }
    }

    /**
     * 1 is a normal stop that ends the service and broadcasts "player_stop", 3 is an error that
     * ends it and broadcasts "player_error", and any other value, e.g. 2 from "start" and
     * "restart", only clears the player for a rebuild. The player is stopped before it is
     * released, and the field is set to null so later null checks see it is gone.
     */
    public void releasePlayer(int state) {
        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if(metadataManager != null) {
            metadataManager.stop();
            metadataManager = null;
        }
        // The text is cleared and an empty "meta" broadcast is sent so that receivers blank their
        // metadata display for every mode.
        metaData = "";
        Intent in = new Intent("meta").putExtra("meta_data", "").putExtra("is_live",isLive);
        in.setPackage("dalrovia.singh.livekirtan");
        sendBroadcast(in);

        // stopForeground(true) also removes the notification before the service stops itself.
        if(state==1) {
            stopForeground(true);
            stopSelf();
            clearGlobalPlayingState();
            sendBroadcast(new Intent("player_stop").setPackage("dalrovia.singh.livekirtan"));
        } else if (state == 3) {
            sendBroadcast(new Intent("player_error").setPackage("dalrovia.singh.livekirtan"));
            stopForeground(true);
            stopSelf();
            clearGlobalPlayingState();
        }

        // Focus is given up in every mode, including 2; startPlayback requests it again for the
        // next player.
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Undoes the GlobalApp fields that the READY listener sets, except globalIsLive, which keeps
     * its last value.
     */
    void clearGlobalPlayingState() {
        GlobalApp.globalIsPlaying = false;
        GlobalApp.globalPlayingTitle = null;
        GlobalApp.globalPlayingDescription = null;
        GlobalApp.globalPlayingFrom = null;
        GlobalApp.globalPlayingLogo = null;
        GlobalApp.globalPlayingUrl = null;
    }


    /**
     * Besides returning the notification, this method may overwrite metaData, stores the builder
     * in notificationBuilder and starts the large-icon load.
     */
    Notification buildNotification(String contentTitle){
        Intent stop = new Intent(this, PlayerService.class);
        stop.setAction("stop");

        Intent play = new Intent(this,PlayerService.class);
        play.setAction("playpause");

        Intent pause = new Intent(this,PlayerService.class);
        pause.setAction("playpause");

        Intent share = new Intent(this,PlayerService.class);
        share.setAction("share_channel");

        // All four use request code 0 but carry different actions, except play and pause, which
        // share "playpause" and so resolve to the same PendingIntent.
        PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntentPlay = PendingIntent.getService(this,0,play,PendingIntent.FLAG_IMMUTABLE );
        PendingIntent pendingIntentPause = PendingIntent.getService(this,0,pause,PendingIntent.FLAG_IMMUTABLE );
        PendingIntent pendingIntentShare = PendingIntent.getService(this,0,share,PendingIntent.FLAG_IMMUTABLE );

        // The random data URI makes each click intent differ under Intent.filterEquals, so
        // getActivity creates a new PendingIntent with the current extras instead of returning an
        // earlier one whose extras are out of date.
        Intent click = new Intent(
                null,
                Uri.parse("hello : " + Math.random()),
                this,
                PlayerActivity.class

        );
        // If PlayerActivity is already on top, it receives the intent through onNewIntent instead
        // of being stacked again.
        click.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This extra carries metaData as it was before the replacement below.
        click.putExtra("meta_data", metaData);
        click.putExtra("title", contentTitle);
        click.putExtra("desc", description);
        click.putExtra("from", from);
        click.putExtra("is_live", isLive);
        click.putExtra("shabad_id", shabad_id);

        PendingIntent pendingIntentLaunch = PendingIntent.getActivity(this, 0, click, PendingIntent.FLAG_IMMUTABLE);


        // The checks run in order: "Recording - " titles first, then the three fixed "from"
        // values, then non-live titles not starting with "Bhai". For example, from "nitnem sahib"
        // shows "Nitnem Sahib" whatever the title. The field itself is overwritten, so later
        // broadcasts carry this text too.
        if(contentTitle!=null && contentTitle.startsWith("Recording - ")){
            metaData = "Sri Harmandir Sahib Ji, Amritsar";
        } else if (from!=null && from.equals("waheguru simran")) {
            metaData = "Waheguru Simran";
        } else if (from!=null && from.equals("nitnem sahib")) {
            metaData = "Nitnem Sahib";
        } else if (from!=null && from.equals("daily_updates")) {
            metaData = "Daily Updates";
        }

        else if (contentTitle != null && !contentTitle.startsWith("Recording - ") && !contentTitle.startsWith("Bhai") && !isLive) {
            metaData="My Recordings";
        }

        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this,"liveKirtanServiceChannel")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notif_a)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntentLaunch)
                .setDeleteIntent(pendingIntentStop)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSubText("ੴ")
                .setContentText(metaData);

        // Stored before the icon load below, so target sets the icon on this builder.
        this.notificationBuilder = builder;
        // The compact-view indexes follow the order of addAction below: 0 is Play/Pause, 1 is Stop
        // and 2 is Share. Share is added only for live streams, so index 2 is used only then.
        if(isLive)
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowCancelButton(true).setCancelButtonIntent(pendingIntentStop)
                    .setShowActionsInCompactView(0,1,2));
        else
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowCancelButton(true).setCancelButtonIntent(pendingIntentStop)
                    .setShowActionsInCompactView(0,1));


        // With no player, or with the player paused, the button is Play.
        if(mPlayer != null && mPlayer.getPlayWhenReady())
            builder.addAction(R.drawable.ic_pause, "Pause", pendingIntentPause);
        else
            builder.addAction(R.drawable.ic_play, "Play", pendingIntentPlay);

        builder.addAction(R.drawable.ic_stop, "Stop", pendingIntentStop);
        if (isLive)
            builder.addAction(R.drawable.ic_share_black, "Share", pendingIntentShare);
        // When Picasso already has the image in its memory cache, it delivers it at once and the
        // icon is in the notification built on the next line. Otherwise the image reaches the
        // builder after build has run.
        loadLargeIcon();

        return builder.build();
    }


}
