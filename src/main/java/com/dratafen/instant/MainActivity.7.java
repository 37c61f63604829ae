package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the main screen. It loads the popular and new clip lists from the Parse server, applies
 * the family filter, report and like state, and shows version and account dialogs.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
			MarkerView.MarkerListener,
			WaveformView.WaveformListener,
			NavigationView.OnNavigationItemSelectedListener,
			MediaScannerConnection.MediaScannerConnectionClient
{
	public static MainActivity instance;

	private Preference buttonToLogOut;
	private Preference buttonToSignIn;
	public CoordinatorLayout coordinatorLayout;
	public Handler mHandler;
	public PreferenceScreen preferenceScreen;
	public ParseUser parseUser = null;
	public LocalInventory localInventory = null;

	private OnlineButtonAdapter		 	onlineButtonPopularAdapter;
	private OnlineButtonAdapter			onlineButtonNewAdapter;

	private ParseConfig parseConfig;
	private ParseObject localConfig;
	private long firstDate = 0;

	private List<Clips> onlineButtonsPopular = null;
	private List<Clips> onlineButtonsNew = null;

	private String systemLanguageAtStartup = "";
	private String userDefinedLanguage = "";

	private boolean forceUpdatePopularButtons = false;

    private SharedPreferences sharedPreferences;

    private String messageForThisVersion = "";
    private boolean versionMessageUseUrlField = false;
    private String versionMessageUrl = "";
    private int versionRegisterBlockedMessage = 0;
    private int versionResetMailBlockedMessage = 0;

	private int newSoundsRequested = 0;

	private void ShowMessageForThisVersion()
    {
        // The open button appears only when a URL goes with the message.
        if(versionMessageUseUrlField) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(messageForThisVersion)
                    .setNegativeButton(getString(R.string.str_later), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setPositiveButton(getString(R.string.str_open), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionMessageUrl));
                                startActivity(browserIntent);
                            }
                            catch(Exception e){

                            }

                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(messageForThisVersion)
                    .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

	private void ShowUpdateVersion()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
		builder.setMessage(getString(R.string.str_thereisnewversion))
				.setNegativeButton(getString(R.string.str_later), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				})
				.setPositiveButton(getString(R.string.str_update), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dratafen.instant"));
						startActivity(browserIntent);
					}
				});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

    /**
     * The dialog cannot be cancelled and shows itself again after the button closes it, so it
     * stays up until the app is replaced.
     */
    private void ShowForceUpdateVersion()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage(getString(R.string.str_thereisnewversion))
                .setCancelable(false)
				.setPositiveButton(getString(R.string.str_update), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dratafen.instant"));
						startActivity(browserIntent);
                        ShowForceUpdateVersion();
					}
				});
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void ShowRegisterBlockedMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        // A value of 0 selects the first text. Any other value selects the second.
        builder.setMessage(versionRegisterBlockedMessage == 0 ? getString(R.string.str_registerblocked1) : getString(R.string.str_registerblocked2))
                .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
		AlertDialog dialog = builder.create();

		dialog.show();
    }

    private void ShowResetMailBlockedMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        // A value of 0 selects the first text. Any other value selects the second.
        builder.setMessage(versionResetMailBlockedMessage == 0 ? getString(R.string.str_resetmailblocked1) : getString(R.string.str_resetmailblocked2))
                .setPositiveButton(getString(R.string.okstr), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
		AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * This maps a language tag to the numeric ids sent to the server. A bare code or a code
     * followed by "-" matches. Anything else, including "en_US" with an underscore, gives 99.
     * langCode must not be null.
     */
    private int GetLanguageIdFromLangCode(String langCode)
    {
		//1=English, 2=Spanish, 3=Chinese, 4=Italian, 5=French, 6=German, 7=Portuguese, 8=Japanese, 99=other
		if(langCode.equals("en") || langCode.startsWith("en-"))
            return 1;
		else if(langCode.equals("es") || langCode.startsWith("es-"))
            return 2;
		else if(langCode.equals("zh") || langCode.startsWith("zh-"))
            return 3;
		else if(langCode.equals("it") || langCode.startsWith("it-"))
            return 4;
		else if(langCode.equals("fr") || langCode.startsWith("fr-"))
            return 5;
		else if(langCode.equals("de") || langCode.startsWith("de-"))
            return 6;
		else if(langCode.equals("pt") || langCode.startsWith("pt-"))
            return 7;
		else if(langCode.equals("ja") || langCode.startsWith("ja-"))
            return 8;
		else
            return 99;
    }

	/**
	 * This loads the popular list either from the local pin or from the "populares" cloud
	 * function, depending on cache age. Both paths finish in OnlineButtonsPopularDone.
	 */
	public void OnlineButtonsPopular()
	{
		if(!HasConnection())
			return;

		//Fetch necesario?
		boolean necesitafetch = true;

		Calendar cal = Calendar.getInstance();
		long timestampfetch = 0;
		// Without localConfig the timestamp stays 0, so a network fetch always happens.
		if (localConfig != null)
			timestampfetch = localConfig.getLong("LastUpdatedPopularButtons");

		parseConfig = ParseConfig.getCurrentConfig();
		if(parseConfig != null && timestampfetch != 0)
		{
			// This is int arithmetic. The default 24 gives 86,400,000 ms, and values stay in range
			// only up to 596 hours.
			int hopurs = parseConfig.getInt("LocalCacheHours", 24) * 60 * 60 * 1000;
			if(cal.getTimeInMillis() - timestampfetch < hopurs)
				necesitafetch = false; //NO HACE FALTA FETCH
		}

		// A forced update overrides a fresh cache once and is then cleared.
		if(forceUpdatePopularButtons)
		{
			necesitafetch = true;
			forceUpdatePopularButtons = false;
		}

		// This moves the start reference two days earlier before the elapsed days are computed.
		firstDate -= 2 * 24 * 60 * 60 * 1000;
		// Dividing the millisecond difference by 86,400,000 truncates to whole days, so 3.5 days
		// gives 3.
		final int daysAfterFirstStart = (int)Math.floor((cal.getTimeInMillis() - firstDate) / (1000 * 60 * 60 * 24));

		if(necesitafetch)
		{
			// Languages 0 and 1 are always requested. The contains checks keep each id in the list
			// once.
			List<Integer> idiomas = new ArrayList<Integer>();
			idiomas.add(0);
			idiomas.add(1);

            int idiomaIdiomaSistema = GetLanguageIdFromLangCode(systemLanguageAtStartup);
            // An unrecognised system or user language (99) is not added here. 99 is requested only
            // through its own preference flag.
            if(idiomaIdiomaSistema != 99 && !idiomas.contains(idiomaIdiomaSistema))
                idiomas.add(idiomaIdiomaSistema);

            int idiomaIdiomaDefinidoPorUsuario = GetLanguageIdFromLangCode(userDefinedLanguage);
            if(idiomaIdiomaDefinidoPorUsuario != 99 && !idiomas.contains(idiomaIdiomaDefinidoPorUsuario))
                idiomas.add(idiomaIdiomaDefinidoPorUsuario);

			if (!idiomas.contains(2) && sharedPreferences.getBoolean("languageForPopular2", false))
				idiomas.add(2);
			if (!idiomas.contains(3) && sharedPreferences.getBoolean("languageForPopular3", false))
				idiomas.add(3);
			if (!idiomas.contains(4) && sharedPreferences.getBoolean("languageForPopular4", false))
				idiomas.add(4);
			if (!idiomas.contains(5) && sharedPreferences.getBoolean("languageForPopular5", false))
				idiomas.add(5);
			if (!idiomas.contains(6) && sharedPreferences.getBoolean("languageForPopular6", false))
				idiomas.add(6);
			if (!idiomas.contains(7) && sharedPreferences.getBoolean("languageForPopular7", false))
				idiomas.add(7);
			if (!idiomas.contains(8) && sharedPreferences.getBoolean("languageForPopular8", false))
				idiomas.add(8);
			if (!idiomas.contains(99) && sharedPreferences.getBoolean("languageForPopular99", false))
				idiomas.add(99);

			ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class).whereEqualTo("popularSound", true).whereContainedIn("language", idiomas).setLimit(300);

			try
			{
				// The pinned popular set is dropped before the new fetch. A failure here does not
				// stop the fetch.
				ParseObject.unpinAll("PopularClips");
			}
			catch(Exception e) { }

			ShowLoadingPopular();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("platform", 1);
			params.put("language", idiomas);
			params.put("skip", 0);

			ParseCloud.callFunctionInBackground("populares", params, new FunctionCallback<List<Clips>>() {
				public void done(List<Clips> result, ParseException e) {
					OnlineButtonsPopularDone(result, e, true, daysAfterFirstStart);
				}
			});
		}
		else
		{
			ParseQuery<Clips> query = ParseQuery.getQuery(Clips.class).fromPin("PopularClips");

			ShowLoadingPopular();
			query.findInBackground(new FindCallback<Clips>() {
				public void done(List<Clips> clips, ParseException e) {
					OnlineButtonsPopularDone(clips, e, false, daysAfterFirstStart);
				}
			});
		}
	}

	private boolean popularButtonsLoaded = false;
	
	/**
	 * This orders, mixes and filters the popular clips, then hands them to the adapter. On error
	 * it recovers a lost session or offers a retry.
	 */
	private void OnlineButtonsPopularDone(List<Clips> clips, ParseException e, boolean fromNetwork, final int daysAfterFirstStart)
	{
		HideLoadingPopular();
		// This is set on both success and error.
		popularButtonsLoaded = true;
		if (e == null)
		{
			if(fromNetwork)
			{
				// Only network results are pinned and time-stamped. Results read back from the pin
				// leave the cache time unchanged.
				if(localConfig != null)
				{
					Calendar cal = Calendar.getInstance();
					localConfig.put("LastUpdatedPopularButtons", cal.getTimeInMillis());
					ParseObject.pinAllInBackground("PopularClips", clips);
					localConfig.pinInBackground();
				}
			}

			// With no elapsed days, the list is ranked only by score. Otherwise it is ranked by
			// popularScore and then mixed with score picks below.
			if(daysAfterFirstStart <= 0)
			{
				//Ordenar clips por score
				Collections.sort(clips, new Comparator<Object>()
				{
					// This sorts in descending order. Values are narrowed to float, so scores that
					// differ only beyond float precision compare equal.
					public int compare(Object o1, Object o2)
					{
						float x1 = (float)((Clips) o1).getDouble("score");
						float x2 = (float)((Clips) o2).getDouble("score");
						if (x2 < x1)
							return -1;
						if (x2 > x1)
							return 1;
						return 0;
					}
				});
			}
			else
			{
				//Ordenar clips por popularScore
				Collections.sort(clips, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						float x1 = (float)((Clips) o1).getDouble("popularScore");
						float x2 = (float)((Clips) o2).getDouble("popularScore");
						if (x2 < x1)
							return -1;
						if (x2 > x1)
							return 1;
						return 0;
					}
				});
			}

			// This mixing applies only after the first day, matching the popularScore sort above.
			if(daysAfterFirstStart > 0)
			{
				//9 dias tiene que dar 90%
				int tamanoTotal = clips.size();
				int tamanoTotalQueCojo = 150;
				tamanoTotalQueCojo = Math.min(tamanoTotalQueCojo, tamanoTotal);
				int cuantosCojoPopularScore;
				// The share ranked by popularScore grows from 50% on day 1 to 90% on day 9 and
				// stays at 90%. For example, with 150 clips on day 3: 0.45 + 3 * 0.05 = 0.60, so
				// 90 clips come by popularScore and 60 by score.
				if(daysAfterFirstStart > 9)
					cuantosCojoPopularScore = Math.round(tamanoTotalQueCojo * 0.90f);
				else
					cuantosCojoPopularScore = Math.round(tamanoTotalQueCojo * (0.45f + daysAfterFirstStart * 0.05f));

				// clipsAMeterAlPrincipio is a view over clips, so the inserts below also shift the
				// backing list. The leftover clips therefore have to be copied into
				// clipsNuevosPorScore before any insert.
				List<Clips> clipsAMeterAlPrincipio = clips.subList(0, cuantosCojoPopularScore);

				List<Clips> clipsNuevosPorScore = new ArrayList<Clips>();
				for (int i = cuantosCojoPopularScore; i < clips.size(); i++)
				{
					Clips p = clips.get(i);
					clipsNuevosPorScore.add(p);
				}

				//Ordenar los clipsNuevosPorScore por score
				Collections.sort(clipsNuevosPorScore, new Comparator<Object>()
				{
					public int compare(Object o1, Object o2)
					{
						float x1 = (float)((Clips) o1).getDouble("score");
						float x2 = (float)((Clips) o2).getDouble("score");
						if (x2 < x1)
							return -1;
						if (x2 > x1)
							return 1;
						return 0;
					}
				});

				// This never exceeds clipsNuevosPorScore.size(), because tamanoTotalQueCojo is
				// capped at clips.size().
				int cuantosCojoScore = tamanoTotalQueCojo - cuantosCojoPopularScore;
				if(cuantosCojoScore > 0)
				{
					// This is integer division, so Math.round changes nothing. With 90 popular and
					// 60 score clips, every = 1. Each score clip then goes in after every popular
					// clips, and the index moves on by every + 1 to step past the clip just added.
					int every = Math.round(clipsAMeterAlPrincipio.size() / cuantosCojoScore);
					int indiceAMeterlo = Math.min(clipsAMeterAlPrincipio.size(), every);
					for (int i = 0; i < cuantosCojoScore; i++)
					{
						clipsAMeterAlPrincipio.add(indiceAMeterlo, clipsNuevosPorScore.get(i));
						indiceAMeterlo = Math.min(clipsAMeterAlPrincipio.size(), indiceAMeterlo + every + 1);
					}
				}
				// From here on clips holds only the mixed selection of at most 150 clips.
				clips = clipsAMeterAlPrincipio;
			}

			boolean familyFilter = familyFilter();
			List<String> InappropriateIds = localInventory.getInappropriateReportedClips();
			List<String> likedIds = localInventory.getLikedClips();
			// The loop walks backwards so that removing an element does not skip the one after it.
			for (int i = clips.size() - 1; i >= 0; i--)
			{
				Clips p = clips.get(i);
				if (familyFilter && !p.getAppropriateContent())
					clips.remove(i);
				else if(InappropriateIds.contains(p.getObjectId()))
					clips.remove(i);
				else
				{
					// isliked is reset on every load from the current liked list, so a flag from
					// an earlier load never carries over.
					if (likedIds.contains(p.getObjectId()))
						clips.get(i).isliked = true;
					else
						clips.get(i).isliked = false;
				}
			}

			onlineButtonsPopular = clips;
			onlineButtonPopularAdapter.SetClips(onlineButtonsPopular);
			
			runOnUiThread(new Thread(new Runnable()
			{
				public void run()
				{
					NotifyOnlineDataChanged();
				}
			}));
		}
		else
		{
			// After an invalid session the user is logged out, the sign-in and log-out entries are
			// swapped, and the same request is repeated.
			if(e.getCode() == ParseException.INVALID_SESSION_TOKEN)
			{
				ForceLogOut();
			
				if(buttonToSignIn != null)
					preferenceScreen.addPreference(buttonToSignIn);
				if(buttonToLogOut != null)
					preferenceScreen.removePreference(buttonToLogOut);
				OnlineButtonsPopular();
			}
			else
			{
				Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
				e.printStackTrace();
				// Other errors only show a snackbar. Its retry action repeats the whole request.
				Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG).setAction(getString(R.string.str_retry), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						OnlineButtonsPopular();
					}
				});
				StyleSnackbar(snackbar);
				snackbar.show();
			}
		}
	}

	/**
	 * This always asks the "novedades" cloud function, with no local cache. It uses the same
	 * language list as the popular request, including the popular preference flags.
	 */
	public void OnlineButtonsNew()
	{
		if(!HasConnection())
			return;

		Calendar cal = Calendar.getInstance();
		Date currentDate;
		parseConfig = ParseConfig.getCurrentConfig();
		if(parseConfig != null)
			currentDate = new Date(cal.getTimeInMillis() - parseConfig.getInt("NewButtonsRetrieveRange", 168) * 60 * 60 * 1000);
		else
			currentDate = new Date(cal.getTimeInMillis() - 7 * 24 * 60 * 60 * 1000 /* 1 week */);

        List<Integer> idiomas = new ArrayList<Integer>();
        idiomas.add(0);
        idiomas.add(1);

        int idiomaIdiomaSistema = GetLanguageIdFromLangCode(systemLanguageAtStartup);
        if(idiomaIdiomaSistema != 99 && !idiomas.contains(idiomaIdiomaSistema))
            idiomas.add(idiomaIdiomaSistema);

        int idiomaIdiomaDefinidoPorUsuario = GetLanguageIdFromLangCode(userDefinedLanguage);
        if(idiomaIdiomaDefinidoPorUsuario != 99 && !idiomas.contains(idiomaIdiomaDefinidoPorUsuario))
            idiomas.add(idiomaIdiomaDefinidoPorUsuario);
		
		if (!idiomas.contains(2) && sharedPreferences.getBoolean("languageForPopular2", false))
			idiomas.add(2);
		if (!idiomas.contains(3) && sharedPreferences.getBoolean("languageForPopular3", false))
			idiomas.add(3);
		if (!idiomas.contains(4) && sharedPreferences.getBoolean("languageForPopular4", false))
			idiomas.add(4);
		if (!idiomas.contains(5) && sharedPreferences.getBoolean("languageForPopular5", false))
			idiomas.add(5);
		if (!idiomas.contains(6) && sharedPreferences.getBoolean("languageForPopular6", false))
			idiomas.add(6);
		if (!idiomas.contains(7) && sharedPreferences.getBoolean("languageForPopular7", false))
			idiomas.add(7);
		if (!idiomas.contains(8) && sharedPreferences.getBoolean("languageForPopular8", false))
			idiomas.add(8);
		if (!idiomas.contains(99) && sharedPreferences.getBoolean("languageForPopular99", false))
			idiomas.add(99);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("platform", 1);
		params.put("language", idiomas);
		params.put("skip", 0);

        // This is reset before the call. On success it holds the count returned by the server,
        // taken before any filtering.
        newSoundsRequested = 0;
		ShowLoadingNew();
		ParseCloud.callFunctionInBackground("novedades", params, new FunctionCallback<List<Clips>>() {
			public void done(final List<Clips> clips, ParseException e) {
				HideLoadingNew();
				if (e == null)
				{
					// This counts the clips the server returned, so it includes those the filter
					// below removes.
					newSoundsRequested = clips.size();
					boolean familyFilter = familyFilter();
					List<String> InappropriateIds = localInventory.getInappropriateReportedClips();
					List<String> likedIds = localInventory.getLikedClips();
					for(int i = clips.size() - 1; i >= 0; i--)
					{
						Clips p = clips.get(i);
						if(familyFilter && !p.getAppropriateContent())
							clips.remove(i);
						else if(InappropriateIds.contains(p.getObjectId()))
							clips.remove(i);
						else if(!p.getImportedSound() && !p.getUploadedByUser().equals(parseUser.getObjectId()))
							clips.remove(i);
                        else if(p.getUploadedByUser().equals("kbCQ5o8PDU"))
                            clips.remove(i);
						else
						{
							if(likedIds.contains(p.getObjectId()))
								clips.get(i).isliked = true;
							else
								clips.get(i).isliked = false;
						}
					}

					onlineButtonsNew = clips;
					onlineButtonNewAdapter.SetClips(onlineButtonsNew);
					mHandler.post(new Thread(new Runnable()
					{
						public void run()
						{
							NotifyOnlineDataChanged();
						}
					}));
				}
				else
				{
					// This mirrors the popular-list recovery: log out, swap the preference
					// entries, and repeat the request.
					if(e.getCode() == ParseException.INVALID_SESSION_TOKEN)
					{
						ForceLogOut();
					
						if(buttonToSignIn != null)
							preferenceScreen.addPreference(buttonToSignIn);
						if(buttonToLogOut != null)
							preferenceScreen.removePreference(buttonToLogOut);
							
						OnlineButtonsNew();
					}
					else
					{
						Log.d("NETWORK ERROR", "Error " + e.getCode() + ": " + e.getMessage());
						e.printStackTrace();
						Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.str_errorinconnection), Snackbar.LENGTH_LONG).setAction(getString(R.string.str_retry), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								OnlineButtonsNew();
							}
						});
						StyleSnackbar(snackbar);
						snackbar.show();
					}
				}
			}
		});
	}

}
