/*
 * Keeps a local play count for one clip as a Parse object and pins it to the local datastore on
 * each increment. Every tenth play it also calls a cloud function with the clip's online id.
 */
package com.dratafen.instant;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

@ParseClassName("PlayedClips")
public class PlayedClips extends ParseObject {
    
	//columns defined as getter/setters only
    
    public PlayedClips() {
        // A default constructor is required.
    }
    
    public int getTimesPlayed() {
    	return getInt("timesPlayed");
    }

	public int incTimesPlayed() {
		// Parse's getInt yields 0 for a missing column, so the first call stores 1.
		int timesPlayed = getInt("timesPlayed")+1;
    	put("timesPlayed", timesPlayed);
    	// For example, going from 9 to 10 triggers the call and going from 10 to 11 does not; the
    	// callback ignores both the response and any error.
    	if (timesPlayed % 10 == 0) {
    		HashMap<String, Object> params = new HashMap<String, Object>();
    		params.put("clipID", getOnlineObjectID());
    		ParseCloud.callFunctionInBackground("addTenPlays", params, new FunctionCallback<Object>() {
    			public void done(Object response, ParseException ex) {
    			}
    		});
    	}

    	
    	pinInBackground();

		return timesPlayed;
		
    }
    
    public String getOnlineObjectID() {
    	return getString("onlineObjectId");
    }
    
    
}
