/*
 * Launcher activity that only prepares the stations table and forwards to ChannelsListActivity,
 * closing itself.
 */
package dalrovia.singh.livekirtan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: makes sure the stations table exists, then hands over to the main screen
 * together with the launch intent's extras and data (autoplay, deep link).
 */
public class FirstScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);
        GlobalAppNew.createStationsTable(this);

        // Copying the launch intent keeps its action, data and extras; only the target class
        // changes.
        Intent intent = new Intent(getIntent()).setClass(this, ChannelsListActivity.class);
        startActivity(intent);
        finish();
    }
}
