/*
 * Sends a customer's subscription to a beacon offer and reacts to the server's answer. onCreate
 * reads the offer details from the launching intent. When a connection is reported it starts the
 * Subscription task; otherwise it stores an offline subscription in DBHelper. The task sends a GET
 * request off the main thread and keeps the reply in responseData. onPostExecute then maps the
 * values of the returned JSON object to a thank-you view, an already-added dialog, an offer-ended
 * dialog or a toast.
 */
package com.galroren.spencersproximity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Subscribe extends Activity {

	/**
	 * Local database used to look up product rows for productSku and to store its subscribed flag.
	 */
	DBHelper db;
	
	/**
	 * Raw server reply. It is written by doInBackground and read back in onPostExecute, where null
	 * means the server gave no response.
	 */
	public String responseData = null;
	private JSONParser jsonParser = new JSONParser();
	
	/**
	 * These are copied from intent extras in onCreate and sent as request parameters; productSku
	 * travels under the parameter name categoryCode.
	 */
	public String productSku;
	public String beaconUUID;
	public String merchantCode;
	public String macAddr;
	private String offerId;
	
	private LinearLayout thanks;
	
	ConnectionDetector connectionDetector;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Supplies the stored custId sent with the request, and receives the visitor type after a
	 * successful subscription.
	 */
	SessionManager pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.subscribe);
		
		db = new DBHelper(this);
		Bundle data = getIntent().getExtras();
		connectionDetector = new ConnectionDetector(getApplicationContext());
		productSku = data.getString("productSku");
		offerId = data.getString("beaconOfferId");
		beaconUUID = data.getString("beaconUUID");
		merchantCode = data.getString("merchantCode");
		
		
		/*
		 * Defining thanks view
		 */
		thanks = (LinearLayout) findViewById(R.id.thankyou_area);
		thanks.setVisibility(View.GONE);
		pref = new SessionManager(this);
		// Without a connection no request is sent. The toast is shown, the subscription is stored
		// locally for the product rows and customer id, and the activity stays open.
		if(connectionDetector.isConnectingToInternet()){
			/*
			 * Asynch call subscription
			 */
			new Subscription().execute();
	    }else{
	    	Toast.makeText(Subscribe.this, "Network not available, please try after some time.", Toast.LENGTH_SHORT).show();
	    	db.setOfflineSubscribed(db.getSingleBndlProduct(productSku), pref.getData("custId"));
	    }
	}
	
	/*
	 * Background Async Task to subscribe to the beacon offer
	 */
	private class Subscription extends AsyncTask<String, String, String> {
		/*
		 * Class Name for logging
		 */
		private static final String TAG = "Subscription";
		/*
		 * Before starting background thread Show Progress Dialog
		 */
		ProgressDialog pDialog;
		/**
		 * The dialog stays up until onPostExecute dismisses it, and touches outside it do not
		 * close it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Subscribe.this);
			pDialog.setMessage("Subscribing. Please Wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		/*
		 * Sending the subscription request to the server
		 */
		protected String doInBackground(String... args) {
			/*
			 * preparing params
			 */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// These parameters go to the createBeaconRegCustInfo endpoint as a GET query, with
			// status fixed to SC.
			params.add(new BasicNameValuePair("beaconUUID", beaconUUID));
			params.add(new BasicNameValuePair("categoryCode", productSku));
			params.add(new BasicNameValuePair("beaconOfferId", offerId));
			
			params.add(new BasicNameValuePair("custId", pref.getData("custId")));
			params.add(new BasicNameValuePair("merchantCode", merchantCode));
			params.add(new BasicNameValuePair("status", "SC"));
			System.out.println(Constant.BASE_URL + "createBeaconRegCustInfo?"+ params);
			// Runs on the background thread. The reply, which may be null, is both returned and
			// kept in responseData.
			responseData = jsonParser.makeHttpRequest(Constant.BASE_URL + "createBeaconRegCustInfo", "GET", params);
			return responseData;
		}

		/*
		 * After completing background task
		 */
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.e("Response data", String.valueOf(responseData));			
			// A null reply closes the activity without any message to the user.
			if (responseData == null) {
		    	 /*
		    	  * Server not Response
		    	  */
		    	 Log.e(TAG, "Server is not responding!");
		    	 Subscribe.this.finish();
		     } else {
		    	 
		    	 try{
		    		 JSONObject dataVals = new JSONObject(responseData); 
			    	 // Every key of the reply is checked. Its value, compared case-insensitively,
			    	 // picks the branch, so a reply with several keys can run several branches.
			    	 Iterator iter = dataVals.keys();
			    	 
			    	 
				    while(iter.hasNext()){
				     String key = (String)iter.next();

				     if(dataVals.getString(key).equalsIgnoreCase("OK")) {
				    	 
				    	 // The first product row for the SKU supplies storeCode and macaddr to the
				    	 // analytics call. With no rows, get(0) throws, and the catch below only
				    	 // prints the trace.
				    	 ArrayList<HashMap<String, String>> prdData =  db.getSingleBndlProduct(productSku);
				    	 
				    	 thanks.setVisibility(View.VISIBLE);
				    	 pref.putData("type", "Returning visitor");
				    	 
				    	 CustomAnalyticsData obj=new CustomAnalyticsData(getApplicationContext() , db , Subscribe.this.getApplication());
							obj.beaconOfferSubscribed(prdData.get(0).get("storeCode"), prdData.get(0).get("macaddr"));
				    	 // The handler is created on the main thread. After 2000 ms it sets the
				    	 // flag to Y and closes the activity there, leaving the thank-you view
				    	 // visible in the meantime.
				    	 Handler handler = new Handler();
				    	 handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								/*
								 * Setting is interested Y
								 */
								db.setIsSubscribed(productSku, "Y");
								Subscribe.this.finish();
							}
						}, 2000);
				     }else if(dataVals.getString(key).equalsIgnoreCase("EXIST")){
				    	 // For an already subscribed offer the flag is set to Y at once, before
				    	 // the dialog appears.
				    	 Log.e("ok", "exist");   
				    	 /*
				    	  * Subscribe exist
				    	  */
				    	/*
				    	 * Setting is interested Y
				    	 */
				    	db.setIsSubscribed(productSku, "Y");
				    	// onPostExecute already runs on the main thread, so this block runs
				    	// immediately. Only the Close button dismisses the dialog, and it also
				    	// finishes the activity.
				    	runOnUiThread(new Runnable() {
                            public void run() {
                            
                         	   AlertDialog.Builder builder = new AlertDialog.Builder(Subscribe.this);
                         	   builder.setTitle("Offer Added")
                              		.setMessage("Already added to favourite.")
                              		.setCancelable(false)
                              		.setNegativeButton("Close",new DialogInterface.OnClickListener() {
                              					public void onClick(DialogInterface dialog, int id) {
                              						dialog.cancel();
                              						Subscribe.this.finish();
                              					}
                              				});
                               		AlertDialog alert = builder.create();
                               		alert.show();
                              
                            }
				    	});
				     }else if(dataVals.getString(key).equalsIgnoreCase("ENDED")){
				    	 // An ended offer leaves the subscribed flag unchanged and only shows a
				    	 // dialog whose Close button finishes the activity.
				    	 Log.e("ok", "ended");    
				    	 
				    	 runOnUiThread(new Runnable() {
	                            public void run() {
	                            
	                         	   AlertDialog.Builder builder = new AlertDialog.Builder(Subscribe.this);
	                         	   builder.setTitle("Offer Ended")
	                              		.setMessage("Sorry!! Offer Expired")
	                              		.setCancelable(false).setIcon(R.drawable.fail)
	                              		.setNegativeButton("Close",new DialogInterface.OnClickListener() {
	                              					public void onClick(DialogInterface dialog, int id) {
	                              						dialog.cancel();
	                              						Subscribe.this.finish();
	                              					}
	                              				});
	                               		AlertDialog alert = builder.create();
	                               		alert.show();
	                              
	                            }
					    	});
				    	 
				     }else {
				    	 // Any other value shows the raw reply in a toast and closes the activity.
				    	 Log.e("ok", "other");    
				    	 /*
				    	  * Showing toast: No Response
				    	  */
				     	 Toast.makeText(getApplicationContext(), "No Response" + responseData, Toast.LENGTH_SHORT).show();
						 Subscribe.this.finish();
				     }
			    	 }
		    	 }catch(Exception e){
		    		 // Malformed JSON or a failure in the branches above ends up here, and the
		    		 // activity is not finished.
		    		 e.printStackTrace();
		    	 }			    			    	
		     }
		}
	}
	
}
