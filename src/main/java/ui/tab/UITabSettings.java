/*
 * Shows the recording settings from a preference XML inside a custom layout with an ad and a close
 * button. For the DelayTime, MaxRecordTime and RecordQuality list preferences, the title shows the
 * chosen entry, formatted into a string resource named by the key plus Title. SetAllTitle sets
 * each title once on creation, and the change listeners rewrite it on each new choice.
 */
package ui.tab;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import bll.Utility;

import com.google.android.gms.ads.AdView;

import info.dodata.screenrecorder.R;

import model.MPublicParFun;

public class UITabSettings extends PreferenceFragment implements MPublicParFun.MyFragmentInterface
{
	private Context mContext;
	private View mView;
	
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Preferences must be loaded here, before onCreateView, because SetControls and
		// SetAllTitle look them up by key.
		addPreferencesFromResource(R.xml.mypreference);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.layout_tab_settings, container, false);
		mContext=mView.getContext();

		adView=(AdView)mView.findViewById(R.id.adView);
		Utility.SetAD(adView);
		
		SetControls();
		SetAllTitle();
		
		return mView;
	}

	private void SetControls()
	{
		mView.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				getActivity().finish();
			}
		});	
		
		
		SetAllListPreferenceChange();
		
		
	}


	private void SetAllTitle()
	{
		SetTitle("DelayTime", "DelayTimeTitle");
		SetTitle("MaxRecordTime", "MaxRecordTimeTitle");
		SetTitle("RecordQuality", "RecordQualityTitle");
	}
	
	
	// Shows the selected entry in the preference title, using the named string resource as format
	private void SetTitle(String controlKey,String stringKey)
	{
		ListPreference mListPreference = (ListPreference) getPreferenceManager().findPreference(controlKey);
		
		CharSequence s=mListPreference.getEntry();
		// The string resource is found by name at runtime, so renaming it makes this lookup fail
		// when it runs rather than at compile time.
		int id = getResources().getIdentifier(stringKey, "string", mContext.getPackageName());
		mListPreference.setTitle(String.format(mContext.getString(id), s));
	}
	
	private void SetAllListPreferenceChange()
	{
		SetListPreferenceChange("DelayTime", "DelayTimeTitle");
		SetListPreferenceChange("MaxRecordTime", "MaxRecordTimeTitle");
		SetListPreferenceChange("RecordQuality", "RecordQualityTitle");
	}
	
	private void SetListPreferenceChange(String controlKey,final String stringKey)
	{
		final ListPreference mListPreference = (ListPreference) getPreferenceManager().findPreference(controlKey);
		mListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// newValue is the stored value, not the label, so its index among the entry values
				// picks the matching display entry; for example, the value at index 2 shows entry
				// 2.
				int index = mListPreference.findIndexOfValue(newValue.toString());
				int id = getResources().getIdentifier(stringKey, "string", mContext.getPackageName());
				String s=String.format(mContext.getString(id), mListPreference.getEntries()[index]);
				
				mListPreference.setTitle(s);
				// Returning true lets the preference save the new value.
				return true;
			}
		});
	}


	@Override
	public void onFragmentBecomeVisible() {
		
	}
	
}
