package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratafen.instant.utils.Constants;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {

	public static MainActivity instance;
	public Resources resources;

	public String usernametxt;
	public String passwordtxt;
	public String resetemailtxt;

	private View uploadSoundChooseMenu;

	public ParseUser parseUser = null;
	private boolean fromRecordedSound = false;
	private boolean soundIsRecorded = false;
	private boolean loginFromUploadSound = false;

	public boolean isPrivateSound = false;

	private View currentMenu;
	private View buttonsMenu;
	private View resetpasswordMenu;
	private View signInMenu;
	public View settingsMenu;

	public PreferenceScreen preferenceScreen;
	private Preference buttonToSignIn;
	private Preference buttonToLogOut;
	private MenuItem menuloginitem;

	public CoordinatorLayout coordinatorLayout;
	private ViewPager onlineViewPager;

	private LocalButtonAdapter localButtonMySoundsAdapter;
	public View localButtonsMySoundsGridView;
	public View viewLocalGoOnline;

	public static Context context;
	private String sharedClipID = "";
	private boolean versionRegisterBlocked = false;
	private boolean versionResetMailBlocked = false;
	public Handler mHandler;

	/**
	 * Uses the first inventory pinned in the local datastore, or creates and pins a new one. The
	 * field is only set after a pin succeeds; if pinning fails it keeps its old value. Needs
	 * instance to be set.
	 */
	public static void LoadLocalInventory() {
		try {
			ParseQuery<LocalInventory> query = ParseQuery.getQuery(LocalInventory.class).fromLocalDatastore();
			LocalInventory newLocalInventory = query.getFirst();

			if (newLocalInventory != null) {
				instance.localInventory = newLocalInventory;
			} else {
				LocalInventory createdInventory = new LocalInventory();
				createdInventory.Init();
				try {
					createdInventory.pin();
					instance.localInventory = createdInventory;
				} catch (ParseException e) {
					// Pin failed: the current inventory is left unchanged
				}
			}
		} catch (ParseException e1) {
			// A failed query is handled like an empty datastore.
			LocalInventory newLocalInventory = new LocalInventory();
			newLocalInventory.Init();
			try {
				newLocalInventory.pin();
				instance.localInventory = newLocalInventory;
			} catch (ParseException e) {
				// Pin failed: the current inventory is left unchanged
			}
		}
	}


	/**
	 * Empty fields stop the sign-in with a field error, username first. Usernames are matched in
	 * lowercase.
	 */
	private void SignIn(final String receivedUsername, final String password) {
		if (receivedUsername.equals("")) {
			EditText editTextSignInUsername = (EditText) findViewById(R.id.editTextSignInUsername);
			editTextSignInUsername.setError(getString(R.string.thisfieldisrequired));
		} else if (password.equals("")) {
			EditText editTextSignInPass = (EditText) findViewById(R.id.editTextSignInPass);
			editTextSignInPass.setError(getString(R.string.thisfieldisrequired));
		} else {
			//Usernames are stored in lowercase
			String username = receivedUsername.toLowerCase();

			ShowLoading();
			ParseUser.logInInBackground(username, password, new LogInCallback() {
				public void done(ParseUser user, ParseException e) {

					HideLoading();

					if (user != null) {
						if (loginFromUploadSound) {
							ChangeMenu(uploadSoundChooseMenu, getString(R.string.uploadsound));
						} else {
							GoToOnline();
						}

						String realusername = user.getString("realusername");
						// Names over 10 characters are cut to 9 plus "...", e.g. "abcdefghijk"
						// shows as "abcdefghi..."; exactly 10 is kept whole.
						if (realusername.length() > 10)
							realusername = realusername.substring(0, 9) + "...";
						menuloginitem.setTitle(getString(R.string.logout) + " - (" + realusername + ")");

						if (buttonToSignIn != null)
							preferenceScreen.removePreference(buttonToSignIn);
						if (buttonToLogOut != null) {
							Preference pref = preferenceScreen.findPreference("loggedInAsPref");
							if (pref != null) {
								String loggedInAs = context.getString(R.string.str_loggedinas);
								pref.setSummary(loggedInAs + ": " + user.getString("realusername"));
							}
							preferenceScreen.addPreference(buttonToLogOut);
						}

						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.loginsuccess), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();

						// parseUser is only replaced after a successful login; a failed login
						// leaves it unchanged.
						parseUser = user;
					} else {

						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.loginpassnotvalid), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();
					}
				}
			});
		}
	}

	/**
	 * An anonymous linked user counts as not registered even when authenticated.
	 */
	public boolean IsRegistered() {
		return parseUser != null && !ParseAnonymousUtils.isLinked(parseUser) && parseUser.isAuthenticated();
	}

	private void ResetRegisterForm() {
		EditText editTextRegUser = (EditText) findViewById(R.id.editTextRegUser);
		EditText editTextRegPass = (EditText) findViewById(R.id.editTextRegPass);
		EditText editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);
		EditText editTextRegConfirmPass = (EditText) findViewById(R.id.editTextRegConfirmPass);

		editTextRegUser.setText("");
		editTextRegPass.setText("");
		editTextRegEmail.setText("");
		editTextRegConfirmPass.setText("");
	}

	public void BtnRegister(View v) {

		if (IsRegistered())
			return;

		if (versionRegisterBlocked) {
			ShowRegisterBlockedMessage();
			return;
		}

		EditText editTextRegUser = (EditText) findViewById(R.id.editTextRegUser);
		EditText editTextRegPass = (EditText) findViewById(R.id.editTextRegPass);
		EditText editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);
		EditText editTextRegConfirmPass = (EditText) findViewById(R.id.editTextRegConfirmPass);

		usernametxt = editTextRegUser.getText().toString();
		String emailtxt = editTextRegEmail.getText().toString();
		passwordtxt = editTextRegPass.getText().toString();
		String confirmpasswordtxt = editTextRegConfirmPass.getText().toString();

		// Only the first failing check sets an error. Usernames of 19 characters or more are
		// refused, so 18 is the maximum.
		if (usernametxt.equals("")) {
			editTextRegUser.setError(getString(R.string.thisfieldisrequired));
		} else if (usernametxt.length() >= 19) {
			editTextRegUser.setError(getString(R.string.usernametoolong));
		} else if (emailtxt.equals("")) {
			editTextRegEmail.setError(getString(R.string.thisfieldisrequired));
		} else if (passwordtxt.equals("")) {
			editTextRegPass.setError(getString(R.string.thisfieldisrequired));
		} else if (usernametxt.contains("@")) {
			editTextRegUser.setError(getString(R.string.usernameatsign));
		} else if (!emailtxt.contains("@")) {
			editTextRegEmail.setError(getString(R.string.emailnotvalid));
		} else if (!passwordtxt.equals(confirmpasswordtxt)) {
			editTextRegPass.setError(getString(R.string.passwordsdoesnotmatch));
		} else {
			//The username is stored in lowercase; the typed form is kept as realusername
			parseUser.setUsername(usernametxt.toLowerCase());
			parseUser.setPassword(passwordtxt);
			parseUser.setEmail(emailtxt);
			parseUser.put("realusername", usernametxt);

			ShowLoading();
			try {
				parseUser.signUpInBackground(new SignUpCallback() {
					@Override
					public void done(ParseException e) {
						HideLoading();
						if (e == null) {
							SendAnalytics("Register", "Success");
							ResetRegisterForm();
							// The username and password fields are read here, after the callback,
							// so they must not change while sign-up runs.
							SignIn(usernametxt, passwordtxt);
						} else {

							// 202 and 203 are the Parse codes for a taken username and a taken
							// email. Every failure path logs out.
							if (e.getCode() == 202) {
								ForceLogOut();
								Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.usernamealreadytaken), Snackbar.LENGTH_LONG);
								StyleSnackbar(confirmSnackbar);
								confirmSnackbar.show();
							} else if (e.getCode() == 203) {
								ForceLogOut();
								Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.emailalreadytaken), Snackbar.LENGTH_LONG);
								StyleSnackbar(confirmSnackbar);
								confirmSnackbar.show();

							} else {
								ForceLogOut();
								Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
								StyleSnackbar(confirmSnackbar);
								confirmSnackbar.show();
							}
						}
					}

				});
			} catch (Exception e) {
				HideLoading();
				ForceLogOut();
				Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
				StyleSnackbar(confirmSnackbar);
				confirmSnackbar.show();
			}
		}
	}

	public void BtnForgotPassword(View v) {

		if (IsRegistered())
			return;

		ChangeMenu(resetpasswordMenu, getString(R.string.resetpassword));
	}

	public void BtnRegisterBack(View v) {
		ChangeMenu(signInMenu, getString(R.string.signin));
	}

	public void BtnSignInBack(View v) {
		GoToOnline();
	}

	public void BtnResetPassBack(View v) {
		ChangeMenu(signInMenu, getString(R.string.signin));
	}

	public void BtnResetPasswordDo(View v) {

		if (IsRegistered())
			return;

		if (versionResetMailBlocked) {
			ShowResetMailBlockedMessage();
			return;
		}

		EditText editTextResetPassEmail = (EditText) findViewById(R.id.editTextResetPassEmail);
		resetemailtxt = editTextResetPassEmail.getText().toString();

		// An empty address and one without "@" get the same error.
		if (resetemailtxt.equals("")) {
			editTextResetPassEmail.setError(getString(R.string.emailnotvalid));
		} else if (!resetemailtxt.contains("@")) {
			editTextResetPassEmail.setError(getString(R.string.emailnotvalid));
		} else {
			ShowLoading();
			httpPasswordReset(resetemailtxt);
		}
	}

	/**
	 * Posts {"email": address} as JSON with the Parse application id and REST key headers. Any
	 * successful response shows the sent message and returns to sign-in; any error shows the
	 * wrong-email message. A new request queue is made for each call.
	 */
	public void httpPasswordReset(final String email_address) {
		String url = Constants.RESET_PASSWORD_SERVER_URL;

		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						HideLoading();
						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.passwordresetemail), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();
						ChangeMenu(signInMenu, getString(R.string.signin));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HideLoading();
						Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.resetpasswrongemail), Snackbar.LENGTH_LONG);
						StyleSnackbar(confirmSnackbar);
						confirmSnackbar.show();
					}
				}
		) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("email", email_address);
					return jsonParams.toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only reached if building the JSON fails; the request then uses the default body.
				return super.getBody();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headersSys = new HashMap<String, String>();
				headersSys.put("Content-Type", "application/json");
				headersSys.put("X-Parse-Application-Id", Constants.PARSE_APPLICATION_ID);
				headersSys.put("X-Parse-REST-API-Key", Constants.PARSE_CLIENT_ID);
				return headersSys;
			}
		};

		queue.add(stringRequest);
	}

	/**
	 * The text and title are kept in fields because the scan callback gets only the path and the
	 * content Uri; a second share before the scan ends overwrites them.
	 */
	public void shareM4A(String shareBody, String shareDialogTitle, String filePath, String actionName) {

		this.sharedClipID = actionName;
		this.shareBody = shareBody;
		this.shareDialogTitle = shareDialogTitle;

		String[] mediaPath = {filePath};
		String[] mimeType = {"audio/m4a"}; // mime type passed to the media scanner
		MediaScannerConnection.scanFile(context, mediaPath, mimeType, this);

	}

	private String shareBody;
	private String shareDialogTitle;

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("audio/m4a");
		mailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		mailIntent.putExtra(Intent.EXTRA_STREAM, uri);

		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setType("audio/*");
		viewIntent.setData(uri);

		List<ResolveInfo> viewActivityList = getPackageManager().queryIntentActivities(viewIntent, 0);
		List<Intent> intentList = new ArrayList<>();

		for (int i = 0; i < viewActivityList.size(); i++) {
			ResolveInfo resInfo = viewActivityList.get(i);
			String inner_packageName = resInfo.activityInfo.packageName;

			// This one viewer package is added first, so when installed it becomes the chooser's
			// main target.
			if (inner_packageName.equals("com.mobilemotion.dubsmash")) {
				Intent dubsmashIntent = new Intent();
				dubsmashIntent.setComponent(new ComponentName(inner_packageName, resInfo.activityInfo.name));
				dubsmashIntent.setAction(Intent.ACTION_VIEW);
				dubsmashIntent.setType("audio/*");
				dubsmashIntent.setData(uri);
				intentList.add(dubsmashIntent);
			}
		}

		List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(mailIntent, 0);
		for (int i = 0; i < activityList.size(); i++) {
			ResolveInfo resInfo = activityList.get(i);
			String packageName = resInfo.activityInfo.packageName;

			// This app's own package is left out of the send targets.
			if (!packageName.equals("com.dratafen.instant")) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("audio/m4a");
				emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				emailIntent.setPackage(packageName);
				intentList.add(emailIntent);
			}
		}

		// The first collected intent becomes the chooser's main target and the rest are offered as
		// initial intents; the list needs at least one entry, since remove(0) on an empty list
		// throws.
		Intent chooser = Intent.createChooser(intentList.remove(0), shareDialogTitle);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
		startActivity(chooser);

		// Clip IDs starting with "private" report no plays; the cloud call's result and errors are
		// ignored.
		if (!sharedClipID.startsWith("private")) {
			HashMap<String, String> params = new HashMap<>();
			params.put("clipID", sharedClipID);
			ParseCloud.callFunctionInBackground("addTenPlays", params, new FunctionCallback<Object>() {
				public void done(Object object, ParseException e) {
				}
			});
		}
	}

	private MediaRecorder mRecorder;
	private boolean isRecordingSound;
	private File recordingOutputFile;
	private View buttonRecordSound;
	private long recordSoundStartTime;
	private TextView textViewRecordTime;


	/**
	 * Public recordings need a registered user; private ones do not. A second tap stops a
	 * recording in progress.
	 */
	public void BtnRecordSound() {

		if (!isPrivateSound && !IsRegistered()) {
			Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.youshouldlogin), Snackbar.LENGTH_LONG);
			StyleSnackbar(confirmSnackbar);
			confirmSnackbar.show();
			BtnGoToSignIn();
		} else {

			if (!verifyMicrophonePermissions())
				return;

			if (isRecordingSound)
				StopRecording();
			else
				MicRecord();
		}
	}

	private TextView buttonRecordText;

	private void MicRecord() {

		if (isRecordingSound)
			return;

		recordingOutputFile = null;
		try {
			// A null directory puts the file in the default temp directory.
			recordingOutputFile = File.createTempFile("instantrecord", ".m4a", null);
			recordingOutputFile.deleteOnExit();
		} catch (IOException e) {
			Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorrecording), Snackbar.LENGTH_LONG);
			StyleSnackbar(confirmSnackbar);
			confirmSnackbar.show();
			return;
		}
		recordingOutputFile.deleteOnExit();
		// MediaRecorder needs this order: source, then output format, then output file and
		// encoder, all before prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setOutputFile(recordingOutputFile.getAbsolutePath());
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Snackbar confirmSnackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorrecording), Snackbar.LENGTH_LONG);
			StyleSnackbar(confirmSnackbar);
			confirmSnackbar.show();
			// After a failed prepare both fields are cleared, so no stale file or recorder stays
			// referenced.
			mRecorder = null;
			recordingOutputFile = null;
			return;
		}

		mRecorder.start();
		isRecordingSound = true;

		TextView textViewRecordHint = (TextView) findViewById(R.id.textViewRecordHint);
		if (textViewRecordHint != null)
			textViewRecordHint.setText(getString(R.string.tapwhendone));

		recordSoundStartTime = SystemClock.elapsedRealtime();

		buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.graycircle));

		textViewRecordTime.setVisibility(View.VISIBLE);
		// The start labels must match the 25 s private and 12 s public limits used by the tick and
		// by StopRecording.
		if (isPrivateSound)
			textViewRecordTime.setText("25.0 s");
		else
			textViewRecordTime.setText("12.0 s");

		buttonRecordText.setText(getString(R.string.done));

		buttonRecordSound.invalidate();

		// This Thread is never started; only its run method is posted to mHandler, so each tick
		// runs on the handler's thread.
		Thread UIUpdater = new Thread(new Runnable() {
			public void run() {
				long now = SystemClock.elapsedRealtime();
				float timeLeft;

				if (isPrivateSound) {
					// Remaining seconds from elapsed time, e.g. 25.0 − 3400 / 1000 = 21.6 for a
					// private take 3.4 s in.
					timeLeft = 25.0F - ((now - recordSoundStartTime) / 1000.0F);
				} else {
					timeLeft = 12.0F - ((now - recordSoundStartTime) / 1000.0F);
				}

				// Ticks come every 100 ms, so under 0.1 s left is the last tick before the limit.
				// The tick does not read isRecordingSound; after a manual stop it keeps posting
				// until the limit, and that StopRecording call returns at once.
				if (timeLeft < 0.1) {
					instance.StopRecording();
				} else {
					instance.textViewRecordTime.setText(String.format("%.1f", timeLeft) + " s");
					mHandler.postDelayed(this, 100);
				}
			}
		});

		mHandler.postDelayed(UIUpdater, 100); // 10Hz
	}

	private void StopRecording() {
		if (isRecordingSound) {

			try {

				// The flag is cleared first so that another tap or tick during the delayed stop
				// does not run this again.
				isRecordingSound = false;

				textViewRecordTime.setVisibility(View.INVISIBLE);

				buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.redcircle));
				buttonRecordText.setText(getString(R.string.start));
				buttonRecordSound.invalidate();

				fromRecordedSound = true;

				long now = SystemClock.elapsedRealtime();
				long timerecord;
				if (isPrivateSound) {
					timerecord = 25000L - (now - recordSoundStartTime);
				} else {
					timerecord = 12000L - (now - recordSoundStartTime);
				}

				// More than 100 ms left means a tap by the user, so stop after a delay; otherwise
				// the limit was reached and the recorder stops at once.
				if (timerecord > 100) {
					ShowLoading();
					Thread UIUpdaterPost = new Thread(new Runnable() {
						public void run() {
							HideLoading();
							mRecorder.stop();
							soundIsRecorded = true;
							LoadSoundToEdit(recordingOutputFile.getAbsolutePath());
						}
					});

					// Waits before stopping so the tail is kept: the delay is the time left minus
					// 100 ms, clamped to 100–1000 ms. Stopping a private take at 10 s gives 25000
					// − 10000 = 15000, so 1000 ms; at 24.6 s it gives 400 − 100 = 300 ms, so
					// recording ends before the limit.
					mHandler.postDelayed(UIUpdaterPost, Math.min(1000, Math.max(100, timerecord - 100)));
				} else {

					mRecorder.stop();
					soundIsRecorded = true;
					LoadSoundToEdit(recordingOutputFile.getAbsolutePath());
				}
			} catch (Exception e) {

			}
		}
	}


	/**
	 * Stops without the delay and without loading the take into the editor; unlike StopRecording,
	 * errors from stop are not caught.
	 */
	private void ForceStopRecording() {
		if (isRecordingSound) {


			mRecorder.stop();
			isRecordingSound = false;

			textViewRecordTime.setVisibility(View.INVISIBLE);

			buttonRecordSound.setBackgroundDrawable(resources.getDrawable(R.drawable.redcircle));
			buttonRecordText.setText(getString(R.string.start));
			buttonRecordSound.invalidate();
		}
	}


	/**
	 * Shows the go-online view when there are no local sounds, else the grid; either view may be
	 * null.
	 */
	public void InitLocal() {
		if (localButtonMySoundsAdapter.getCount() == 0) {
			if (viewLocalGoOnline != null)
				viewLocalGoOnline.setVisibility(View.VISIBLE);

			if (localButtonsMySoundsGridView != null)
				localButtonsMySoundsGridView.setVisibility(View.GONE);
		} else {
			if (viewLocalGoOnline != null)
				viewLocalGoOnline.setVisibility(View.GONE);

			if (localButtonsMySoundsGridView != null)
				localButtonsMySoundsGridView.setVisibility(View.VISIBLE);
		}
	}

	public void GoToLocal() {
		if (currentMenu != buttonsMenu)
			ChangeMenu(buttonsMenu, getString(R.string.str_buttons), true);
		// Page 1 is the local page; GoToOnline uses page 2.
		onlineViewPager.setCurrentItem(1);
		// The Thread is not started; runOnUiThread only runs its run method.
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				NotifyLocalDataChanged();
			}
		}));
	}

	public void ShowNoConnectionDialog(String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		alert.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	public void ShowNoConnectionDialog() {
		ShowNoConnectionDialog(getString(R.string.nointernetconnection));
	}

	public void GoToOnline() {
		// Without a connection, shows the message and falls back to the local page.
		if (!HasConnection()) {
			ShowNoConnectionDialog(getString(R.string.popular_nointernetconnection));
			GoToLocal();
		} else {
			if (currentMenu != buttonsMenu)
				ChangeMenu(buttonsMenu, getString(R.string.str_buttons), true);
			onlineViewPager.setCurrentItem(2);
		}
	}

	public void BtnGoButtons(View v) {
		// Local sounds, or no connection, open the local page first.
		if (localButtonMySoundsAdapter.getCount() > 0 || !HasConnection()) {
			GoToLocal();
		} else {
			GoToOnline();
		}
	}

	public void BtnGoSettings(View v) {
		ChangeMenu(settingsMenu, getString(R.string.str_settings));
	}

}
