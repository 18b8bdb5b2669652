/*
 * Dialog fragment that shows a first-time offer layout without a title bar and closes when its
 * dismiss image is tapped.
 */
package com.galroren.spencersproximity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

public class FirstTimeOfferFragment extends DialogFragment {
	
	SessionManager pref;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.first_time_offer_layout,container, false);
		// The title feature has to be requested before the dialog's content is attached, which
		// onCreateView precedes.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		pref = new SessionManager(getActivity());
		// The flag is stored as soon as the view is built, so it is set whether or not the user
		// taps dismiss.
		pref.putBoolean("not_first_time", true);
		
		ImageView dissmiss = (ImageView) rootView.findViewById(R.id.iv_dissmiss);
		
		dissmiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		
		return rootView;
	}
}
