/*
 * Collects a name, an optional email and feedback text, checks them, and sends them to the server
 * in a background task. Checks run in the order name, email format, feedback, and only the first
 * failure is shown as an alert. SendFeedback shows a progress dialog, builds a query URL from
 * stored session values plus the encoded email and text, and closes the activity only on a
 * non-empty, non-error, non-HTML reply.
 */
package com.galroren.spencersproximity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvinex.socket.support.PostData;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class Feedback extends HeaderMenuClasss{

	EditText name,email,feedback;
	Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		showHeader("Feedback", this);
		
		name = (EditText) findViewById(R.id.ed_name);
		email = (EditText) findViewById(R.id.ed_email);
		feedback = (EditText) findViewById(R.id.ed_feedback);
		submit = (Button) findViewById(R.id.bt_submit);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden from the focused view before any alert or progress dialog
				// appears.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				if(name.getText().length() == 0){
					new AlertDialog.Builder(Feedback.this)
					.setMessage("Please enter name.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}else if((email.getText().length() > 0) && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()){
					// Email is optional: it is checked against Patterns.EMAIL_ADDRESS only when
					// something was typed.
					new AlertDialog.Builder(Feedback.this)
					.setMessage("Entered email id is not valid.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}else if(feedback.getText().length() == 0){
					new AlertDialog.Builder(Feedback.this)
					.setMessage("Please enter feedback.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}else{
					// The execute argument is not used; doInBackground reads the email and text
					// given to the constructor.
					new SendFeedback(email.getText().toString(), feedback.getText().toString()).execute("");
				}
				
			}
		});
	}
	
	private class SendFeedback extends AsyncTask<String, String, String> {
	    private JSONParser jsonParser = new JSONParser();
	    
	    /**
	     * onPostExecute reads this field rather than its result parameter; both hold the same
	     * value.
	     */
	    private String responseData = null;
	    
	    String email,text;
	    List<NameValuePair> args;
	    ProgressDialog pDialog;
	    
	    public SendFeedback(String email,String text){
	    	this.email = email;
	    	this.text = text;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        pDialog = new ProgressDialog(Feedback.this);
	        pDialog.setMessage("Sending feedback...");
	        pDialog.setIndeterminate(false);
	        // The dialog cannot be closed by tapping outside; it stays until onPostExecute
	        // dismisses it.
	        pDialog.setCanceledOnTouchOutside(false);
	        pDialog.show();
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected String doInBackground(String... args) {
	 
	    	PostData pd = new PostData();
	    	
	        try {
	        	// Email and text are passed through Uri.encode, e.g. a space becomes %20; the
	        	// merchant, store and mobile values from pref are appended as stored.
	        	responseData = pd.post1(Constant.BASE_URL_Live + "submitFeedback?merchantId="+pref.getData("merchant_id")+"&StoreId="+pref.getData("store_id")+"&moboleNo="+pref.getData("custMobile")+"&emailId="+Uri.encode(email)+"&text="+Uri.encode(text));
	        	Log.e("Response", responseData);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return responseData;
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        pDialog.dismiss();
	        // A null reply or the literal "error" in any letter case counts as no server answer.
	        if(responseData!=null && !responseData.equalsIgnoreCase("error")){
	        	// An empty reply or one containing "html>" is only logged; the activity stays open
	        	// and no toast is shown.
	        	if(!responseData.equalsIgnoreCase("") && !responseData.contains("html>")){
	        		Toast.makeText(Feedback.this, "Feedback sent successfully.", Toast.LENGTH_SHORT).show();
					finish();
	        	}else{
	    			Log.e("RESPONSE == ",responseData);
	    		}
	        }else{
				Toast.makeText(appContext, "Server is not responding!", Toast.LENGTH_SHORT).show();
			}
	    }
	}

}
