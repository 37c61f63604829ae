package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.viewpager.widget.ViewPager;
import com.dratafen.instant.in_app_review.InAppReview;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.wnafee.vector.MorphButton;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener, NavigationView.OnNavigationItemSelectedListener, MediaScannerConnection.MediaScannerConnectionClient {
	private OnlineButtonAdapter onlineButtonPopularAdapter;
	public static int apiVersion;
	private ViewPager onlineViewPager;
	private SharedPreferences sharedPreferences;
	private DrawerLayout mainDrawerLayout;

	public static MainActivity instance;

	 public Clips reportingButton; //Var used to know which button is reporting

	 public Resources resources; //Used for get the string.xml resources

	 private View currentMenu; //Pointer to the view of the current menu

	 private View buttonsMenu; //Pointer to the view of the buttons menu
	 private View buttonsSearchMenu; //Menu of the tabs of online
	 private View reportMenu; //Pointer to the view of report menu (online)
	 private View copyrightReportMenu; //Pointer to the view of copyright report menu (online)
	 public View onlineNoResults; //TextView that displays messages
	 private View searchContainer;
	 private TextView mainTitle;
	 public boolean popularIsSearch = false, showingSearchBar = false; //Identify if the search bar in on buttons menu
	 private EditText searchText;
	 private MorphButton mainHeaderButton;
	 private ViewGroup mainHeader;

	private TabLayout onlineTabs;

	 private Spinner spinnerOnlineCategories, spinnerOnlineLanguages;
	 private int onlineCategory, onlineLanguage; //This two vars are the position of the select category and select language spinners in online menu
	 private String prevOnlineSearch = ""; //Cached search from prev search
	 private int prevOnlineCategory = -1; //Cached category from prev search
	 private int prevOnlineLanguage = -1; //Cached language from prev search

	 private View editLocalButtonMenu; //Pointer to the view of edit button menu (local)
	 private View editButtonColors; //This is the linear layout that contains color selector (only for local buttons)
	 private EditText editingButtonText; //Used for change de text of the local button
	 private ImageView editingButtonImg; //This is the button used for display an image of the color
	 private TextView editingButtonBigText; //This is the button used for display an image of the color (big text version)
	 private LocalClips editingClip; //Clip that is edditing
	 private int editingClipColor; //Color of editing clip;

	 //We use this vars for the popular user buttons menu
	 private Preference buttonToLogOut, buttonToSignIn;

	 private Tracker mTracker; //Tracker for google analytics

	 public LocalInventory localInventory = null; //Refers to the shared object witch contain user info

	 private PreferencesFragment preferencesFragment = null;
	 public PreferenceScreen preferenceScreen;

	 public CoordinatorLayout coordinatorLayout;

	 private void ShowSearchBar(final boolean setfocus) {
		showingSearchBar = true;
		// The search bar always opens with empty text.
		if (!searchText.getText().toString().equals("")) searchText.setText("");
		mainHeaderButton.setState(MorphButton.MorphState.END, true);
		CallTransitionSearch();
		searchContainer.setVisibility(View.VISIBLE);
		mainTitle.setVisibility(View.GONE);
		if (setfocus) {
			if (searchText.requestFocus()) {
				showKeyboard(searchText);
			}
		}
		buttonsSearchMenu.setVisibility(View.VISIBLE);
		onlineTabs.setVisibility(View.GONE);
	 }

	 public void CallTransitionSearch() {
		// On API below 19 the header views switch without animation.
		if (apiVersion >= 19)
			TransitionManager.beginDelayedTransition(mainHeader);
	 }

	 public void ClearSearch(View view) {
		if (!searchText.getText().toString().equals("")) searchText.setText("");
		if (searchText.requestFocus()) {
			showKeyboard(searchText);
		}
	 }

	 private void HideSearchBar() {
		// The header icon is left alone while the drawer is open.
		if (!mainDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mainHeaderButton.setState(MorphButton.MorphState.START, true);
		}
		if (currentMenu == buttonsMenu) {
			RestoreOnlineButtons();
			prevOnlineSearch = "";
		}
		showingSearchBar = false;

		CallTransitionSearch();
		searchContainer.setVisibility(View.GONE);
		mainTitle.setVisibility(View.VISIBLE);
		buttonsSearchMenu.setVisibility(View.GONE);
		onlineTabs.setVisibility(View.VISIBLE);
		// Without a connection the popular list cannot load, so the view falls back to local
		// buttons.
		if (HasConnection()) {
			RestorePopularButtons();
		} else {
			GoToLocal();
		}
	 }

	 public void BtnSearch(View view) {
		// The first press only opens the bar, with both spinners back at 0. Later presses run the
		// search.
		if (!showingSearchBar) {
			prevOnlineCategory = 0;
			prevOnlineLanguage = 0;
			spinnerOnlineCategories.setSelection(0);
			spinnerOnlineLanguages.setSelection(0);
			ShowSearchBar(true);
		} else if (currentMenu == buttonsMenu) {
			onlineCategory = spinnerOnlineCategories.getSelectedItemPosition();
			onlineLanguage = GetSearchLanguageOnline();
			SearchOnline();
		}
	 }

	 //This function searches the sounds on online service based on the search bar text and the spinners values
	 private void SearchOnline() {
		final String searchstr = searchText.getText().toString().toLowerCase();
		// Empty text with no category and no language means no filter. The cache is reset to -1 so
		// the next real search is never skipped as a repeat, and the popular list on page 3 is
		// shown instead.
		if (searchstr.length() == 0 && onlineCategory == 0 && onlineLanguage == 0) {
			prevOnlineSearch = "";
			prevOnlineCategory = -1;
			prevOnlineLanguage = -1;
			RestorePopularButtons();
			onlineViewPager.setCurrentItem(3);
		} else if (!HasConnection()) {
			ShowNoConnectionDialog(getString(R.string.nointernetconnection));
		} else if (searchstr.length() >= 1 && searchstr.length() <= 2 && onlineCategory == 0 && onlineLanguage == 0) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.errorSearch3Chars), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
		} else {
			// An identical repeat search is dropped. The cache is cleared on error and when the
			// search bar hides, so a failed or closed search can run again.
			if (prevOnlineSearch.contentEquals(searchstr) && prevOnlineCategory == onlineCategory && prevOnlineLanguage == onlineLanguage) {
				return; //Here checks if this search was made recently and return
			}
			List<String> propertyNames = new ArrayList<>();
			propertyNames.add("objectId");
			propertyNames.add("uploadedBy");
			propertyNames.add("uploadedByUser");
			propertyNames.add("name");
			propertyNames.add("category");
			propertyNames.add("clip");
			propertyNames.add("color");
			propertyNames.add("liked");
			propertyNames.add("featured");
			propertyNames.add("score");
			propertyNames.add("popularScore");
			propertyNames.add("isImportedSound");
			propertyNames.add("appropriateContent");
			propertyNames.add("InapContentReports");

			ParseQuery<Clips> parseSearchQuery = ParseQuery.getQuery(Clips.class).selectKeys(propertyNames);
			if (onlineCategory != 0) {
				parseSearchQuery.whereEqualTo("category", onlineCategory);
			}

			// Text shorter than 3 characters only reaches this point when a category or language
			// narrows the query, so it is ignored rather than matched.
			if (searchstr.length() >= 3) {
				parseSearchQuery.whereContains("searchstr", searchstr);
			}

			if (onlineLanguage != 0) {
				// Clips stored with language 0 are always kept next to the chosen language.
				List<Integer> languagesList = new ArrayList<>();
				languagesList.add(0);
				languagesList.add(onlineLanguage);
				parseSearchQuery.whereContainedIn("language", languagesList);
			}


			// At most 150 results come back, and the sorting and filtering below work only on this
			// page.
			parseSearchQuery.setLimit(150);
			ShowLoadingPopular();
			popularIsSearch = true;
			onlineViewPager.setCurrentItem(3);
			// The cache is saved before the result arrives, so pressing search again while loading
			// the same query is skipped too.
			prevOnlineSearch = searchstr;
			prevOnlineCategory = onlineCategory;
			prevOnlineLanguage = onlineLanguage;
			SendAnalytics("Search", searchstr);
			parseSearchQuery.findInBackground(new FindCallback<Clips>() {
				public void done(final List<Clips> clipList, ParseException e) {
					HideLoadingPopular();
					if (e == null) {
						//Sort the array first
						if (clipList.size() > 0) {
							// Sorts by descending score, read as float. Equal scores keep the
							// server order because Collections.sort is stable.
							Collections.sort(clipList, new Comparator() {
								public int compare(Object btn1, Object btn2) {
									float score1 = (float) ((Clips) btn1).getDouble("score");
									float score2 = (float) ((Clips) btn2).getDouble("score");

									if (score2 < score1) return -1;
									else if (score2 > score1) return 1;
									else return 0;
								}
							});
							if (onlineNoResults != null)
								onlineNoResults.setVisibility(View.GONE);

							List<Clips> clipNameList = new ArrayList<>();
							List<Clips> clipOtherList = new ArrayList<>();

							List<String> reportedClips = localInventory.getInappropriateReportedClips(); //We get the list of clips reported as inappropriate

							List<String> likedClips = localInventory.getLikedClips(); //We get the local liked clips array

							Clips btn;

							// Category 4 forces the filter on whatever the preference says, and
							// then checks getAppropriateContentForChildren instead of
							// getAppropriateContent.
							boolean isFamilyFilterActive = familyFilter();
							if (onlineCategory == 4)
								isFamilyFilterActive = true;

							//first search name
							for (int i = 0; i < clipList.size(); i++) {
								btn = clipList.get(i);
								if ((!isFamilyFilterActive || onlineCategory == 4 && btn.getAppropriateContentForChildren() || onlineCategory != 4 && btn.getAppropriateContent()) && !reportedClips.contains(btn.getObjectId()) && btn.getName().contains(searchstr)) {
									if (likedClips.contains(btn.getObjectId())) {
										btn.isliked = true;
										clipOtherList.add(btn);
									} else {
										btn.isliked = false;
										clipNameList.add(btn);
									}
								}
							}
							//then the other buttons
							for (int i = 0; i < clipList.size(); i++) {
								btn = clipList.get(i);
								if ((!isFamilyFilterActive || onlineCategory == 4 && btn.getAppropriateContentForChildren() || onlineCategory != 4 && btn.getAppropriateContent()) && !reportedClips.contains(btn.getObjectId()) && !btn.getName().contains(searchstr)) {
									if (likedClips.contains(btn.getObjectId())) {
										btn.isliked = true;
										clipOtherList.add(btn);
									} else {
										btn.isliked = false;
										clipNameList.add(btn);
									}
								}
							}

							clipOtherList.addAll(clipNameList);
							onlineButtonPopularAdapter.SetClips(clipOtherList);
						} else {
							onlineButtonPopularAdapter.SetClips(clipList);
							if (onlineNoResults != null) {
								((TextView) onlineNoResults).setText(getString(R.string.noresults));
								onlineNoResults.setVisibility(View.VISIBLE);
							}
						}
						runOnUiThread(new Thread(new Runnable() {
							public void run() {
								NotifyOnlineDataChanged();
							}
						}));
					} else {
						//error on parse search query
						prevOnlineSearch = "";
						// After a forced log out the sign-in and log-out preferences are swapped
						// and the search is retried. prevOnlineSearch was cleared above so the
						// retry is not dropped as a repeat.
						if (e.getCode() == 209) { //!PARSE ERROR INVALID SESSION FORCE LOG OUT
							ForceLogOut();
							if (buttonToSignIn != null)
								preferenceScreen.addPreference(buttonToSignIn);
							if (buttonToLogOut != null)
								preferenceScreen.removePreference(buttonToLogOut);
							SearchOnline();
						} else {
							// Any other error shows the error text in place of results.
							onlineButtonPopularAdapter.SetClips(clipList);
							if (onlineNoResults != null) {
								((TextView) onlineNoResults).setText(getString(R.string.str_resetmailblocked1));
								onlineNoResults.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}
	 }

	 public void ReportThisSound(Clips btn) { //Display  the report menu of one button
		reportingButton = btn;
		ChangeMenu(reportMenu, getString(R.string.str_reportthissound));
		((RadioGroup) findViewById(R.id.radio_reportreason)).clearCheck();
		// The inappropriate option is offered only for clips currently marked appropriate.
		if (!btn.getAppropriateContent())
			findViewById(R.id.radio_inappropriatecontent).setVisibility(View.GONE);
		else
			findViewById(R.id.radio_inappropriatecontent).setVisibility(View.VISIBLE);
	 }

	 public void BtnReportBack(View view) {
		GoToOnline();
	 }

	 public void BtnSendReport(View view) {
		int reportOpt;
		RadioGroup radiogroupvar = (RadioGroup) findViewById(R.id.radio_reportreason);
		switch (radiogroupvar.getCheckedRadioButtonId()) {
			case R.id.radio_wrongtitle:
				reportOpt = 1; //We use 1 for report wrong title
				break;
			case R.id.radio_wronglanguage:
				reportOpt = 2; //We use 2 for report wrong language
				break;
			case R.id.radio_badquality:
				reportOpt = 3; //We use 3 for report bad quality
				break;
			case R.id.radio_inappropriatecontent:
				reportOpt = 4; //We use 4 for report inappropriate content
				break;
			case R.id.radio_copyright:
				//This opens Copyright report menu
				ChangeMenu(copyrightReportMenu, getString(R.string.str_reportthissound));
				return;
			default:
				Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.selectanoptiontoreport), Snackbar.LENGTH_LONG);
				StyleSnackbar(snackbar);
				snackbar.show();
				return;
		}
		// Nothing is sent without an inventory, because the reported lists below live in it.
		if (localInventory == null) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_undefinederror), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
			return;
		} else if (reportOpt != 4 && localInventory.getReportedClips().contains(reportingButton.getObjectId()) || reportOpt == 4 && localInventory.getInappropriateReportedClips().contains(reportingButton.getObjectId())) {
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.buttonreported), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("clipID", reportingButton.getObjectId());
			params.put("reason", reportOpt);
			// The result is not checked, so the clip is recorded locally as reported even when the
			// call fails.
			ParseCloud.callFunctionInBackground("reportbtn", params, new FunctionCallback<Object>() {
				public void done(Object obj, ParseException e) {
				}
			});
			if (reportOpt == 4) {
				localInventory.addToInappropriateReportedClips(reportingButton.getObjectId());
				// Search results skip clips in the inappropriate list, so the reported clip drops
				// out of later searches.
				RestoreOnlineButtons();
				// The family filter offer appears at most once. firstInappropriate is set whether
				// or not the dialog showed or the user agreed, and an already active filter skips
				// the dialog but still sets the flag.
				if (!MainActivity.instance.isFinishing() && !sharedPreferences.getBoolean("firstInappropriate", false)) {
					if (!sharedPreferences.getBoolean("familyfilter", false)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
						builder.setMessage(getString(R.string.str_doyouwanttoenablefamilyfilter)).setCancelable(true).setNegativeButton(getString(R.string.str_no), null).setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences.Editor editPreferences = sharedPreferences.edit();
								editPreferences.putBoolean("familyfilter", true);
								editPreferences.commit();
								// The screen is read again from the fragment so the checkbox
								// matches the value just stored.
								preferenceScreen = preferencesFragment.getPreferenceScreen();
								((CheckBoxPreference) preferenceScreen.findPreference("familyfilter")).setChecked(true);
							}
						});
						builder.create().show();
					}
					SharedPreferences.Editor editPreferences = sharedPreferences.edit();
					editPreferences.putBoolean("firstInappropriate", true);
					editPreferences.commit();
				}
			} else {
				localInventory.addToReportedClips(reportingButton.getObjectId());
			}
			Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.buttonreported), Snackbar.LENGTH_LONG);
			StyleSnackbar(snackbar);
			snackbar.show();
		}
		radiogroupvar.clearCheck();
		//Back to the online menu
		GoToOnline();
	 }

	 public void BtnCopyrightReportSend(View view) {
		RadioGroup radiogroupvar = (RadioGroup) findViewById(R.id.radio_copyrightholder);
		switch (radiogroupvar.getCheckedRadioButtonId()) {
			case R.id.radio_copyhno: //This option raise a dialog saying to user to contact with support
				// The dialog cannot be cancelled, so leaving it always goes through MenuBack.
				WebView wb = new WebView(this);
				wb.loadUrl("file:///android_res/raw/dmcanocopyrightholder.htm");
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
				builder.setView(wb).setCancelable(false).setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MenuBack();
					}
				});
				builder.create().show();
				break;
			case R.id.radio_copyhyes:
				String subject = getString(R.string.copyrightmailreportsubject);
				// The mail carries the button name and ID so the report identifies the clip.
				String mailBody = getString(R.string.copyrightmailreportbody) + ":\n\nButton name: " + reportingButton.getName() + "\nButton ID: " + reportingButton.getObjectId() + "\n";
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"copyright@soundboard.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBody);
				startActivity(Intent.createChooser(emailIntent, ""));
				break;
			default:
				Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.seleactanoption), Snackbar.LENGTH_LONG);
				StyleSnackbar(snackbar);
				snackbar.show();
				return;
		}
	 }

	 public void BtnCopyrightReportBack(View view) {
		ChangeMenu(reportMenu, getString(R.string.str_reportthissound));
	 }

	 private void EditingButtonUpdateImage() {
		// Color indexes 0–6 match the editButtonColor0–6 ids in EditLocalButtonChangeColor. Any
		// other value leaves the image unchanged.
		switch (editingClipColor) { //Change the image
			case 0:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.redoff));
				break;
			case 1:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.blueoff));
				break;
			case 2:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.greenoff));
				break;
			case 3:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.orangeoff));
				break;
			case 4:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.purpleoff));
				break;
			case 5:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.whiteoff));
				break;
			case 6:
				editingButtonImg.setBackgroundDrawable(resources.getDrawable(R.drawable.yellowoff));
				break;
		}
	}

	 public void EditingButtonUpdateText() {
		//We update a big text that appears in the edit menu
		editingButtonBigText.setText(editingButtonText.getText().toString().toUpperCase());
	 }

	 public void EditLocalButton(LocalClips locBut) {
		editingClip = locBut;
		editingClipColor = locBut.getColor();
		editingButtonText.setText(locBut.getName().toUpperCase());
		EditingButtonUpdateText();
		// Custom buttons show their own image and hide the color picker. editingClipColor still
		// holds the clip's color, so saving keeps it. If the local lookup throws, for example
		// because nothing matches, the colored image is shown instead.
		if (localInventory.getCustomButtons().contains(locBut.getOnlineObjectID())) {
			editButtonColors.setVisibility(View.GONE);
			ParseQuery<CustomButtons> queryCustButton = ParseQuery.getQuery(CustomButtons.class).whereEqualTo("onlineObjectId", locBut.getOnlineObjectID()).fromLocalDatastore();
			try {
				CustomButtons customButton = queryCustButton.getFirst();
				editingButtonImg.setBackgroundDrawable(DrawableFromParseFile(customButton.getButtonOff()));
			} catch (Exception e) {
				//We cant find the custom button on parse, we display a colored button
				EditingButtonUpdateImage();
			}
		} else {
			editButtonColors.setVisibility(View.VISIBLE);
			EditingButtonUpdateImage();
		}
		ChangeMenu(editLocalButtonMenu, getString(R.string.editsound), false);
	 }

	 public void EditLocalButtonChangeColor(View view) {
		switch (view.getId()) {
			case R.id.editButtonColor0: //Change to red
				editingClipColor = 0;
				break;
			case R.id.editButtonColor1: //Change to blue
				editingClipColor = 1;
				break;
			case R.id.editButtonColor2: //Change to green
				editingClipColor = 2;
				break;
			case R.id.editButtonColor3: //Change to orange
				editingClipColor = 3;
				break;
			case R.id.editButtonColor4: //Change to purple
				editingClipColor = 4;
				break;
			case R.id.editButtonColor5: //Change to white
				editingClipColor = 5;
				break;
			case R.id.editButtonColor6: //Change to yellow
				editingClipColor = 6;
				break;
		}
		EditingButtonUpdateImage();
	 }

	 public void BtnDeleteButton(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		builder.setMessage(getString(R.string.str_doyouwanttoremovebutton)).setCancelable(false).setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				editingClip.RemoveClip();
				LocalButtons();
				GoToLocal();
			}
		});
		builder.create().show();
	 }

	 public void BtnSaveEditedButton(View view) {
		// The text is saved as typed, not in the uppercase form shown in the editor.
		editingClip.editButton(editingClipColor, editingButtonText.getText().toString());
		LocalButtons();
		GoToLocal();
	 }

	 public static boolean HasConnection() {
		// Relies on the static instance being set before any call. A connecting network counts as
		// connected.
		ConnectivityManager mgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = mgr.getActiveNetworkInfo();
		if ((active == null) || !active.isConnectedOrConnecting())
			return false;
		return true;
	 }

	 /**
	  * Synchronized so the lazily built tracker is created only once.
	  */
	 public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.app_tracker);
		}
		return mTracker;
	 }

	 @Override
	 protected void onDestroy() {

		// Deletes the downloaded file of every local clip that is not liked. Only the file goes,
		// not the datastore entry. Any error is swallowed so super.onDestroy always runs.
		try {//Here we delete from phone unused downloaded clips
			List<String> likedClips = localInventory.getLikedClips();
			ParseQuery<Clips> queryClips = ParseQuery.getQuery(Clips.class).fromLocalDatastore();
			List<Clips> ClipList = queryClips.find();
			for (int i = 0; i < ClipList.size(); i++) {
				if (ClipList.get(i).getClipFile().isDataAvailable() && !likedClips.contains(ClipList.get(i).getObjectId())) {
					ClipList.get(i).getClipFile().getFile().delete();
				}
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	 }

	private void increaseSoundPlayedCount() {
		// The count persists across launches, and every increment checks whether to open the
		// review.
		int count = TinyDB.getInstance(getApplicationContext()).getInt("APP_COUNT_COUNT");
		count++;
		TinyDB.getInstance(getApplicationContext()).putInt("APP_COUNT_COUNT", count);
		showInAppReview(count);
	}

	private void showInAppReview(int playCount) {
		if (isShowInAppReview(playCount)) {
			InAppReview.openReview(((InstantButtons) getApplicationContext()).getCurrentActivity());
		}
	}
}
