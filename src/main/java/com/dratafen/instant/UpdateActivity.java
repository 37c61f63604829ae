package com.dratafen.instant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells that a new version exists. With the "mandatory" extra the user can only update.
 */
public class UpdateActivity extends AppCompatActivity {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.dratafen.instant";

    private boolean mandatory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        mandatory = getIntent().getBooleanExtra("mandatory", false);

        Button update = findViewById(R.id.updateButton);
        Button later = findViewById(R.id.laterButton);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL)));
            }
        });

        if (mandatory) {
            later.setVisibility(View.GONE);
        } else {
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // A mandatory update cannot be dismissed.
        if (!mandatory) {
            super.onBackPressed();
        }
    }
}
