/*
 * Takes the text the user typed and hands it, with a fixed subject string, to whichever app the
 * user picks from a chooser for a plain-text send.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.parallelapps.dualappspro.R;

/**
 * Lets the user write feedback and hands it to a mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.feedback_send).setOnClickListener(v -> {
            String text = ((EditText) findViewById(R.id.feedback_text)).getText().toString();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject))
                    .putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, getString(R.string.feedback)));
            // The screen closes as soon as the chooser is started, whether or not the user goes on
            // to send, so the typed text is not kept here.
            finish();
        });
    }
}
