/*
 * Settings screen that mirrors four toggle buttons to boolean keys in SessionManager and opens the
 * store-follow and about screens from two rows. Each toggle is first set from its stored key, then
 * given a listener that writes every change straight back, so there is no separate save step. Like
 * the other header screens, it finishes itself when stopped.
 */
package com.galroren.spencersproximity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class CoreSettings extends HeaderMenuClasss {
	
	LinearLayout  storeFollow,shareNet,sigDet,acct,abt;
	ImageView store_foll_img,share_net_img,sg_det_img,acct_img,abt_img;
	
	ToggleButton sound,vibrate,usernot,rad_range;
	SessionManager pref;
	
	
	DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_settings);
		showHeader("Settings",this);
		
		db=new DBHelper(CoreSettings.this);
		pref=new SessionManager(CoreSettings.this);
		/**checking user notification setting button********************/
		
		usernot=(ToggleButton)findViewById(R.id.usernotification);
			// The checked state is restored before the listener is attached, so restoring does not
			// trigger a write back to preferences.
			if(pref.getBoolean("usernot")==true){
				usernot.setChecked(true);
				}
				usernot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// Turning on stores true; turning off removes the key instead of
							// storing false, so off is represented by the key being absent.
							pref.putBoolean("usernot", true);
				       	}else {
				       		pref.remove("usernot");
						}
						
						
					}
				});
		/**checking ##range********************/
				
				rad_range=(ToggleButton)findViewById(R.id.radius);
					// Same restore-then-listen order under the key "range".
					if(pref.getBoolean("range")==true){
						rad_range.setChecked(true);
						}
						rad_range.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									pref.putBoolean("range", true);
						       	}else {
						       		pref.remove("range");
								}
								
								
							}
						});
				/**checking sound notification setting button********************/
				
				sound=(ToggleButton)findViewById(R.id.sounds);
					// The sound and vibrate toggles follow the same pattern under their own keys.
					if(pref.getBoolean("sound")==true){
						sound.setChecked(true);
						}
						sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									pref.putBoolean("sound", true);
						       	}else {
						       		pref.remove("sound");
								}
								
								
							}
						});
						
						/**checking vibrate setting button********************/
						vibrate=(ToggleButton)findViewById(R.id.vibrate);
							if(pref.getBoolean("vibrate")==true){
								vibrate.setChecked(true);
								}
								vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										if(isChecked){
											pref.putBoolean("vibrate", true);
								       	}else {
								       		pref.remove("vibrate");
										}
										
										
									}
								});
		storeFollow=(LinearLayout)findViewById(R.id.storeFollow);
		storeFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening StoreFollowDetails stops this screen and onStop then finishes it, so
				// pressing back there does not return here.
				startActivity(new Intent(CoreSettings.this, StoreFollowDetails.class));
			}
		});
		abt=(LinearLayout)findViewById(R.id.abt);
		abt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CoreSettings.this, AboutDetails.class));
			}
		});
		
	}
	@Override
	protected void onStop() {
		// Every navigation away destroys settings, and the toggles are rebuilt from preferences on
		// the next launch.
		finish();
		super.onStop();
	}
	
	
}
