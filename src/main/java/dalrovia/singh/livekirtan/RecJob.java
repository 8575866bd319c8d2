package dalrovia.singh.livekirtan;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

/**
 * Copies the raw stream bytes into a file under Downloads/Live Kirtan until
 * GlobalAppNew.isRecording is cleared by another thread or the stream ends.
 */
public class RecJob implements Runnable{

    String streamUrl,title;
    Context context;

    public RecJob(String streamUrl,String title,Context context) {

        this.streamUrl = streamUrl;
        this.title = title;
        this.context = context;

    }

    @Override
    public void run() {

        FileOutputStream fos = null;
        InputStream is = null;
        try {

            Random random = new Random();
            StringBuilder stringBuilder = new StringBuilder(3);
            // nextFloat is in [0,1), so 'a' + f * 26 always lands between 'a' and 'z'.
            for (int i=0; i<3; i++)
                stringBuilder.append((char) ('a' + random.nextFloat() * ('z' - 'a' + 1)));
            String code = stringBuilder.toString();

            Calendar calendar = Calendar.getInstance();
            String[] monthArray = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
            // Calendar.MONTH is 0-based, so it indexes the array directly. Day 7 with MONTH 2
            // gives "7_Mar_YYYY_abc".
            String finalTime = calendar.get(Calendar.DAY_OF_MONTH)+"_"+monthArray[calendar.get(Calendar.MONTH)]+"_"+calendar.get(Calendar.YEAR)+"_"+code;


            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "Live Kirtan" + File.separator + title + " " + finalTime + ".mp3");
            // The folder may not exist yet, e.g. when an autoplay alarm starts the recording.
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            is = new URL(streamUrl).openStream();
            byte[] bytes = new byte[10000];
            int readBytes;

            // keeps copying until the recording flag is cleared elsewhere
            GlobalAppNew.isRecording=true;
            // The flag is checked only after each chunk is written, so at most one more read
            // follows the flag being cleared.
            do {

                readBytes = is.read(bytes, 0, 10000);
                // -1: the server ended the stream, which ends the recording normally.
                if (readBytes < 0)
                    break;
                fos.write(bytes, 0, readBytes);

            }

            while (GlobalAppNew.isRecording);

        } catch (Exception e) {

            // Any failure, such as a missing folder or a dropped stream, ends the recording with
            // only a log entry.
            Log.d(this.getClass().getName(), "Error occured", e);

        } finally {
            // The file and the stream are closed however the copy ended.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                Log.d(this.getClass().getName(), "Error occured", e);
            }
        }
    }



}
