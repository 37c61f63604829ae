// Stands in for the ironSource SDK's IronSourceError (com.ironsource.mediationsdk.logger); the stand-in
// banner never fails, so none is made.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
