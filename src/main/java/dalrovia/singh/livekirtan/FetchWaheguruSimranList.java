/*
 * Downloads a JSON array of simran entries over HTTP on whichever thread runs it, and replaces the
 * contents of the caller's list in place. Once the list is filled, it switches to the activity's
 * UI thread and sends a "simran_data_fetched" broadcast so listeners can refresh. A non-200 status
 * or an empty array leaves the list as it was and sends nothing. Exceptions are printed and also
 * send nothing.
 */
package dalrovia.singh.livekirtan;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchWaheguruSimranList implements Runnable{
    ArrayList<WaheguruSimran> simrans;
    Activity activity;

    public FetchWaheguruSimranList(ArrayList<WaheguruSimran> simrans, Activity activity){
        this.simrans = simrans;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(GlobalApp.l +GlobalApp.w);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // Lines are joined without separators, which is fine for JSON.
                while ((inputLine=in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                JSONArray arr = new JSONArray(response.toString());
                if (arr.length() > 0) {
                    // The list is cleared only after a non-empty array has parsed, so an empty
                    // response keeps the old entries.
                    simrans.clear();
                    // one entry per simran in the response
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);

                        // Every key must be present. A missing key throws and ends the loop with
                        // the list cleared and only the earlier entries added.
                        String name = object.getString("name");
                        String desc = object.getString("description");
                        String logo = object.getString("logo");
                        String link= object.getString("url");
                        simrans.add(new WaheguruSimran(name,desc,logo,link));

                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i=new Intent("simran_data_fetched");
                            // setPackage limits delivery to receivers in this app's package.
                            i.setPackage("dalrovia.singh.livekirtan");
                            activity.sendBroadcast(i);

                        }
                    });

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
