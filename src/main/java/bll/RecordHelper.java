package bll;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Toast;

import info.dodata.screenrecorder.R;

import java.io.IOException;

import model.RecordArg;

/**
 * Owns one recording session: the countdown, the recorder, the projection and the virtual display.
 * StopRecord tears them down.
 */
public class RecordHelper {
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mProjectionManager;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private Context mContext;
    private Toast mToastText;
    private CountDownTimer mCountDownTimer;
    private Handler mHandler;

    public RecordHelper(Context context) {
        this.mContext = context;
    }


    public void StartRecord(final RecordArg mRecordArg, final int resultCode, final Intent data) {

        // The countdown runs delaySeconds and ticks every second. For example, 3 gives 3000 ms and
        // ticks at 3 and 2.
        mCountDownTimer = new CountDownTimer(mRecordArg.delaySeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2980 ms left shows as 2.
                String text = mContext.getString(R.string.CountDownInfo) + millisUntilFinished / 1000;

                // One Toast is reused, so each tick replaces the text instead of queuing another
                // toast.
                if (mToastText == null) {
                    mToastText = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                }
                mToastText.setText(text);
                mToastText.show();
            }

            @Override
            public void onFinish() {
                //make the toast diappear as soon as possible, otherwise,
                // the toast may also be recorded,which is I dont want to see..
                if (mToastText != null) {
                    mToastText.cancel();
                }
                //Postpone 0.5 second to make sure toast has already disappear compeletely.
                mHandler = new Handler();
                // The 500 ms delay gives the cancelled toast time to fade before capture starts,
                // so it is not in the video. StopRecord removes it if it has not run yet.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecordUsingThead(mRecordArg, resultCode, data);
                    }
                }, 500);

            }
        }.start();


    }

    /**
     * Order matters: the recorder is configured and prepared before the virtual display takes its
     * surface. resultCode and data are the screen-capture consent result.
     */
    private void RecordUsingThead(RecordArg mRecordArg, int resultCode, Intent data) {

        mProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        //初始化MediaRecorder
        mMediaRecorder = new MediaRecorder();
        //Any info from the recorder (e.g. max duration reached) stops the service.
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Intent intent = new Intent(mContext, RecordService.class);
                mContext.stopService(intent);
            }
        });
        initRecorder(mRecordArg);
        if (!prepareRecorder()) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            mContext.stopService(new Intent(mContext, RecordService.class));
            return;
        }

        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        MediaProjectionCallback mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay(mRecordArg);
        StartRecordInThread();
    }

    /**
     * Can be called before recording begins: it cancels a pending countdown or delayed start, and
     * the recorder block is skipped while mMediaRecorder is null.
     */
    public void StopRecord() {
        try {
            if (mCountDownTimer != null) {
                Utility.LogError("Cancel Recording ");
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        } catch (Exception ex) {
            Utility.LogError("Cancel Recording " + ex.getMessage() + "  " + ex.toString());
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (mMediaRecorder != null) {
                // stop() finishes the MP4 file before the display and projection are released. It
                // throws when no data was recorded yet, and the release still goes on.
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException ex) {
                    Utility.LogError("StopRecord Error " + ex.getMessage() + "  " + ex.toString());
                }
                mMediaRecorder.reset();
                mVirtualDisplay.release();
                mMediaRecorder.release();
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception ex) {
            Utility.LogError("StopRecord Error " + ex.getMessage() + "  " + ex.toString());
        }

    }

    //Start recording in a separate thread
    private void StartRecordInThread() {
        // start() runs on a new thread, not the thread that called RecordUsingThead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mMediaRecorder.start();
                } catch (IllegalStateException ex) {
                    // StopRecord released the recorder before this thread got to start it.
                    Utility.LogError("StartRecord Error " + ex.getMessage());
                }
            }
        }).start();

    }

    /**
     * Registered on the projection. Its onStop does nothing, so a projection stopped by the system
     * is not handled here.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
        }
    }

    /**
     * MediaRecorder needs its sources set before setOutputFormat and its encoders after it. The
     * audio source and audio encoder are set only together.
     */
    private void initRecorder(RecordArg mRecordArg) {
        if (mRecordArg.isRecordAudio) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (mRecordArg.isRecordAudio) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        // recordQuality is in megabits per second: 4 gives 4,000,000 bps.
        mMediaRecorder.setVideoEncodingBitRate(mRecordArg.recordQuality * 1000 * 1000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(mRecordArg.screenWidth, mRecordArg.screenHeight);
        //The record will stop when time is up if MaxDuration is set.
        if (Utility.IsRegistered(mContext) == true) {
            //Special situation, Passed in 0, that is unlimited time.
            mMediaRecorder.setMaxDuration(mRecordArg.maxRecordTime * 60 * 1000);
        } else {
            //MaxDuration takes effect if you don't register app.
            mMediaRecorder.setMaxDuration(mContext.getResources().getInteger(R.integer.UnRegisterRecordTimeInMinutes) * 60 * 1000);
        }
        mMediaRecorder.setOutputFile(mRecordArg.savedVideoFilename);


    }

    /**
     * A failed prepare is logged and returns false, and RecordUsingThead then stops the service
     * instead of creating the display and starting the recorder.
     */
    private boolean prepareRecorder() {
        try {
            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Utility.LogError(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Utility.LogError(e.getMessage());
        }
        return false;
    }

    /**
     * The display mirrors the screen onto the recorder surface at the same width and height passed
     * to setVideoSize.
     */
    private VirtualDisplay createVirtualDisplay(RecordArg mRecordArg) {
        return mMediaProjection.createVirtualDisplay("ScreenRecord",
                mRecordArg.screenWidth, mRecordArg.screenHeight, mRecordArg.mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);
    }


}
