/*
 * Drives the whole recording path through Robolectric. consent() starts UIHome, taps the record
 * image and feeds an answer back to the consent request. record() builds RecordService from the
 * service start that UIHome made and advances the main looper past the countdown. The tests then
 * read the notification, the show_touches system setting and the recorder's shadow, reaching the
 * recorder and the projection by reflection through the service's mRecordHelper field. Two shadow
 * subclasses make the recorder's stop or prepare throw, so the cleanup paths can be checked.
 */
package bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.time.Duration;

import model.MPublicParFun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ui.UIHome;
import ui.UIHomeTest;

/**
 * From the consent to a configured recorder, and each stop back to the Video tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The record tap and the consent screen's answer; returns the service start that UIHome made. */
    private Intent consent(int resultCode) {
        UIHome home = UIHomeTest.start(false);
        home.findViewById(info.dodata.screenrecorder.R.id.imageViewRecord).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Bundle extras = new Bundle();
        // The result data holds a Binder under the projection extra key, so the service receives a
        // data intent with that key filled.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(home).receiveResult(request.intent, resultCode, new Intent().putExtras(extras));
        // UIHome finishes only on RESULT_OK. On a refusal it stays open and starts no service, so
        // the return below is then null.
        assertEquals(resultCode == Activity.RESULT_OK, home.isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the service with the start UIHome made, past the DelayTime countdown. */
    private ServiceController<RecordService> record(Intent start) {
        // Start id 1 is passed here. The 3600 ms of idling runs the DelayTime countdown, which
        // RecordArg defaults to 3 seconds, far enough that the tests find a configured recorder.
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        return controller;
    }

    /**
     * Both reads go through reflection, so renaming mRecordHelper, mMediaRecorder or
     * mMediaProjection breaks these tests without any compile error.
     */
    private static <T> T helperField(RecordService service, String name) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mRecordHelper"), name);
    }

    private ShadowMediaRecorder recorder(RecordService service) {
        return shadowOf((MediaRecorder) helperField(service, "mMediaRecorder"));
    }

    /** A recorder stopped before it has any data, as a stop right after the start finds it. */
    @Implements(MediaRecorder.class)
    public static class ShadowStopFails extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Throwing from stop lets a test check that destroy still releases the recorder and
            // clears the projection.
            throw new RuntimeException("stop failed");
        }
    }

    /** A recorder that cannot prepare, as when its output file cannot be opened. */
    @Implements(MediaRecorder.class)
    public static class ShadowPrepareFails extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Throwing from prepare lets a test check that the service stops itself and drops the
            // projection.
            throw new IllegalStateException("prepare failed");
        }
    }

    @Test
    public void consentStartsTheServiceWhichRecordsWithTheSettings() throws Exception {
        // Each setting saved here should reach the recorder. show_touches becomes 1, the
        // microphone becomes the audio source, and RecordQuality 8 Mbps becomes a bit rate of
        // 8000000.
        Utility.SaveBooleanSharedPreferences(app, "IsShowTouch", true);
        Utility.SaveBooleanSharedPreferences(app, "IsRecordAudio", true);
        Utility.SaveStringSharedPreferences(app, "RecordQuality", "8");
        Intent start = consent(Activity.RESULT_OK);
        assertEquals(RecordService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));
        assertTrue(start.getParcelableExtra("dataIntent") instanceof Intent);

        RecordService service = record(start).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is the one present while recording. Its title is compared
        // with the English string resource.
        assertEquals("Recording the screen", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording starts in "));

        ShadowMediaRecorder recorder = recorder(service);
        assertTrue(recorder.getOutputPath().startsWith(MPublicParFun.GetVideoFolder(app)));
        assertTrue(recorder.getOutputPath().endsWith(".mp4"));
        assertEquals(8000000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, recorder.getVideoWidth());
        assertEquals(metrics.heightPixels, recorder.getVideoHeight());
        // An unregistered user with MaxRecordTime unset gets a 3-minute limit, not the default of
        // 30 that RecordArg reads. The registered-user test below gets its full 60 minutes, so the
        // limit depends on registration.
        assertEquals(3 * 60 * 1000, recorder.getMaxDuration());
    }

    @Test
    public void registeredUserRecordsForMaxRecordTimeWithoutSoundByDefault() throws Exception {
        Utility.SetIsRegisteredAsTrue(app);
        Utility.SaveStringSharedPreferences(app, "MaxRecordTime", "60");
        ShadowMediaRecorder recorder = recorder(record(consent(Activity.RESULT_OK)).get());
        assertEquals(60 * 60 * 1000, recorder.getMaxDuration());
        // With nothing saved, RecordQuality falls back to 4, giving 4000000 bits per second, and
        // IsRecordAudio falls back to false, leaving the audio source at 0.
        assertEquals(4000000, recorder.getVideoEncodingBitRate());
        assertEquals(0, recorder.getAudioSource());
    }

    @Test
    public void refusedConsentStartsNothing() {
        assertNull(consent(Activity.RESULT_CANCELED));
        assertEquals("Recording was cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapStopsAndRestoresAndReopensTheVideoTab() throws Exception {
        ServiceController<RecordService> controller = record(consent(Activity.RESULT_OK));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps the intent behind the notification's content intent. Delivering it as
        // start command 2 does what a tap on the notification does.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        controller.withIntent(tap).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        // Destroy puts show_touches back to 0 and removes the notification. The stop then reopens
        // UIHome with the flag for the Video tab.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches"));
        assertEquals(0, shadowOf(notifications).size());
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(UIHome.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("IsLocatedVideoTab", false));
    }

    @Test
    public void shakeScreenOffAndRecorderInfoStopTheService() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RecordService service = record(consent(Activity.RESULT_OK)).get();
        // At rest, 9.81 is about 1 g, which is under ShakeEventListener's 2.5 g threshold. The
        // next event gives sqrt(400 + 225 + 96.2) ≈ 26.9, about 2.74 g, which stops the service.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 15f, 9.81f}).build());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A second service is needed for the screen-off check, because the first one has already
        // stopped itself.
        RecordService other = record(consent(Activity.RESULT_OK)).get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(other).isStoppedBySelf());

        // A max-duration info event stops the service through a stopService call, which the
        // application shadow records, rather than through isStoppedBySelf.
        recorder(other).getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aStopBeforeTheRecorderStartsLeavesNoRecording() {
        ServiceController<RecordService> restarted = Robolectric.buildService(RecordService.class).create();
        // A start with a null intent, which the platform delivers when it restarts a killed sticky
        // service, makes the service stop itself at once.
        restarted.get().onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());

        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class, consent(Activity.RESULT_OK)).create().startCommand(0, 1);
        // The service is destroyed at 3200 ms, and one more second of idling lets any pending
        // countdown step run. mMediaRecorder must still be null afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(helperField(controller.get(), "mMediaRecorder"));
    }

    @Test
    @Config(shadows = ShadowStopFails.class)
    public void aStopThatThrowsStillReleasesTheRecorderAndProjection() {
        ServiceController<RecordService> controller = record(consent(Activity.RESULT_OK));
        ShadowMediaRecorder recorder = recorder(controller.get());
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(helperField(controller.get(), "mMediaProjection"));
    }

    @Test
    @Config(shadows = ShadowPrepareFails.class)
    public void aRecorderThatCannotPrepareStopsTheService() {
        RecordService service = record(consent(Activity.RESULT_OK)).get();
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(helperField(service, "mMediaProjection"));
    }
}
