/*
 * Lets the user pick a time, a channel, play or play-and-record, and whether to repeat daily, and
 * turns these choices into an alarm that fires AutoplayReceiver. The shared calendar field holds
 * the pending alarm time: it is loaded from preferences, replaced by the time picker, and read by
 * setAutoplay. While the switch is on, every change of time, channel, daily flag or mode calls
 * setAutoplay again. That call replaces the alarm, saves all settings to the "autoplay"
 * preferences the receiver reads, and starts the foreground notification service. Turning the
 * switch off cancels the alarm, stops that service and stores the switch as off.
 */
package dalrovia.singh.livekirtan;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.Calendar;

public class AutoplaySettingsActivity extends AppCompatActivity {
    TextView amPmView;
    TextView timeView;
    TextView selectedChannelView;
    TextView urlView;
    Switch alarmSwitch;
    CheckBox dailyCheckBox;
    RadioButton playRadio,recordRadio;
    ListView listView;
    AlarmManager alarmManager;
    /**
     * Alarm time in local time; only its hour and minute are chosen, and setAutoplay may move it
     * forward by a day.
     */
    Calendar calendar;
    private Toolbar toolbar;
    boolean initialized=false;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unchecking fires the switch listener, which cancels any alarm and stores the switch as
        // off, so the user must switch on again after answering the permission prompt.
        alarmSwitch.setChecked(false);
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(AutoplaySettingsActivity.this, "Switch ON again to schedule auto recording", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {


                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Lists GlobalApp.channelList directly, so row positions equal indexes into that list, which
     * the item click listener relies on.
     */
    class ChannelsAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return GlobalApp.channelList.size();
        }

        @Override
        public Object getItem(int i) {
            return GlobalApp.channelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View myView;
            myView = layoutInflater.inflate(R.layout.single_item_autoplay_settings,viewGroup,false);
            TextView title = myView.findViewById(R.id.tvChannelName);
            TextView channelNo=myView.findViewById(R.id.tvChannelNo);

            title.setText(GlobalApp.channelList.get(i).name);
            // Numbers are 1-based: index 0 shows "Channel No. 1".
            channelNo.setText("Channel No. "+(i+1));

            return myView;
        }
    }

    /**
     * Restores the screen from the "autoplay" preferences. Absent keys fall back to 00:00, play
     * mode, no daily repeat, the switch off and the first channel.
     */
    public void fetchDataFromSharedPref()
    {
        SharedPreferences prefs = getSharedPreferences("autoplay", MODE_PRIVATE);



        int hour=prefs.getInt("hour",0);
        int min=prefs.getInt("min",0);
        boolean dailyCheck = prefs.getBoolean("daily",false);
        boolean switchIsOn=prefs.getBoolean("sw",false);
        boolean play=prefs.getBoolean("play",true);
        boolean recordAndPlay = prefs.getBoolean("play_and_record",false);
        // GlobalApp.channelList must hold at least one entry here, because both defaults read element
        // 0 even when the key is stored.
        String url = prefs.getString("url",GlobalApp.channelList.get(0).url);
        String title = prefs.getString("channel",GlobalApp.channelList.get(0).name);

        selectedChannelView = findViewById(R.id.tvSelectedChannel);
        urlView=findViewById(R.id.tvUrl);

        // calendar starts at the stored hour and minute, the time shown below, so switching on or
        // changing an option without picking a time schedules that time.
        calendar= Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        String amPm="AM";
        if(hour>=12)
            amPm="PM";
        // Converts the hour for 12-hour display: 15 shows as "03" PM, 12 stays "12" PM, and 0
        // shows as "00" AM.
        if(hour>12)
            hour-=12;

        timeView.setText((hour<10?"0"+hour:hour)+":"+(min<10?"0"+min:min));

        amPmView.setText(amPm);

        if(!GlobalApp.channelList.isEmpty())
        {
            selectedChannelView.setText(title);
            urlView.setText(url);
        }

        playRadio.setChecked(play);
        recordRadio.setChecked(recordAndPlay);


        // onCreate attaches the listeners only after calling this method, so restoring the switch,
        // checkbox and radios here does not reschedule the alarm.
        alarmSwitch.setChecked(switchIsOn);

        dailyCheckBox.setChecked(dailyCheck);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoplay_settings);

