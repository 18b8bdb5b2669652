/*
 * Shows one offer's image, texts, price and validity date, and lets the user subscribe, mark it
 * not interested or call support. The offer is built from intent extras when saveData is "search",
 * and otherwise loaded from DBHelper by the "cid" extra. Each button handler reads the subscribed
 * flag from DBHelper again at click time, so it acts on the stored state rather than the state
 * seen in onCreate. Time on screen is counted from onCreate and reported through
 * CustomAnalyticsData when the user subscribes, marks the offer not interested or presses back.
 */
package com.galroren.spencersproximity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.norvinex.utils.BeaconData;

public class DetailsOffersActivity extends HeaderMenuClasss{

	DBHelper db;
	
	BeaconData bd;
	String cid;
	
	//Analytics
	CustomAnalyticsData obj;
	/**
	 * Start of the visible interval, set in onCreate; sendStat subtracts it from the current time.
	 */
	long appearTime;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		showHeader("Offer Details",this);
		
		ImageView big_img = (ImageView) findViewById(R.id.bigimage);
		final Button subscribe = (Button) findViewById(R.id.bt_subscribe);
		
		db = new DBHelper(this);
		
		String intentData = getIntent().getStringExtra("saveData");
		// Only the exact value "search" takes this branch; any other value, including a missing
		// extra, reads the offer from the database.
		if(intentData!=null && intentData.equals("search")){
			bd = new BeaconData();
			// deleteCharAt(0) drops the first character of largeImg before the site URL is
			// prepended, e.g. "/p/a.png" becomes SITE_URL_Live followed by "p/a.png"; a null
			// largeImg throws here.
			StringBuilder sb = new StringBuilder(getIntent().getStringExtra("largeImg"));
			bd.offerBimg = Constant.SITE_URL_Live + sb.deleteCharAt(0);
			bd.campDes = getIntent().getStringExtra("des");
			bd.campName = getIntent().getStringExtra("title");
			// No price extra is read on this path, so the price view is set to empty.
			bd.price = "";
			bd.deviceCode = getIntent().getStringExtra("deviceCode");
			bd.storeCode = getIntent().getStringExtra("storeCode");
			cid = getIntent().getStringExtra("beaconOfferId");
		}else{
		
		cid = getIntent().getStringExtra("cid");
		bd = db.getOfferDetails(cid);
		
		// Only "N" counts as not subscribed; any other stored value shows "Subscribed". The search
		// path leaves the layout's own label.
		if(db.getIsSubscribed(cid).equals("N")){
			subscribe.setText("Subscribe");
		}else{
			subscribe.setText("Subscribed");
		}}
		
		
		// The placeholder stays visible until Picasso finishes loading offerBimg.
		Picasso.with(this).load(bd.offerBimg).placeholder(R.drawable.plz_lod).into(big_img);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(bd.campDes);
		
		TextView des = (TextView) findViewById(R.id.tv_des);
		des.setText(bd.campName);
		
		TextView price = (TextView) findViewById(R.id.tv_price);
		price.setText(bd.price);
		
		TextView offerValidTo = (TextView) findViewById(R.id.tv_validity);
		offerValidTo.setText(bd.offerDateTo);
		
		//Analytics
		
		obj = new CustomAnalyticsData(getApplicationContext(),db,getApplication());
		appearTime = System.currentTimeMillis();
		subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(db.getIsSubscribed(cid).equals("N")){
					
					//Analytics
					sendStat();
					// sendStat runs first so the reported time covers the whole stay up to
					// leaving.
					Intent intent = new Intent(DetailsOffersActivity.this,Subscribe.class);
					intent.putExtra("beaconOfferId", cid);
					intent.putExtra("beaconUUID", bd.deviceCode);
					intent.putExtra("productSku", cid);
					intent.putExtra("merchantCode", bd.storeCode);
					startActivity(intent);
					// Finishing here means going back from Subscribe does not return to these
					// details.
					finish();
				}else{
					Toast.makeText(DetailsOffersActivity.this, "Offer already subscribed!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button not_interested = (Button) findViewById(R.id.bt_not_interested);
		not_interested.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(db.getIsSubscribed(cid).equals("N"))
				{
					//Analytics
					sendStat();
					
				// Stores "N" as the interest flag and closes, ending the time counted by sendStat.
				db.setIsInterested(cid, "N");
				finish();
				}else{
					Toast.makeText(DetailsOffersActivity.this, "Offer already subscribed!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		TextView call_support = (TextView) findViewById(R.id.tv_call_support);
		
		call_support.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// ACTION_CALL places the call directly; any exception thrown by startActivity
					// is caught and replaced by a toast.
					Intent i = new Intent(Intent.ACTION_CALL);
					i.setData(Uri.parse("tel:18005550100"));
					startActivity(i);

				} catch (Exception e) {

					Toast.makeText(getApplicationContext(),"Check your phone signal", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The Handler is bound to the main thread that runs onCreate, so the overlay is shown on
		// that thread after 2000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showOverLay("detailsoffer");
			}
		}, 2000);
	}

	@Override
	public void onBackPressed() {
	    // The stat is sent before the superclass finishes the activity.
	    sendStat();
	    super.onBackPressed();
	}
	
	// Reports how long the offer was visible, in seconds
	private void sendStat() {
		// Integer division truncates to whole seconds, e.g. 4999 ms gives 4.
		long visibleTime = ((System.currentTimeMillis()-appearTime)/1000);
		
		// storeCode is sent as the merchant id and deviceCode as the trigger event type.
		String merchantId = bd.storeCode;
		String triggerEventType = bd.deviceCode;
		
		obj.beaconOfferView(merchantId, triggerEventType, Math.round(visibleTime));
	}
}
