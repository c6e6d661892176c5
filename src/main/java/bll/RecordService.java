/*
 * Runs a screen recording as a started service. Each start either records with the screen-capture
 * consent passed in its extras, or ends the service when it is flagged as a stop request or
 * arrives without an intent. While alive, the service shows the stop notification, sets the
 * touch-indicator setting from the user's preference, and stops itself on a device shake or when
 * the screen turns off. Each stop path, including the notification tap and RecordHelper's
 * stopService calls, reaches onDestroy, which releases everything and reopens the home screen on
 * its video tab.
 */
package bll;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.provider.Settings;

import model.RecordArg;

public class RecordService extends Service {

    private RecordHelper mRecordHelper;
    private Context mContext;
    private ShakeEventListener mSensorListener;
    private ScreenBroadcastReceiver mScreenReceiver;
    private IntentFilter screenStateFilter;
    private SensorManager mSensorManager;
    /**
     * Holds the show_touches value read in onCreate so that onDestroy can restore it; it stays 0
     * if the read fails.
     */
    private int showTouchOrginValue = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {

        mContext = this;
        mRecordHelper = new RecordHelper(mContext);
        //Stop the service as soon as shaking device
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            @Override
            public void onShake() {
                stopSelf();
            }
        });
        mScreenReceiver = new ScreenBroadcastReceiver();
        screenStateFilter = new IntentFilter();
        //Display an alert icon in notification bar
        PublicParFun.DisplayIconByContent(mContext);


        try {
            // getInt without a default throws when the setting is absent, and the catch absorbs
            // that.
            showTouchOrginValue = Settings.System.getInt(mContext.getContentResolver(), "show_touches");
        } catch (Exception ex) {
            Utility.LogError("An Error ShowTouchOrginValue");
        }

        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        RegisterScreenOFF();
    }


    @Override
    public void onDestroy() {
        // StopRecord runs before the home screen opens, so the recorder has finished writing the
        // file by the time the video tab appears.
        mRecordHelper.StopRecord();
        SetShowTouchStatus(showTouchOrginValue);
        mSensorManager.unregisterListener(mSensorListener);
        UnRegisterScreenOFF();
        PublicParFun.ClearIcon(mContext);
        PublicParFun.OpenUIMainAndLocatedVideoTab(mContext);
        super.onDestroy();
    }

    private void RegisterScreenOFF() {
        //RegisterBroadcast when turn off screen
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Screen-off broadcasts are delivered only to receivers registered at runtime like this
        // one.
        this.registerReceiver(mScreenReceiver, screenStateFilter);
    }

    private void UnRegisterScreenOFF() {
        unregisterReceiver(mScreenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //extract data included in the Intent
        // A sticky restart brings a null intent and no consent to record with, so it only stops.
        boolean isStopService = intent == null || intent.getBooleanExtra("IsStopService", false);
        if (isStopService == true) {
            stopSelf();

        } else {
            // The touch indicator follows the IsShowTouch preference for this recording, and
            // onDestroy puts back the value saved in onCreate.
            SetShowTouchStatus(Utility.GetBooleanSharedPreferences(mContext, "IsShowTouch", false) ? 1 : 0);
            int resultCode = intent.getIntExtra("resultCode", 0);
            Intent mIntent = intent.getParcelableExtra("dataIntent");
            RecordArg mRecordArg = new RecordArg(mContext);
            mRecordHelper.StartRecord(mRecordArg, resultCode, mIntent);

        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void SetShowTouchStatus(int value) {
        Settings.System.putInt(mContext.getContentResolver(), "show_touches", value);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //Stop 当熄灭屏幕
                Utility.LogError("Stop When Turn Off screen");
                stopSelf();
            }

        }
    }
}
