/*
 * Parse object subclass for the "CustomButtons" class that reads three stored fields: an online
 * object ID string and two image files, one per button state.
 */
package com.dratafen.instant;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("CustomButtons")
public class CustomButtons extends ParseObject
{
    public String getOnlineObjectID()
    {
        return getString("onlineObjectId");
    }

    public ParseFile getButtonOn()
    {
        return getParseFile("buttonOn");
    }

    public ParseFile getButtonOff()
    {
        return getParseFile("buttonOff");
    }

}
