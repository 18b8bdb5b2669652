/*
 * Provides a base activity whose subclasses share one header bar with a title, menu, map, logo,
 * notification badge and profile button. A subclass first sets its layout and then calls
 * showHeader, which binds those header views and starts offerChecker, a one-second poll that
 * mirrors the static countVal into the badge text and its animation. The menu button and the
 * hardware menu key both open the same popup, and its items are routed by their title text.
 * Whether a customer id is stored in SessionManager decides which menu is inflated and where the
 * badge and profile buttons lead. onDestroy stops the poll, and showOverLay shows each one-time
 * help overlay until it is tapped away.
 */
package com.galroren.spencersproximity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HeaderMenuClasss extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static, so every header activity shows the same count; other code changes it through
	 * setCountVal and the poll picks the new value up within about a second.
	 */
	static int countVal = 0;

	public static int getCountVal() {
		return countVal;
	}

	public static void setCountVal(int countVal) {
		HeaderMenuClasss.countVal = countVal;
	}

	TextView countNotification;
	ImageView notification;
	AnimationDrawable notificationAnimation;
	String tiString = "Nearby offers";
	SessionManager pref;
	Context appContext;
	SearchView searchView;
	Handler reHandler;
	GlobalSessionManager session;
	String query = null;
	/**
	 * The poll's own thread work is only the repost; the view updates are pushed to the UI thread
	 * because the Handler may be created elsewhere.
	 */
	Runnable offerChecker = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A positive count writes the number and clears the foreground image to
					// transparent, so the animated background set in showHeader shows through.
					if (countNotification != null && getCountVal() > 0) {

						countNotification.setText(String.valueOf(getCountVal()));
						notification.setImageResource(android.R.color.transparent);
						notificationAnimation.start();
					} else if (notification != null && getCountVal() == 0) {
						// At zero the animation is stopped and "0" is written through updateCount,
						// which posts to the UI thread again.
						countVal = 0;
						notificationAnimation.stop();
						updateCount(countVal);
					}

				}
			});
			// Reposting here keeps the check repeating until onDestroy removes it.
			reHandler.postDelayed(offerChecker, 1000);
		}
	};

	/**
	 * Must run after setContentView, since every findViewById here expects the header views to
	 * exist; it also saves the title and context that onCreateOptionsMenu and the menu actions
	 * reuse.
	 */
	protected void showHeader(String barTitle, Context locContext) {
		reHandler = new Handler();
		// Starts the poll at once; offerChecker then reposts itself through reHandler, so the
		// field has to be set before this post.
		reHandler.post(offerChecker);
		appContext = locContext;
		tiString = barTitle;
		pref = new SessionManager(appContext);
		session = new GlobalSessionManager(appContext);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(tiString);
		ImageView menuBtn = (ImageView) findViewById(R.id.menuButton);
		menuBtn.setOnClickListener(this);
		ImageView mapBtn = (ImageView) findViewById(R.id.mapView);
		mapBtn.setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.imageLogo);
		imageView.setOnClickListener(this);
		FrameLayout frameNotification = (FrameLayout) findViewById(R.id.frameNotification);
		frameNotification.setOnClickListener(this);
		ImageView profileButton = (ImageView) findViewById(R.id.profile);
		profileButton.setOnClickListener(this);
		countNotification = (TextView) findViewById(R.id.countNotification);
		notification = (ImageView) findViewById(R.id.imageNotification);
		// The badge animation is the view's background, so the AnimationDrawable is read back from
		// getBackground after setting it.
		notification.setBackgroundResource(R.anim.notification);
		notificationAnimation = (AnimationDrawable) notification.getBackground();

	}

	/**
	 * The parameter shadows the static field; only the badge text changes, never countVal itself.
	 */
	public void updateCount(final int countVal) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// A NullPointerException here means showHeader has not bound the badge yet; it
					// is printed and the update is skipped.
					countNotification.setText(String.valueOf(countVal));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so the system options menu does not open as well as
		// the popup.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Log.e("Menu", "Hardware menu pressed");
			prepareMenu();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.menuButton) {
			prepareMenu();
		} else if (view.getId() == R.id.imageLogo) {
			Intent homeActivity = new Intent(this, GeoFencingLaunchActivity.class);
			// These flags clear the task and start the launch activity fresh, so the back key
			// cannot return to the screens left behind.
			homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeActivity);
		} else if (view.getId() == R.id.frameNotification) {
			// A stored custId decides the target: with one the badge opens the scanner, without
			// one both this button and profile lead to the subscribe screen.
			if (pref.getData("custId") != null) {
				Intent homeActivity = new Intent(HeaderMenuClasss.this, ScanActivity.class);
				homeActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(homeActivity);

			} else {
				Intent homeActivity = new Intent(HeaderMenuClasss.this, NewSubscribeActivity.class);
				homeActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(homeActivity);

			}

		} else if (view.getId() == R.id.profile) {
			if (pref.getData("custId") != null) {
				Intent profileActivity;
				profileActivity = new Intent(HeaderMenuClasss.this, SettingsSubscribe.class);
				profileActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(profileActivity);

			} else {
				Intent homeActivity = new Intent(HeaderMenuClasss.this, NewSubscribeActivity.class);
				homeActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(homeActivity);
			}
		}

	}

	@SuppressLint("NewApi")
	private void prepareMenu() {
		Window currentWindow = this.getWindow();
		View viewTitle = currentWindow.getDecorView().findViewById(R.id.titlebarend);

		// The popup is anchored to the titlebarend view found through the window's decor view.
		PopupMenu popup = new PopupMenu(this.getApplicationContext(), viewTitle);

		// force the popup menu to show item icons
		try {
			// PopupMenu hides item icons by default; this reflects into its mPopup helper and
			// calls setForceShowIcon(true). Any failure is printed and the menu still opens, just
			// without forced icons.
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Signed-in users get global_menu and others get global_menu_nlg, so each item handled
		// below only fires if it exists in the inflated menu.
		if (pref.getData("custId") != null) {
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.global_menu, popup.getMenu());

		} else {
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.global_menu_nlg, popup.getMenu());
		}
		// registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Items are matched by exact title text, so changing a title in a menu resource
				// silently stops its action unless the string here changes with it.
				if (item.getTitle().equals("Settings")) {
					Intent settings = new Intent(getApplicationContext(), CoreSettings.class);
					settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(settings);
				} else if (item.getTitle().equals("Term of Use")) {
					Intent settings = new Intent(getApplicationContext(), TermOfUseHtmlViewer.class);
					settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(settings);
				} else if (item.getTitle().equals("Contact")) {
					Intent settings = new Intent(getApplicationContext(), ContactHtmlViewer.class);
					settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(settings);
				} else if (item.getTitle().equals("Privacy")) {
					Intent settings = new Intent(getApplicationContext(), PrivacyHtmlViewer.class);
					settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(settings);
				} else if (item.getTitle().equals("Ignore list")) {
					Intent ignoreList = new Intent(getApplicationContext(), IgnoreList.class);
					ignoreList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(ignoreList);
				} else if (item.getTitle().equals("Favourite list")) {
					Intent subscribedList = new Intent(getApplicationContext(), SubscriptionList.class);
					subscribedList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(subscribedList);
				} else if (item.getTitle().equals("My Wishlist")) {
					Intent wishlist = new Intent(getApplicationContext(), WishListDetails.class);
					wishlist.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(wishlist);
				} else if (item.getTitle().equals("About")) {
					Intent about = new Intent(getApplicationContext(), AboutActivity.class);
					about.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(about);
				} else if (item.getTitle().equals("Rate The App")) {
					// Opens the store listing through a market: URI built from this package name;
					// a device with no handler throws ActivityNotFoundException, which is shown as
					// an error dialog.
					Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						appContext.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						new AlertDialog.Builder(appContext).setTitle("Error").setMessage("Unable to find Play Store App")
								.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg, int arg1) {
										dlg.dismiss();
									}

								}).show();
					}
				} else if (item.getTitle().equals("Sign Out")) {
					// Sign out needs confirmation; Confirm starts the SignOut activity and Cancel
					// just closes the dialog.
					new AlertDialog.Builder(appContext).setTitle("Confirmation").setMessage("Are you sure want to sign out?")
							.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int arg1) {
									Intent settings = new Intent(getApplicationContext(), SignOut.class);
									startActivity(settings);
								}

							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int arg1) {
									dlg.dismiss();
								}
							}).show();
				} else if (item.getTitle().equals("Search")) {
					Intent settings = new Intent(getApplicationContext(), SearchOfferActivity.class);
					settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(settings);
				} else if (item.getTitle().equals("Feedback")) {
					// Feedback needs a non-empty store_id from getData1; otherwise a toast asks
					// the user to visit a store first.
					if (pref.getData1("store_id").length() > 0) {
						Intent settings = new Intent(getApplicationContext(), Feedback.class);
						settings.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(settings);
					} else {
						Toast.makeText(HeaderMenuClasss.this, "Please visit nearby store to send feedback.", Toast.LENGTH_SHORT).show();
					}
				}
				// Every click counts as handled, matched title or not.
				return true;
			}
		});
		popup.show(); // showing popup menu

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Calls showHeader again with the title and context saved by the first call, which looks
		// up the header views once more and posts offerChecker on a new Handler.
		showHeader(tiString, appContext);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Removes pending offerChecker posts so the poll stops with the activity.
		reHandler.removeCallbacks(offerChecker);
		super.onDestroy();
	}

	/**
	 * Shows the overlay for pagelay only while session has no value stored under that key. Known
	 * keys are geofence, storeoffer and detailsoffer, each with its own layout.
	 */
	public void showOverLay(final String pagelay) {

		if (session.getData(pagelay) == null) {
			final Dialog dialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);
			if (pagelay.equals("geofence")) {
				dialog.setContentView(R.layout.overlay_view);

			} else if (pagelay.equals("storeoffer")) {
				dialog.setContentView(R.layout.store_overlay_view);
			} else if (pagelay.equals("detailsoffer")) {
				dialog.setContentView(R.layout.store_overlay_details_view);
			}

			// Each overlay layout must contain overlayLayout; tapping it closes the dialog and
			// stores "1" under the key, so that overlay never shows again.
			LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					session.putData(pagelay, "1");
				}
			});
			dialog.show();

		}

	}
}
