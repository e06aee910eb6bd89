/*
 * Displays an announcement's source page in a WebView under a toolbar titled with the
 * announcement's name, using the Announcement parcel carried by the starting intent.
 */
package se.raltevex.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import se.raltevex.R;
import se.raltevex.dao.Announcement;

/**
 * Shows the original page of the announcement passed in the intent extra "Announcement".
 */
public class ExternalAnnouncement extends ActionBarActivity {

     @Override
     protected void onCreate(Bundle savedInstanceState) {

          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_external_announcement);
          setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

          // The caller must put an Announcement under this key, because both the title and the URL
          // below are read from it.
          Announcement ann = getIntent().getParcelableExtra("Announcement");
          getSupportActionBar().setTitle(ann.getName());
          ((WebView) findViewById(R.id.webView)).loadUrl(ann.getAnnouncementUrl());

     }

}
