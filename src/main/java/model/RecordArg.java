package model;

import android.content.Context;
import android.util.DisplayMetrics;

import bll.Utility;

/**
 * The settings of one recording: the stored preferences of mypreference.xml, with its defaults,
 * and the screen's size and density.
 */
public class RecordArg {
    public int delaySeconds;
    public boolean isRecordAudio;
    /** Megabits per second. */
    public int recordQuality;
    public int screenWidth;
    public int screenHeight;
    public int mScreenDensity;
    /** Minutes. */
    public int maxRecordTime;
    public String savedVideoFilename;

    public RecordArg(Context mContext) {
        // ListPreference stores its values as strings.
        delaySeconds = Integer.parseInt(Utility.GetStringSharedPreferences(mContext, "DelayTime", "3"));
        maxRecordTime = Integer.parseInt(Utility.GetStringSharedPreferences(mContext, "MaxRecordTime", "30"));
        recordQuality = Integer.parseInt(Utility.GetStringSharedPreferences(mContext, "RecordQuality", "4"));
        isRecordAudio = Utility.GetBooleanSharedPreferences(mContext, "IsRecordAudio", false);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;

        savedVideoFilename = MPublicParFun.GetNewVideoFullFileName(mContext);
    }
}
