/*
 * Asks Google Play to show its in-app review card for the given activity. Once that flow reports
 * success, it stores a NEW_APP_REVIEWED flag in TinyDB. The two calls are chained asynchronously,
 * because the flow can be launched only after the review info has been obtained.
 */
package com.dratafen.instant.in_app_review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dratafen.instant.TinyDB;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class InAppReview {
    public static void openReview(final Activity activity) {
        // A null activity turns the call into a no-op, since launching the flow needs an activity.
        if (activity != null) {
            final Context context = activity.getApplicationContext();
            final ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // A failed request is only logged, and the launch step runs only when the review info
            // arrived.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The flag is written through the application context, so it is
                                // kept once the activity is gone.
                                TinyDB tinyDB = TinyDB.getInstance(context);
                                tinyDB.putBoolean("NEW_APP_REVIEWED", true);
                                Log.e("InAppReview", "isSuccessful");
                            }

                        }
                    }).addOnFailureListener(e -> Log.e("InAppReview", e.getMessage()));

                }
            }).addOnFailureListener(e -> Log.e("InAppReview", e.getMessage()));
        }
    }
}
