/*
 * Logs the user out with no UI of its own: it ends the session, wipes the local database, shows a
 * toast, then opens LoginActivity as a fresh task and finishes.
 */
package com.galroren.spencersproximity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SignOut extends Activity {
	DBHelper db;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionManager(getApplicationContext());
		session.destroy();

		db = new DBHelper(this);
		db.cleanDatabase();
		Toast.makeText(getApplicationContext(), "Logged out successfully!",
				Toast.LENGTH_SHORT).show();
		Intent i = new Intent(SignOut.this, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK removes every activity still on the back stack, so Back cannot
		// return to screens from the ended session.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();

	}
}
