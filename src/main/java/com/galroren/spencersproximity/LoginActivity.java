/*
 * Login screen that takes a mobile number, makes sure the device has a GCM registration id, and
 * registers the customer with the server. On creation it goes straight to ScanActivity when
 * SessionManager already holds custMobile. A valid button press checks Play Services, then runs
 * RegisterInBackground if no id is stored. That task stores a new id and starts Subscription;
 * otherwise Subscription starts at once. Subscription sends device id, number and registration id,
 * and on a positive custId saves custMobile, custId and type, so later launches skip this screen.
 */
package com.galroren.spencersproximity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HeaderMenuClasss
{
    /**
     * Holds the raw server reply; Subscription sets it on its worker thread and reads it again in
     * onPostExecute.
     */
    private String responseData = null;
    private JSONParser jsonParser = new JSONParser();
    /**
     * regid is filled from preferences on click or by RegisterInBackground, and tosmstext keeps
     * the trimmed number from the last valid click; Subscription reads both off the UI thread.
     */
    String regid, tosmstext;
    EditText edtPhone;
    Button btnLogin;
    SessionManager pref;
    GoogleCloudMessaging gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showHeader("Login", this);
        pref = new SessionManager(this);

        // A stored custMobile means an earlier subscription succeeded, so the user moves on to
        // ScanActivity and this activity finishes; finish() does not return from onCreate, so
        // handleItem below still runs.
        if(pref.getData("custMobile")!=null)
        {
            Intent i = new Intent(LoginActivity.this, ScanActivity.class);
            startActivity(i);
            finish();
        }

        handleItem();
    }

    /**
     * Validates the mobile number on login and starts GCM registration and subscription.
     */
    private void handleItem()
    {
        edtPhone = (EditText) findViewById(R.id.phone);
        btnLogin = (Button) findViewById(R.id.loginButton);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                tosmstext = edtPhone.getText().toString().trim();

                // Empty input only gets an error and nothing is sent.
                if (tosmstext.equals(""))
                {
                    edtPhone.setError(Html.fromHtml("<font color='black'>Mobile number is mandatory</font>"));
                }
                else if (!tosmstext.equals("")
                        && !Pattern.matches("\\b\\d{3}[-.]?\\d{3}[-.]?\\d{4}\\b$",tosmstext))
                {
                    edtPhone.setError(Html.fromHtml("<font color='black'>Invalid mobile number!</font>"));
                }
                else
                {
                    // Clears any earlier error once the number passes.
                    edtPhone.setError(null);

                    // Without usable Play Services neither registration nor subscription starts;
                    // checkPlayServices has already shown a dialog or finished the activity.
                    if(checkPlayServices())
                    {
                        regid=getRegistrationId();
                        Log.e("REG ID",regid);

                        // An empty id means none is stored yet, so registration runs first, and
                        // RegisterInBackground starts Subscription itself when done.
                        if (regid.isEmpty())
                        {
                            RegisterInBackground subs = new RegisterInBackground();
                            subs.execute();
                        }
                        else
                        {
                            new Subscription().execute();
                        }
                    }
                    else
                    {
                        Log.i("Not Valid play service apk", "No valid Google Play Services APK found.");
                    }
                }
            }
        });
    }

    /**
     * Returns true only when Play Services reports SUCCESS; a user-recoverable problem shows the
     * platform error dialog, any other result finishes this activity, and both return false.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            }
            else
            {
                Log.e("Device not supported", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Turns a missing stored value into an empty string, so callers can test isEmpty() without a
     * null check.
     */
    private String getRegistrationId()
    {
        String registrationId = pref.getData("registration_id");
        if (registrationId == null)
        {
            registrationId="";
        }
        return registrationId;
    }
    /**
     *---------- Background Async task to register for GCM-------------
     * */

    private class RegisterInBackground extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // setCanceledOnTouchOutside(false) only blocks taps outside the dialog; the back key
            // can still cancel it, unlike the Subscription dialog.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Registering with cloud...");
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String msg="";
            try
            {
                // The GoogleCloudMessaging instance is created lazily and kept in the activity
                // field for reuse.
                if (gcm == null)
                {
                    gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
                }
                // On success the new id replaces regid and is stored under registration_id, so
                // later clicks skip this task.
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID=" + regid;
                // Persist the regID - no need to register again.
                pref.putData("registration_id", regid);
            }
            catch (IOException ex)
            {
                // On IOException regid keeps its earlier value, the empty string from
                // getRegistrationId, and nothing is stored.
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result)
        {
            pDialog.dismiss();
            Log.e("RegID", String.valueOf(regid));

            // Subscription starts whether or not registration succeeded, so it may send an empty
            // gcmRegId.
            new Subscription().execute();
        }
    }

    /**
     *---------- Background Async task to subscription and register beacon-------------
     * */

    private class Subscription extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Subscribing. Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Builds the query for registerBeaconCustomer: the Settings.Secure ANDROID_ID as
            // mDeviceId, the validated number as custMobile and regid as gcmRegId.
            List<NameValuePair> args = new ArrayList<NameValuePair>();
            String AndroidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("Android Id",AndroidId);
            args.add(new BasicNameValuePair("mDeviceId", AndroidId));
            args.add(new BasicNameValuePair("custMobile", tosmstext));
            args.add(new BasicNameValuePair("gcmRegId", regid));
            Log.e("ARGS", args.toString());
            // Blocks this worker thread on a GET request; the reply lands in responseData, which
            // onPostExecute reads instead of its result parameter.
            responseData = jsonParser.makeHttpRequest(Constant.BASE_URL + "registerBeaconCustomer", "GET", args);
            Log.e("Response", String.valueOf(responseData));

            return responseData;
        }

        @Override
        protected void onPostExecute(String result)
        {
            pDialog.dismiss();
            // null or the text error in any case counts as no server: a toast shows the reply and
            // this screen closes.
            if(responseData==null || responseData.equalsIgnoreCase("error"))
            {
                Toast.makeText(getApplicationContext(), "Server is not responding!"+responseData, Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                // An empty or HTML reply is only logged, and the screen stays open so the user can
                // try again.
                if (responseData.equalsIgnoreCase("") || responseData.contains("<html>"))
                {
                    Log.e("RESPONSE == ", "BLANK" + responseData + " == ");
                }
                else
                {
                    try
                    {
                        JSONObject data = new JSONObject(responseData);
                        // custId arrives as a JSON string and is parsed to int; isNew picks the
                        // stored label, so true gives New visitor.
                        int custId= Integer.valueOf(data.getString("custId"));
                        boolean isNew=data.getBoolean("isNew");
                        String type;
                        if(isNew)
                        {
                            type="New visitor";
                        }
                        else
                        {
                            type="Returning visitor";
                        }

                        // Only a positive custId counts as success; the custMobile stored here is
                        // what onCreate checks on the next launch.
                        if(custId>0)
                        {
                            pref.putData("custMobile", tosmstext);
                            pref.putData("custId", String.valueOf(custId));
                            pref.putData("type", type);

                            Handler handler = new Handler();
                            // ScanActivity opens after 100 ms through a Handler on the main
                            // thread, and this activity finishes so Back does not return to login.
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    Intent i = new Intent(LoginActivity.this, ScanActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }, 100);


                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Something goes wrong!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        // A malformed JSON reply is only printed and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
