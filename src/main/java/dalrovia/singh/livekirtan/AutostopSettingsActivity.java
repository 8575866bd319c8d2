/*
 * Lets the user choose a clock time at which AlarmManager sends a broadcast to AutostopReceiver,
 * and keeps that time and the switch state in the "autostop" preferences. onCreate restores the
 * saved values into the calendar field and the views. After that, the time picker and the switch
 * call setAutostop, which schedules the alarm and saves, or stopAutostop, which cancels it. The
 * calendar field is shared by these steps: the picker writes it, and setAutostop reads it and may
 * move it forward. Alarms are matched by request code 0 and the same action, so a new alarm
 * replaces the old one and cancel can find it.
 */
package dalrovia.singh.livekirtan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

public class AutostopSettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    AlarmManager alarmManager;
    Calendar calendar;
    Switch autostopSwitch;
    TextView tvTime,tvAMPM;
    /**
     * With nothing saved this shows 00:00 AM with the switch off. It writes to tvTime, tvAMPM and
     * autostopSwitch, so it must run after those views are found.
     */
    public void fetchDataFromSharedPref() {
        SharedPreferences prefs = getSharedPreferences("autostop", Context.MODE_PRIVATE);
        int hour = prefs.getInt("hour", 0);
        int min = prefs.getInt("min", 0);
        boolean switchOn = prefs.getBoolean("sw", false);

        // Starts at the saved time, so turning the switch on without picking a time schedules the
        // time shown.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        // Converts to 12-hour text. Hour 0 gives "00 AM", 12 gives "12 PM", 13 gives "01 PM", and
        // minute 9 becomes "09".
        String ampm = hour >= 12 ? "PM" : "AM";
        int h = hour > 12 ? hour - 12 : hour;
        String hours = ("" + h).length() < 2 ? "0" + h : "" + h;
        String minutes = ("" + min).length() < 2 ? "0" + min : "" + min;
        tvTime.setText(hours + ":" + minutes);
        tvAMPM.setText(ampm);
        autostopSwitch.setChecked(switchOn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autostop_settings);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        GlobalAppNew.setupActionBar(this,"Autostop Settings", false,false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAMPM = findViewById(R.id.tvAMPM);
        tvTime = findViewById(R.id.tvTime);
        autostopSwitch = findViewById(R.id.sw);
        // initialize alarm manager
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // This runs before the switch listener is attached, so restoring the saved switch state
        // neither schedules nor cancels an alarm.
        fetchDataFromSharedPref();

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Time
                calendar = Calendar.getInstance();
                int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                int mMinute = calendar.get(Calendar.MINUTE);
                // Launch Time Picker Dialog

                TimePickerDialog timePickerDialog = new TimePickerDialog(AutostopSettingsActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {

                                // Resets the date to today before the picked hour and minute are
                                // applied, so setAutostop only has to decide whether to move it to
                                // tomorrow.
                                calendar.setTimeInMillis(System.currentTimeMillis());
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);

                                //Format 24 hrs to 12hrs and display AM/PM (This is for display only)
                                String ampm = hourOfDay >= 12 ? "PM" : "AM";
                                int h = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;

                                String hours = ("" + h).length() < 2 ? "0" + h : "" + h;
                                String minutes = ("" + minute).length() < 2 ? "0" + minute : "" + minute;
                                tvAMPM.setText(ampm);
                                tvTime.setText(hours + ":" + minutes);



                                // A time picked while the switch is off stays only in calendar. It
                                // is scheduled and saved once the switch is turned on. With the
                                // switch on, the new alarm replaces the earlier one because the
                                // PendingIntent matches.
                                if(autostopSwitch.isChecked())
                                setAutostop();
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();

            }
        });

        autostopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (autostopSwitch.isChecked()) {
                    setAutostop();
                } else {
                    stopAutostop();
                    SharedPreferences prefs = getSharedPreferences("autostop", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sw", false);
                    // Only "sw" is cleared, so the last hour and minute are still shown on the
                    // next start. commit writes to storage before returning.
                    editor.commit();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen; the item is still passed to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    // method for saving the data
    public void saveInSharedPref(int hour, int min,boolean sw) {

        SharedPreferences prefs = getSharedPreferences("autostop", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hour", hour);
        editor.putInt("min", min);
        editor.putBoolean("sw",sw);
        editor.commit();
    }

    @SuppressLint("WrongConstant")
    public void setAutostop() {

        // Example: saved 07:15 restored at 09:00 is behind now, so it becomes 07:15 tomorrow,
        // while 21:00 stays today.
        if(calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()<0) {
            // time already passed, schedule for the next day
            calendar.add(Calendar.HOUR, 24);
        }

        Intent intent = new Intent(this, AutostopReceiver.class).setAction("dalrovia.singh.livekirtan.INTENT_AUTO_STOP");
        // create a pending intent using the above intent and pass it to the alarmmanager
        PendingIntent pIntent=null;
        // Request code 0 with the same AutostopReceiver intent is what stopAutostop rebuilds in
        // order to cancel this alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pIntent=PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent=PendingIntent.getBroadcast(this, 0, intent,0);
        }

        // A single alarm at wall-clock time that can wake the device; it does not repeat.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);

        // to save the value
        saveInSharedPref(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),autostopSwitch.isChecked());

        Toast.makeText(this, "Autostop Timer Activated", Toast.LENGTH_SHORT).show();
    }
    /**
     * Rebuilds the intent from setAutostop so the cancel matches it. It leaves the preferences
     * unchanged; the switch listener clears "sw".
     */
    public void stopAutostop() {
        Intent intent = new Intent(this, AutostopReceiver.class).setAction("dalrovia.singh.livekirtan.INTENT_AUTO_STOP");
        // create a pending intent using the above intent and cancel it in the alarmmanager
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        Toast.makeText(this, "Autostop Timer Cancelled", Toast.LENGTH_SHORT).show();
    }

}
