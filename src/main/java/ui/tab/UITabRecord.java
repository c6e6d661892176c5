/*
 * Shows the record tab: onCreateView inflates the layout, loads the ad and wires the controls.
 * Pressing record shows the prompt area and hides the demo notice and the ad, then asks
 * PublicParFun to start recording. The close button finishes the host activity.
 */
package ui.tab;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bll.PublicParFun;
import bll.Utility;

import com.google.android.gms.ads.AdView;

import info.dodata.screenrecorder.R;

import model.MPublicParFun;

public class UITabRecord extends Fragment implements MPublicParFun.MyFragmentInterface
{
	private Context mContext;
	private View mView;
	
	private LinearLayout mLinearLayout;
	
	private AdView adView;
	private TextView tvForDemo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.layout_tab_record, container, false);
		mContext=mView.getContext();
		
		mLinearLayout=(LinearLayout)mView.findViewById(R.id.linearLayoutPrompt);
		adView=(AdView)mView.findViewById(R.id.adView);
		
		Utility.SetAD(adView);
		SetControls();
		

		return mView;
	}
	
	private void SetControls()
	{
		mView.findViewById(R.id.imageViewRecord).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				SetPromptView(true);
				tvForDemo.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
				
				PublicParFun.AskForRecord(mContext);
			}
		});
		
		
		mView.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				getActivity().finish();
			}
		});
		
		// Assigned here, after the record listener is set, but clicks only arrive once
		// onCreateView returns, so the field is set by then.
		tvForDemo=(TextView)mView.findViewById(R.id.textViewForUnRegister);
		// The minute limit from resources is passed to the format string as a String.
		String s=String.format(getString(R.string.DemoDurationPrompt), getResources().getInteger(R.integer.UnRegisterRecordTimeInMinutes)+"");
		tvForDemo.setText(s);
		// The demo notice appears only for unregistered users.
		if(Utility.IsRegistered(mContext))
			tvForDemo.setVisibility(View.GONE);
		else
			tvForDemo.setVisibility(View.VISIBLE);
		
		// The prompt area starts hidden until record is pressed.
		SetPromptView(false);
		
	}

	


	private void SetPromptView(boolean isDisplay)
	{
		if(isDisplay)
		{
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mLinearLayout.setVisibility(View.GONE);
		}
	}



	@Override
	public void onFragmentBecomeVisible() {
		
	}
	
}
