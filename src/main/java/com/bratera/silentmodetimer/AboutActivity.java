/*
 * Shows the about screen with a fixed version string. It also shows an underlined feedback line
 * that opens an email chooser, addressed to the developer address from resources and with the app
 * name in the subject.
 */
package com.bratera.silentmodetimer;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import theming.ActivityThemer;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated below use it.
        ActivityThemer.applyTheme(this, 1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView textViewAppVersion = findViewById(R.id.aboutAppVersion);
        textViewAppVersion.setText("1.7.3");

        // underlined feedback link
        TextView textViewFeedback = findViewById(R.id.aboutFeedback);
        // OR-ing the flag keeps the paint flags already set.
        textViewFeedback.setPaintFlags(textViewFeedback.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that
                // scheme.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.dev_email), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "feedback: " + getString(R.string.app_name));
                startActivity(Intent.createChooser(intent, getString(R.string.dev_email)));
            }
        });
    }
}
