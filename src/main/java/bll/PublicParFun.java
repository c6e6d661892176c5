/*
 * Static helpers for the recording flow: a persistent notification that RecordService shows while
 * it runs and removes on destroy, the request for the system's screen-capture consent, and
 * reopening the home screen on its video tab after recording ends. Tapping the notification sends
 * a stop request back to RecordService, so the notification both signals a recording and ends it.
 */
package bll;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;

import info.dodata.screenrecorder.R;

import ui.UIHome;

public class PublicParFun {
    public static void DisplayIconByContent(Context myContext) {
        CharSequence contentTitle = myContext.getResources().getString(R.string.NotificationTitle);
        String myContentText = myContext.getResources().getString(R.string.NotificationContent);
        Intent notificationIntent = new Intent(myContext, RecordService.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("IsStopService", true);
        // Tapping the notification starts RecordService with IsStopService set, which its
        // onStartCommand treats as a stop request instead of a new recording.
        PendingIntent contentItent = PendingIntent.getService(myContext, 0
                , notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(
                myContext)
                .setSmallIcon(R.drawable.notificationicon)
                .setLargeIcon(BitmapFactory.decodeResource(myContext.getResources(), R.drawable.notificationicon))
                .setContentTitle(contentTitle).setContentText(myContentText)
                .setTicker(contentTitle)
                .setContentIntent(contentItent);
        Notification notification = builder.build();

        // The ongoing and no-clear flags keep the notification from being dismissed while
        // recording runs; it goes away only through ClearIcon.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID comes from resources and ClearIcon cancels by the same ID, so the two calls must
        // keep using the same resource.
        notificationManager.notify(myContext.getResources().getInteger(R.integer.NotificationID), notification);

    }

    public static void ClearIcon(Context myContext) {
        NotificationManager notificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(myContext.getResources().getInteger(R.integer.NotificationID));
    }

    public static void AskForRecord(Context mContext) {
        // mContext must be an Activity, because the consent result comes back to its
        // onActivityResult under the ActivityRecordID request code; any other Context fails the
        // cast.
        MediaProjectionManager mProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ((Activity) mContext).startActivityForResult(mProjectionManager.createScreenCaptureIntent(), mContext.getResources().getInteger(R.integer.ActivityRecordID));
    }

    //The service "RecordService" send intent to "App UIHome",which make "Recording Video Tab" be located when open the app.
    public static void OpenUIMainAndLocatedVideoTab(Context mContext) {
        Intent intent = new Intent().setClass(mContext, UIHome.class);
        intent.putExtra("IsLocatedVideoTab", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