        toolbar=findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        GlobalAppNew.setupActionBar(this,"Autoplay Settings",false,false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amPmView = findViewById(R.id.tvAMPM);
        timeView = findViewById(R.id.tvTime);
        alarmSwitch = findViewById(R.id.sw);
        urlView = findViewById(R.id.tvUrl);
        dailyCheckBox=findViewById(R.id.cb1);
        playRadio = findViewById(R.id.cb3);
        recordRadio = findViewById(R.id.cb4);
        alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
        listView=findViewById(R.id.lv1);
        listView.setAdapter(new ChannelsAdapter());

        // Must run after the views above are found, since it writes into them and builds calendar.
        fetchDataFromSharedPref();

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current time rather than at the stored one.
                calendar= Calendar.getInstance();
                int hour =calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AutoplaySettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int m) {
                        // Resetting to now first drops any day added by an earlier setAutoplay;
                        // the seconds and milliseconds of the current moment stay in the calendar.
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.set(Calendar.HOUR_OF_DAY, h);
                        calendar.set(Calendar.MINUTE, m);

                        String amPm="AM";
                        if(h>=12)
                            amPm="PM";
                        if(h>12)
                            h=h-12;
                        amPmView.setText(amPm);
                        timeView.setText((h<10?"0"+h:h)+":"+(m<10?"0"+m:m));

                        // With the switch off, the picked time only waits in calendar until the
                        // switch is turned on.
                        if(alarmSwitch.isChecked())
                            setAutoplay();
                    }
                }, hour, min, false);
                mTimePicker.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The two views, not a stored index, carry the chosen channel; setAutoplay later
                // saves their text.
                selectedChannelView.setText(GlobalApp.channelList.get(i).name);
                urlView.setText(GlobalApp.channelList.get(i).url);

                if(alarmSwitch.isChecked())
                    setAutoplay();

            }
        });

        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(alarmSwitch.isChecked())
                {
                    // The condition reduces to "recording is off or storage permission is
                    // granted", so only recording without permission goes to the dialog.
                    if((recordRadio.isChecked() && isStoragePermissionGranted()) || !recordRadio.isChecked() || isStoragePermissionGranted() )
                    {
                        setAutoplay();
                    }

                    else
                    {
                        // The switch stays checked while the dialog and permission prompt are
                        // shown; onRequestPermissionsResult then unchecks it.
                        final androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(AutoplaySettingsActivity.this);
                        alert.setIcon(R.drawable.ic_error_black_24dp);
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Request code 1; the result arrives in
                                // onRequestPermissionsResult, which does not check the code.
                                ActivityCompat.requestPermissions(AutoplaySettingsActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                        });
                        alert.setTitle("Permission Required");
                        alert.setMessage("STORAGE PERMISSION is required to save recorded file");
                        alert.create().show();

                    }
                }

                else
                {
                    stopAutoplay();

                    SharedPreferences prefs = getSharedPreferences("autoplay", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sw", false);
                    // stopAutoplay does not touch preferences, so the switch state is stored here.
                    editor.commit();

                }
            }
        });

        dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Daily and one-shot alarms are set with different AlarmManager calls, so the
                // alarm is set again to change its type.
                if (alarmSwitch.isChecked())
                    setAutoplay();
            }
        });

        playRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reschedules so that the mode saved for the receiver matches the radios.
                if (alarmSwitch.isChecked())
                    setAutoplay();
            }
        });
        recordRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (alarmSwitch.isChecked())
                    setAutoplay();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing the screen leaves any armed alarm and the service running.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes every setting in one commit. "channel" gets the title argument and "title" gets the
     * selected-channel view text; setAutoplay passes that same text for both, and this screen
     * shows the first while AutoplayReceiver reads the second.
     */
    public void saveInSharedPref(int hour,int min,boolean daily,boolean switchOn,String title,boolean play,boolean record)
    {
        SharedPreferences prefs = getSharedPreferences("autoplay", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hour",hour);
        editor.putInt("min",min);
        editor.putBoolean("daily",daily);
        editor.putBoolean("sw",switchOn);
        editor.putBoolean("play",play);
        editor.putBoolean("play_and_record",record);
        editor.putString("channel",title);
        editor.putString("title",selectedChannelView.getText().toString());
        editor.putString("url",urlView.getText().toString());

        editor.commit();

    }


    public void setAutoplay()
    {

        // A time already passed today is scheduled for the next day
        if(calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()<0)
            calendar.add(Calendar.HOUR,24);

        // The intent carries no extras; the receiver takes the channel and mode from the
        // preferences saved below.
        Intent in = new Intent(this, AutoplayReceiver.class);

        PendingIntent pi=null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // The same receiver intent and request code 0 give a PendingIntent equal to the last
            // one, so the alarm calls below replace any earlier alarm and stopAutoplay can cancel
            // it.
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pi = PendingIntent.getBroadcast(this, 0, in, 0);
        }

        String daily="";
        if(dailyCheckBox.isChecked())
        {
            daily="Daily ";

            // Repeats every INTERVAL_DAY from the first trigger time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pi);
        }
        else
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the one-shot alarm fires at the exact time even in Doze idle mode;
                // older devices use set.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pi);
            }
            else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            }
        }
        // Builds the notification text: for example, 18:05 daily becomes "Daily 06:05 PM" and
        // 09:30 one-shot becomes "09:30 AM".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String amPm="AM";
        if(hour>=12)
            amPm="PM";
        if(hour>12)
            hour -= 12;
        String time=(hour<10?"0"+hour:hour)+":";
        int min=calendar.get(Calendar.MINUTE);

        time=min<10?time+"0"+min:time+min;
        time=daily+time+" "+amPm;

        // The hour is stored in 24-hour form, which fetchDataFromSharedPref converts back for
        // display.
        saveInSharedPref(calendar.get(Calendar.HOUR_OF_DAY),min,dailyCheckBox.isChecked(),alarmSwitch.isChecked(),selectedChannelView.getText().toString(),playRadio.isChecked(),recordRadio.isChecked());

        // With neither radio checked, no toast is shown, but the alarm is still armed.
        if(recordRadio.isChecked()) {
            Toast.makeText(this, "Autoplay & Auto Recording Activated", Toast.LENGTH_SHORT).show();
        }
        else if(playRadio.isChecked())
        {
            Toast.makeText(this, "Autoplay Activated", Toast.LENGTH_SHORT).show();
        }
        // Sending the start action again while the service is running replaces the notification
        // text with the new time.
        Intent intent = new Intent(getBaseContext(), AutoPlayRecordService.class).setAction("start_auto_play_record");
        intent.putExtra("time",time);
        startService(intent);
    }

    public void stopAutoplay()
    {
        // This intent and request code must match those in setAutoplay so that cancel finds the
        // same alarm.
        Intent in = new Intent(this, AutoplayReceiver.class);

        PendingIntent pi=null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pi = PendingIntent.getBroadcast(this, 0, in, 0);
        }

        alarmManager.cancel(pi);
        Toast.makeText(AutoplaySettingsActivity.this, "Autoplay Cancelled", Toast.LENGTH_SHORT).show();

        // Removes the foreground notification and stops the service.
        Intent intent = new Intent(getBaseContext(), AutoPlayRecordService.class).setAction("stop_auto_play_record");
        startService(intent);
    }
}
