/*
 * Read-only accessors for a Parse-backed record that describes a configurable button. The record
 * gives its two image files, its placement by tab, row and column, the URL it opens, and whether
 * it asks for confirmation first and hides after use.
 */
package com.dratafen.instant;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("SpecialButtons")
public class SpecialButtons extends ParseObject {
    
	//columns defined as getter/setters only
    
    public SpecialButtons() {
        // A default constructor is required.
    }
    
    public ParseFile getButtonOff() {
    	return getParseFile("ButtonOff");
    }
    
    public ParseFile getButtonOn() {
    	return getParseFile("ButtonOn");
    }
    
    public boolean getHidesOnPress() {
    	return getBoolean("hidesOnPress");
    }

    public String getName() {
    	return getString("name");
    }

    public int getRow() {
    	return getInt("row");
    }
    
    public int getColumn() {
    	return getInt("column");
    }
    
    public int getTab() {
    	return getInt("tab");
    }
    
    public String getUrl() {
    	// The URL is read from the Android-specific column.
    	return getString("URLAndroid");
    }
    
    public boolean getAlertOnPress() {
    	return getBoolean("alertOnPress");
    }
    
    public String getText(String locale) {
    	// The language code is upper-cased to build the column name, so "de" reads "text_DE"; if
    	// that column is absent, "text_EN" is returned.
    	if (has("text_" + locale.toUpperCase())) return getString("text_" + locale.toUpperCase());
    	else return getString("text_EN");
    }
    
}
