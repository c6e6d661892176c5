/*
 * Shared static helpers: registration and trial-expiry checks built on the default
 * SharedPreferences, ad display gated on registration, feedback and sharing intents, file and
 * running-service checks, a time formatter, and typed preference read/write wrappers. IsRegistered
 * is the gate that the other helpers rely on. It decides whether ads load and whether IsExpired
 * consults the trial date, and in RecordHelper it decides which maximum recording duration
 * applies. Every writer here uses commit, so each value is saved before the call returns.
 */
package bll;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.dodata.screenrecorder.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utility {

    /**
     * Returns true when SetIsRegisteredAsTrue has set the IsRegistered preference or when the
     * IsProVersion resource is true; a true resource overrides an unset preference.
     */
    public static boolean IsRegistered(Context myContext) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        Boolean registeredStatus = mSharedPreferences.getBoolean("IsRegistered", false);
        Boolean isPro = myContext.getResources().getBoolean(R.bool.IsProVersion);
        if (isPro) {
            registeredStatus = true;
        }
        return registeredStatus;
    }

    public static void SetIsRegisteredAsTrue(Context myContext) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("IsRegistered", true);
        edit.commit();
    }

    public static void SetAD(AdView adView) {
        if (Utility.IsRegistered(adView.getContext()) != true) {
            // Unregistered users get an ad request that marks the emulator as a test device; for
            // registered users the view is hidden and removed from layout with GONE.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public static boolean IsExpired(Context myContext) {
        boolean isExpired = false;
        // Registered users never expire; others expire once the current time is past the stored
        // trial end.
        if (Utility.IsRegistered(myContext) == false) {
            Date currentDate = new Date(System.currentTimeMillis());
            Date expiredDate = GetExpiredDate(myContext);
            if (currentDate.after(expiredDate)) {
                isExpired = true;
            }
        }
        return isExpired;
    }

    /**
     * The trial end is stored under a key that includes versionName, so each new version name
     * starts a fresh trial on its first check; if the package lookup fails, the key is plain
     * ExpiredDate.
     */
    private static Date GetExpiredDate(Context myContext) {
        String version = "";
        try {
            version = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String key = "ExpiredDate" + version;
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        long longExpiredDate = mSharedPreferences.getLong(key, 0);
        // Zero means no date is stored yet, so the first call sets the end to now plus TrialDay
        // days and saves it; later calls reuse that date.
        if (longExpiredDate == 0) {
            longExpiredDate = getDateAfter(new Date(System.currentTimeMillis()), myContext.getResources().getInteger(R.integer.TrialDay)).getTime();
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putLong(key, longExpiredDate);
            edit.commit();
        }
        return new Date(longExpiredDate);
    }

    private static Date getDateAfter(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Setting DATE past the end of the month relies on the default lenient Calendar to roll
        // over. For example, Jan 30 plus 7 gives DATE 37, which is read back as Feb 6.
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.getTime();
    }


    public static void SendFeedbackByEmail(Context mContext) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps; when none is installed,
        // the toast is shown instead.
        data.setData(Uri.parse("mailto:" + mContext.getString(R.string.FeedbackEmailAddress)));
        data.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.FeedbackEmailSubject));
        data.putExtra(Intent.EXTRA_TEXT, "");
        try {
            mContext.startActivity(data);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getString(R.string.defautlNoClient), Toast.LENGTH_SHORT).show();
        }
    }


    public static void RecommendAPP(Context myContext) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // NEW_TASK lets a non-Activity context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // feild params
        intent.putExtra(Intent.EXTRA_TITLE, myContext.getString(R.string.ShareTitle));
        intent.putExtra(Intent.EXTRA_SUBJECT, myContext.getString(R.string.ShareTitle));
        intent.putExtra(Intent.EXTRA_TEXT, myContext.getString(R.string.ShareContent));
        try {
            // title ,select share the way.
            myContext.startActivity(Intent.createChooser(intent, myContext.getString(R.string.defautlClient)));
        } catch (ActivityNotFoundException e) {
            // no other mode
            Toast.makeText(myContext, myContext.getString(R.string.defautlNoClient), Toast.LENGTH_SHORT).show();
        }
    }


    public static void OpenActivity(Context mContext, Class<?> myClass) {
        Intent intent = new Intent().setClass(mContext, myClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * As written this always returns false, so LogError writes nothing.
     */
    public static Boolean IsDebug() {
        Boolean isdebug = false;
        return isdebug;
    }

    public static void LogError(String error) {
        if (IsDebug() == true) {
            Log.e("My", error);
        }
    }

    public static void CreateFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders; its boolean result is ignored.
            file.mkdirs();
        }

    }

    public static boolean DeleteFile(String filePath) {
        boolean isdelete = false;
        File file = new File(filePath);
        // Returns false for a directory, a missing path or a failed delete; only a regular file is
        // removed.
        if (file.isFile() && file.exists()) {
            isdelete = file.delete();
        }
        return isdelete;
    }

    public static boolean IsRunningAService(Context mContext, String className) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = am.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            //如果类名相同
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each field subtracts the whole larger units already counted. For example, 3,723,000 ms gives
     * 1 hour, 62 − 60 = 2 minutes and 3,723 − 3,720 = 3 seconds, printed as 01:02:03. Hours do not
     * wrap at 24 and can run past two digits.
     */
    public static String ConvertMillisecondsToHMmSs(long millis) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * These wrappers use the default SharedPreferences file, the same one that IsRegistered and
     * the trial date read; writes use commit, which saves synchronously before returning.
     */
    public static int GetIntSharedPreferences(Context mContext, String key, int defaultvalue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getInt(key, defaultvalue);
    }

    public static void SaveIntSharedPreferences(Context mContext, String key, int index) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, index);
        editor.commit();
    }

    public static String GetStringSharedPreferences(Context mContext, String key, String defaultvalue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString(key, defaultvalue);
    }

    public static void SaveStringSharedPreferences(Context mContext, String key, String input) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, input);
        editor.commit();
    }

    /**
     * defaultvalue is unboxed to boolean for getBoolean, so it must not be null.
     */
    public static Boolean GetBooleanSharedPreferences(Context mContext, String key, Boolean defaultvalue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getBoolean(key, defaultvalue);

    }

    public static void SaveBooleanSharedPreferences(Context mContext, String key, Boolean input) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, input);
        editor.commit();

    }
}
