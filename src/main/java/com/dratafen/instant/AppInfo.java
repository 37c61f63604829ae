package com.dratafen.instant;

/**
 * Body of the app-info answer; skipReg is "false" when the subscription screen may be closed.
 */
public class AppInfo {

    private String skipReg;

    public String getSkipReg() {
        return skipReg;
    }
}
