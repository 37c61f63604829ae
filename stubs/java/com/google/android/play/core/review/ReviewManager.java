// Stands in for Play Core's ReviewManager (com.google.android.play.core.review). There is no Play
// Store here, so, as on a device without the store's review UI, the flow completes without showing
// anything (the review API never says whether a review was shown).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null);
    }
}
