/*
 * Image button that shows one drawable while pressed and another when released, and on click opens
 * the URL of its SpecialButtons record, optionally after a yes/no dialog. The caller must set
 * specialButton and both drawables before the user touches the button. Init makes this instance
 * its own click and touch listener. Dialogs, analytics, hidden-button bookkeeping and activity
 * launches all go through the static MainActivity instance.
 */
package com.dratafen.instant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/*
	This button implementation lets the button image change according to whether the view is touched or not.
*/

public class SpecialButton extends ImageButton implements View.OnClickListener, View.OnTouchListener{

	/**
	 * onTouch swaps these in: on while the finger is down, off on release or cancel.
	 */
	public Drawable imageButtonOn, imageButtonOff;
	public SpecialButtons specialButton;

	public SpecialButton (Context context) {
        super(context);
        Init();
    }

    public SpecialButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public SpecialButton (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }
	
	public void Init() {
		
		// Every constructor runs this, so buttons inflated from XML and buttons made in code both
		// listen to themselves.
		setOnClickListener(this);
		setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		MainActivity.SendAnalytics("SpecialButton", specialButton.getName(), "Pressed");
		if (specialButton.getAlertOnPress()) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(MainActivity.instance, R.style.AlertDialogCustom);
			
			// The message is chosen for the configuration's language, and getText falls back to
			// English when there is no text for that language.
			builder.setMessage(specialButton.getText(MainActivity.instance.configuration.locale.getLanguage()))
		    .setCancelable(true)
		    .setNegativeButton(MainActivity.instance.getString(R.string.str_no), new DialogInterface.OnClickListener() {
		    	
		            public void onClick(DialogInterface dialog, int id) {
		        		MainActivity.SendAnalytics("SpecialButton", specialButton.getName(), "No");
		            	// Both answers hide the button when hidesOnPress is set, by recording its
		            	// object id and reloading the special buttons; only "yes" goes on to open
		            	// the URL.
		            	if (specialButton.getHidesOnPress()) {
		            		MainActivity.instance.localInventory.addToHiddenSpecialButtons(specialButton.getObjectId());
		            		MainActivity.instance.ReloadSpecialButtons();
		            	}
		                return;
		            }
		        })
		        .setPositiveButton(MainActivity.instance.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,int id) {
		            	MainActivity.SendAnalytics("SpecialButton", specialButton.getName(), "Yes");
		            	if (specialButton.getHidesOnPress()) {
		            		MainActivity.instance.localInventory.addToHiddenSpecialButtons(specialButton.getObjectId());
		            		MainActivity.instance.ReloadSpecialButtons();
		            	}
		            	
		        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(specialButton.getUrl()));
		        		MainActivity.instance.startActivity(browserIntent);
		    			return;
		            }
		        });
			    AlertDialog alert = builder.create();
			    alert.show();
		} else {
			// Without alertOnPress, the URL opens at once, with no dialog and no hiding.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(specialButton.getUrl()));
			MainActivity.instance.startActivity(browserIntent);
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
	    ImageView view = (ImageView) v;
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	view.setImageDrawable(imageButtonOn);
		        view.invalidate();
	            break;
	        case MotionEvent.ACTION_UP:
	        	view.setImageDrawable(imageButtonOff);
		        view.invalidate();
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        	view.setImageDrawable(imageButtonOff);
		        view.invalidate();
	            break;
	    }
	    // Returning false leaves the event unconsumed, so the click listener still fires after the
	    // finger is lifted.
	    return false;
	}
}
