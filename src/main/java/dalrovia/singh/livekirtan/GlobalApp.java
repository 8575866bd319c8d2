/*
 * Loads the app's shared configuration once, when the class is first used. The static block loads
 * the native library "player", takes one dash-separated string from its play() method and
 * Base64-decodes each of its 17 segments into a static string field. The other static fields hold
 * shared lists, ids and playback state that other classes read and write directly, with no
 * synchronization.
 */
package dalrovia.singh.livekirtan;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashSet;

public class GlobalApp {

    /**
     * loadConfig assigns every field in this list except englishDutiesUrl and punjabiDutiesUrl,
     * which it leaves untouched.
     */
    static String serverUrl, dailyUpdatesPath, dailyUpdatePath, channelsPath, todayShabadPath, shabadServerUrl, shabadPath, hukamnamaPath, nitnemSahibPath
            , shabadHistoryPath, configEntry15, configEntry8, englishDutiesUrl, punjabiDutiesUrl;
    static String apiKey = "YOUR_API_KEY";
    static ArrayList<ChannelClass> stationList = new ArrayList<>();
    static ArrayList<ChannelClass> channelList = new ArrayList<>();
    static ArrayList urlList = new ArrayList();
    static HashSet selectedIds = new HashSet();
    /**
     * loadConfig replaces these initial values, as it does for apiKey, sourceLabel and
     * PAGES_ADMIN_PANEL. That works only because field initializers run before the static block
     * that comes later in the file. Moving the block above them would let these defaults overwrite
     * the decoded values.
     */
    static String apiKeyAlt = "YOUR_ALT_API_KEY", configEntry7 = "UEtAw4l1IhFXC15sREIVdicbHp1PCvZqG";
    static String sourceLabel = "", channelIcon = "";
    public  static String PAGES_ADMIN_PANEL = "admin pages";
    static int sortOrder;
    public static String lastPlayedKey = "";
    public static String liveOnlineKirtanUrl = "";
    public static String globalLibPage = "global_lib.html";
    public static boolean globalIsPlaying =false;
    public static boolean globalIsLive =false;
    public static String globalPlayingUrl =null;
    public static String globalPlayingTitle =null;
    public static String globalPlayingDescription =null;
    public static String globalPlayingFrom =null;
    public static String globalPlayingLogo =null;

    public static native String play();

    static {
        loadConfig();
    }
    /**
     * Segment positions are fixed, from index 0 for serverUrl to index 16 for PAGES_ADMIN_PANEL,
     * so the native string must keep that order. A dash is a workable separator because the
     * standard Base64 alphabet never uses it. Fewer than 17 segments throws
     * ArrayIndexOutOfBoundsException inside the static initializer, which surfaces as
     * ExceptionInInitializerError and leaves the class unusable.
     */
    static void loadConfig(){
        // The library must be loaded before the native play() can be linked and called.
        System.loadLibrary("player");
        String ob = play();
        String resultData[] = ob.split("-");
        serverUrl = new String(Base64.decode(resultData[0], Base64.DEFAULT));
        dailyUpdatesPath = new String(Base64.decode(resultData[1], Base64.DEFAULT));
        dailyUpdatePath = new String(Base64.decode(resultData[2], Base64.DEFAULT));
        channelsPath = new String(Base64.decode(resultData[3], Base64.DEFAULT));
        apiKeyAlt = new String(Base64.decode(resultData[4], Base64.DEFAULT));
        sourceLabel = new String(Base64.decode(resultData[5], Base64.DEFAULT));
        apiKey = new String(Base64.decode(resultData[6], Base64.DEFAULT));
        configEntry7 = new String(Base64.decode(resultData[7], Base64.DEFAULT));
        configEntry8 = new String(Base64.decode(resultData[8], Base64.DEFAULT));
        todayShabadPath = new String(Base64.decode(resultData[9], Base64.DEFAULT));
        shabadServerUrl = new String(Base64.decode(resultData[10], Base64.DEFAULT));
        shabadPath = new String(Base64.decode(resultData[11], Base64.DEFAULT));
        hukamnamaPath = new String(Base64.decode(resultData[12], Base64.DEFAULT));
        nitnemSahibPath = new String(Base64.decode(resultData[13], Base64.DEFAULT));
        shabadHistoryPath = new String(Base64.decode(resultData[14], Base64.DEFAULT));
        configEntry15 = new String(Base64.decode(resultData[15], Base64.DEFAULT));
        PAGES_ADMIN_PANEL = new String(Base64.decode(resultData[16], Base64.DEFAULT));
    }
}
