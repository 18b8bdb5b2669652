/*
 * Subscription screen that shows only the mobile field and button, hiding the email, gender, age
 * group, checkbox and label views at creation. A valid number runs the same chain as the login
 * screen. Play Services is checked, RegisterInBackground runs when no registration id is stored,
 * then Subscription registers the customer. On a positive custId it stores custMobile, custId and
 * type and moves to ScanActivity. A nested date picker fragment and a date parser share static
 * fields with the activity: onDateSet writes year, month, day and selectedDateMilisec and updates
 * the static dob view.
 */
package com.galroren.spencersproximity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubscribeActivity extends HeaderMenuClasss
{
    static final int DATE_DIALOG_ID = 999;
    private Button subscribeButton;
    private TextView tv1, tv2;
    private CheckBox agree, notification;
    private Spinner gender;
    private Spinner ageGroup;
    /**
     * Static so StartDatePickerFragment, a static nested class, can write the chosen date into it;
     * it must reference a TextView before onDateSet runs.
     */
    static TextView dob;
    private EditText tosmstext;
    private EditText toemailtext;
    private String responseData = null;
    private JSONParser jsonParser = new JSONParser();
    private String[] ageGroupArrays = { "AGRP1", "AGRP2", "AGRP3", "AGRP4",
            "AGRP5", "AGRP6", "AGRP7" };
    /**
     * Epoch milliseconds written by StartDatePickerFragment: currentDateMilisec when the dialog is
     * built, selectedDateMilisec when a date is picked; 0 means the string did not parse.
     */
    static long selectedDateMilisec;
    static long currentDateMilisec;
    /**
     * Last picked date, with month zero-based as DatePicker reports it; static so the fragment can
     * write it.
     */
    private static int year;
    private static int month;
    private static int day;
    private Boolean isPushEnable = false;

    GoogleCloudMessaging gcm;
    /**
     * Registration id from preferences or from RegisterInBackground; sent as gcmRegId.
     */
    String regid;
    /**
     * Application context, used to create GoogleCloudMessaging in the background task if gcm is
     * null.
     */
    Context context;

    SessionManager pref;

    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_subscribe);
        showHeader("Login", this);
        context = getApplicationContext();
        // gcm is created up front here, so the null check in RegisterInBackground only applies if
        // the field is cleared later.
        gcm = GoogleCloudMessaging.getInstance(this);

        // Only the phone field and button stay visible; the other views are hidden but still
        // looked up, so the layout must contain every one of these ids.
        agree = (CheckBox) findViewById(R.id.agree);
        agree.setVisibility(View.GONE);
        notification = (CheckBox) findViewById(R.id.allow_notification);
        notification.setVisibility(View.GONE);
        toemailtext = (EditText) findViewById(R.id.email);
        toemailtext.setVisibility(View.GONE);
        tv1 = (TextView) findViewById(R.id.textView11);
        tv1.setVisibility(View.GONE);
        tv2 = (TextView) findViewById(R.id.textView1);
        tv2.setVisibility(View.GONE);
        tosmstext = (EditText) findViewById(R.id.phone);
        gender = (Spinner) findViewById(R.id.gender);
        gender.setVisibility(View.GONE);
        ageGroup = (Spinner) findViewById(R.id.agegroup);
        ageGroup.setVisibility(View.GONE);
        subscribeButton = (Button) findViewById(R.id.sub_btn);
        // Alpha 255 keeps the button background fully opaque.
        subscribeButton.getBackground().setAlpha(255);


        pref = new SessionManager(this);

        subscribeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The trimmed text is checked for emptiness first, then against the ten-digit
                // pattern; requestFocus moves the cursor back to the field on error.
                if (tosmstext.getText().toString().trim().equals(""))
                {
                    tosmstext.setError("Mobile number is mandatory");
                    tosmstext.requestFocus();
                }
                else if (!tosmstext.getText().toString().trim().equals("")
                        && !Pattern.matches("\\b\\d{3}[-.]?\\d{3}[-.]?\\d{4}\\b$",
                        tosmstext.getText().toString().trim()))
                {
                    tosmstext.setError("Invalid mobile number!");
                    tosmstext.requestFocus();
                }
                else
                {
                    tosmstext.setError(null);

                    // gcm is non-null here because onCreate set it.
                    Log.e("GCM1",gcm.toString());
                    if(checkPlayServices())
                    {
                        regid=getRegistrationId();
                        Log.e("REG ID",regid);

                        // An empty id means none is stored, so registration runs and starts
                        // Subscription itself afterwards.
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

    @Override
    protected void onResume()
    {
        super.onResume();

        // Play Services is checked on every resume, so an unrecoverable result closes the screen
        // before any click, and a recoverable one shows the error dialog again each time.
        checkPlayServices();
    }

    /**
     * Returns true only on SUCCESS; otherwise it shows the recoverable-error dialog or finishes
     * the activity, then returns false.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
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
     * A missing stored id becomes an empty string so callers can use isEmpty().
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

    // Converts a dd/MM/yyyy date to milliseconds; returns 0 if it cannot be parsed

    static long convertDateToTime(String dateInString)
    {
        long milisec = 0;
        // A new formatter per call, parsing in the device's default time zone, so the result is
        // midnight local time of that day; unpadded day and month, as the callers build them,
        // still parse.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try
        {
            Date date = formatter.parse(dateInString);
            milisec = date.getTime();
            System.out.println(date);
            System.out.println(formatter.format(date));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return milisec;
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
            pDialog = new ProgressDialog(NewSubscribeActivity.this);
            pDialog.setMessage("Registering with cloud...");
            pDialog.setIndeterminate(false);
            // setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String msg="";
            try
            {
                if (gcm == null)
                {
                    // Fallback creation uses the application context rather than the activity.
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                // A successful call replaces regid and stores it under registration_id, so later
                // clicks go straight to Subscription.
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID=" + regid;
                // Persist the regID - no need to register again.
                pref.putData("registration_id", regid);
            }
            catch (IOException ex)
            {
                // On failure regid stays empty and nothing is stored.
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result)
        {
            pDialog.dismiss();
            Log.e("RegID", String.valueOf(regid));

            // Subscription runs after either outcome, so gcmRegId may be empty.
            new Subscription().execute();
        }
    }

    /**
     * Picks a date of birth; being static, it reaches the activity only through its static fields
     * and convertDateToTime.
     */
    public static class StartDatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The picker starts ten years before the current date
            final Calendar c = Calendar.getInstance();
            // Today's fields are read once and feed both currentDateMilisec and the dialog's
            // starting day and month.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Calendar months run from 0, so one is added: MONTH 0 gives 1 in the day/month/year
            // string passed to convertDateToTime.
            final String currentDate = day + "/" + (month + 1) + "/" + year;
            Log.e("CurrentDate====", currentDate.toString());

            currentDateMilisec = convertDateToTime(currentDate);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year - 10, month,
                    day);
        }

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay)
        {
            // The picked values go into the activity's static fields, month still zero-based.
            NewSubscribeActivity.year = selectedYear;
            NewSubscribeActivity.month = selectedMonth;
            NewSubscribeActivity.day = selectedDay;

            // The same +1 month shift builds the day/month/year string for convertDateToTime.
            String selectedDate = NewSubscribeActivity.day + "/" + (NewSubscribeActivity.month + 1) + "/" + NewSubscribeActivity.year;
            Log.e("selectedDate====", selectedDate.toString());

            // selectedDateMilisec becomes 0 if the string fails to parse.
            selectedDateMilisec = convertDateToTime(selectedDate);

            // Show selected date
            dob.setText(new StringBuilder().append(NewSubscribeActivity.day).append("-")
                    .append((NewSubscribeActivity.month + 1)).append("-").append(NewSubscribeActivity.year).append(" "));

        }
    }

    /**
     *---------- Background Async task to subscription and register beacon-------------
     * */

    private class Subscription extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;
        private static final String TAG = "Subscription";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewSubscribeActivity.this);
            pDialog.setMessage("Subscribing Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {

            List<NameValuePair> args = new ArrayList<NameValuePair>();
            // Query parameters: ANDROID_ID from appContext's content resolver as mDeviceId, the
            // phone text as custMobile and regid as gcmRegId.
            String AndroidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("Android Id",AndroidId);
            args.add(new BasicNameValuePair("mDeviceId", AndroidId));
            // The field text is read as typed, without the trim used during validation, and the
            // same text is stored in preferences on success.
            args.add(new BasicNameValuePair("custMobile", tosmstext.getText().toString()));
            args.add(new BasicNameValuePair("gcmRegId", regid));
            Log.e("ARGS", args.toString());
            // Blocking GET on this worker thread; the reply is kept in responseData, which
            // onPostExecute reads.
            responseData = jsonParser.makeHttpRequest(Constant.BASE_URL + "registerBeaconCustomer", "GET", args);
            Log.e("Responseeeeee", String.valueOf(responseData));

            return responseData;
        }

        @Override
        protected void onPostExecute(String result)
        {
            pDialog.dismiss();
            // A null or error reply is only logged, with no toast, before the screen closes.
            if(responseData==null || responseData.equalsIgnoreCase("error"))
            {
                Log.e(TAG, "Server is not responding!");
                finish();
            }
            else
            {
                // Empty or HTML replies are logged and the screen stays open for another try.
                if (responseData.equalsIgnoreCase("") || responseData.contains("<html>"))
                {
                    Log.e("RESPONSE == ", "BLANK" + responseData+ " == ");
                }
                else
                {
                    try
                    {
                        JSONObject data = new JSONObject(responseData);
                        // custId arrives as a JSON string; isNew selects New or Loyal, the labels
                        // this screen stores as type.
                        int custId= Integer.valueOf(data.getString("custId"));
                        boolean isNew=data.getBoolean("isNew");
                        String type;
                        if(isNew)
                        {
                            type="New";
                        }
                        else
                        {
                            type="Loyal";
                        }

                        // A positive custId stores custMobile, custId and type; the stored
                        // custMobile is what LoginActivity checks to skip its screen.
                        if(custId>0)
                        {
                            pref.putData("custMobile", tosmstext.getText().toString());
                            pref.putData("custId", String.valueOf(custId));
                            pref.putData("type", type);

                            Handler handler = new Handler();
                            // After 100 ms on the main thread ScanActivity opens and this screen
                            // finishes.
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    Intent i = new Intent(NewSubscribeActivity.this, ScanActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }, 100);


                        }
                        else
                        {
                            // A zero or negative custId shows a toast and closes the screen.
                            Toast.makeText(getApplicationContext(), "Something goes wrong!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        // Bad JSON is printed and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
