/*
 * Profile screen where the only field shown is the mobile number, filled in from session prefs. A
 * valid number is sent with the stored custId to registerBeaconCustomer through the Subscription
 * task. On a positive custId reply, both values are saved back to prefs and the screen closes. The
 * email, age group, gender and notification widgets are looked up but hidden, and a date picker
 * fragment keeps its chosen date in static fields.
 */
package com.galroren.spencersproximity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSubscribe extends HeaderMenuClasss {
	SessionManager pref;
	private TextView tv;
	private EditText toemailtext, tosmstext;
	private Button updtaeButton;
	private Spinner agegroup, gender;
	private CheckBox notification;
	AlertDialogManager alert = new AlertDialogManager();
	private String[] ageGroupArrays = { "AGRP1", "AGRP2", "AGRP3", "AGRP4", "AGRP5",
			"AGRP6", "AGRP7" };
	private String responseData = null;
	private JSONParser jsonParser = new JSONParser();
	private Boolean isPushEnable = false;
	private static int year, month, day;
	private static TextView dob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_subscribe);
		showHeader("Profile", SettingsSubscribe.this);
		pref = new SessionManager(this);
		toemailtext = (EditText) findViewById(R.id.email);
		toemailtext.setVisibility(View.GONE);
		tv = (TextView) findViewById(R.id.textView11);
		tv.setVisibility(View.GONE);
		tosmstext = (EditText) findViewById(R.id.phone);
		notification = (CheckBox) findViewById(R.id.allow_notification);
		notification.setVisibility(View.GONE);
		agegroup = (Spinner) findViewById(R.id.agegroup);
		gender = (Spinner) findViewById(R.id.gender);

		agegroup.setVisibility(View.GONE);
		gender.setVisibility(View.GONE);

		// Prefills the number saved for this customer, so an existing user only has to edit it.
		tosmstext.setText(pref.getData("custMobile").toString());
		updtaeButton = (Button) findViewById(R.id.upd_btn);
		updtaeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				 // The trimmed number must be 10 digits, in groups of 3, 3 and 4, each gap
				 // optionally a dash or dot: 555-123-4567, 555.123.4567 and 5551234567 pass, while
				 // 12345 or 555 123 4567 fail.
				 if (!tosmstext.getText().toString().trim().equals("")
						&& !Pattern.matches(
								"\\b\\d{3}[-.]?\\d{3}[-.]?\\d{4}\\b$",
								tosmstext.getText().toString().trim())) {
					tosmstext.setError("Invalid mobile number!");
					tosmstext.requestFocus();

				} else if (tosmstext.getText().toString().trim().equals("")) {

					tosmstext.setError("Mobile number is mandatory");
					tosmstext.requestFocus();
				} else if (!tosmstext.getText().toString().trim().equals("")) {
					tosmstext.setError(null);
					new Subscription().execute();
				}
			}
		});
	}

	private class Subscription extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;
		private static final String TAG = "Subscription";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SettingsSubscribe.this);
			pDialog.setMessage("Updating Please Wait...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be dismissed by the user, so the screen stays blocked until
			// onPostExecute runs.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			// The untrimmed text is sent, so leading or trailing spaces that passed the trimmed
			// check still go to the server.
			args.add(new BasicNameValuePair("custMobile",
					tosmstext.getText().toString()));
			args.add(new BasicNameValuePair("custId", pref.getData("custId")));

			 responseData = jsonParser.makeHttpRequest(Constant.BASE_URL +
			 "registerBeaconCustomer", "GET", args);

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.e("Response data", String.valueOf(responseData));
			// A null reply or the literal error leads to a log entry and the screen closing; an
			// empty or HTML reply falls through and leaves the screen open with nothing shown.
			if (responseData != null && !responseData.equalsIgnoreCase("error")) {
				if (!responseData.equalsIgnoreCase("")
						&& !responseData.contains("<html>")) {
					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(responseData);
						// custId arrives as a string and is parsed to int; any value of 0 or below
						// counts as failure.
						int custId = Integer
								.valueOf(jsonObject.getString("custId"));
						if (custId > 0) {
							pref.putData("custMobile", tosmstext.getText()
									.toString());
							pref.putData("custId", String.valueOf(custId));

							// The screen closes after success and failure alike; only a
							// JSONException leaves it open.
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"Something goes wrong!",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} else {
				Log.e(TAG, "Server is not responding!");

				finish();

			}

		}
	}

	/**
	 * Uses the outer class's static year, month and day, so the chosen date lasts across dialog
	 * instances and activity restarts within the process.
	 */
	public static class StartDatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// All three at zero means no date has been chosen yet, so the picker opens on today
			// instead.
			if (year == 0 && day == 0 && month == 0) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);

			}
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {

			year = yr;
			month = monthOfYear;
			day = dayOfMonth;
			// Calendar months start at 0, so one is added for display: year 1990, month 0, day 5
			// becomes "5-1-1990 " with a trailing space.
			dob.setText(new StringBuilder().append(day).append("-")
					.append(month + 1).append("-").append(year).append(" "));
		}

	}

}
