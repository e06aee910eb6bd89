/*
 * Shows one job announcement passed in the launching Intent under the "Announcement" key. onCreate
 * binds the views and toolbar before reading the extra, because fillView writes to both. fillView
 * turns the announcement's fields into one HTML text of bold labels and escaped values, links the
 * phone and email, and fills in the status and date-added texts. The external-source button is
 * made visible only for redirect announcements, and openAnnouncement checks connectivity before
 * handing the same announcement to ExternalAnnouncement.
 */
package se.raltevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import se.raltevex.R;
import se.raltevex.dao.Announcement;
import se.raltevex.tasks.InternetConnectionChecker;

public class AnnouncementDetails extends ActionBarActivity {

     private Toolbar mToolbar;
     private TextView mAnnDetails;
     private TextView mAnnDateAdded;
     private TextView mAnnStatus;
     private Button mExternalSource;
     private Announcement mAnnouncement;

     /**
      * Pieces joined around each entry: a bold label, a space after the closing tag, then two
      * breaks before the next entry.
      */
     private static final String B_TAG = "<b>";
     private static final String CLOSE_B_TAG = "</b> ";
     private static final String NEW_LINE = "<br /><br />";
     /**
      * Placeholder a contact field can hold instead of real data; a phone or email equal to it
      * stays plain text.
      */
     private static final String NO_INFO = "нема информација";

     /**
      * fillView, reached through getBundledData, sets the action bar title and writes to the text
      * views, so initView and setupToolbar must run first.
      */
     @Override

     protected void onCreate(Bundle savedInstanceState) {

          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_announcement_details);
          initView();
          setupToolbar();
          getBundledData();

     }

     private void setupToolbar() {

          mToolbar = (Toolbar) findViewById(R.id.toolbar);
          setSupportActionBar(mToolbar);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);

     }

     private void initView() {

          mAnnDetails = (TextView) findViewById(R.id.announcementFullDetails);
          mAnnDateAdded = (TextView) findViewById(R.id.annDateAdded);
          mAnnStatus = (TextView) findViewById(R.id.annStatus);
          mExternalSource = (Button) findViewById(R.id.externalSource);

     }

     private void getBundledData() {

          Bundle data = getIntent().getExtras();

          // Without the extra nothing is filled in, mAnnouncement stays null and the layout's own
          // texts remain.
          if (data != null && data.containsKey("Announcement")) {

               mAnnouncement = data.getParcelable("Announcement");
               fillView(mAnnouncement);

          }

     }

     private void fillView(Announcement ann) {

          getSupportActionBar().setTitle(ann.getName());

          StringBuilder builder = new StringBuilder();
          // Each entry becomes <b>Label</b> value<br /><br />; values pass through escape so
          // markup in the data shows as text, and the whole string is parsed once by Html.fromHtml
          // below.
          builder.append(B_TAG + getString(R.string.ann_code) + CLOSE_B_TAG + escape(ann.getAnnouncementCode()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_working_position) + CLOSE_B_TAG + escape(ann.getName()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_company) + CLOSE_B_TAG + escape(ann.getCompanyName()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_industry) + CLOSE_B_TAG + escape(ann.getIndustry()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_region) + CLOSE_B_TAG + escape(ann.getRegionName()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_date_from) + CLOSE_B_TAG + escape(ann.getDateFrom()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_date_to) + CLOSE_B_TAG + escape(ann.getDateTo()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_salary) + CLOSE_B_TAG + escape(ann.getSalary()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_open_positions) + CLOSE_B_TAG + escape(ann.getOpenPositions()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_type) + CLOSE_B_TAG + escape(ann.getType()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_qualifications) + CLOSE_B_TAG + escape(ann.getQualifications()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_details) + CLOSE_B_TAG + escape(ann.getDetails()) + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_web_page) + CLOSE_B_TAG + escape(ann.getWebUrl()) + NEW_LINE);

          String phone = ann.getPhone();
          String phoneText = escape(phone);
          // Only a real number is linked; null, empty and the placeholder stay plain. For example
          // 555-0100 becomes <a href="tel:555-0100">555-0100</a>, with the escaped text in both
          // the href and the label.
          if (phone != null && !"".equals(phone) && !NO_INFO.equals(phone)) {

               phoneText = "<a href=\"tel:" + phoneText + "\">" + phoneText + "</a>";

          }

          builder.append(B_TAG + getString(R.string.ann_phone) + CLOSE_B_TAG + phoneText + NEW_LINE);

          String email = ann.getEmail();
          String emailText = escape(email);
          // Same rule as the phone, producing a mailto: link.
          if (email != null && !"".equals(email) && !NO_INFO.equals(email)) {

               emailText = "<a href=\"mailto:" + emailText + "\">" + emailText + "</a>";

          }

          builder.append(B_TAG + getString(R.string.ann_email) + CLOSE_B_TAG + emailText + NEW_LINE);
          builder.append(B_TAG + getString(R.string.ann_source) + CLOSE_B_TAG + escape(ann.getSourceName()) + NEW_LINE);

          mAnnDetails.setText(Html.fromHtml(builder.toString()));
          // LinkMovementMethod makes the tel: and mailto: anchors respond to taps.
          mAnnDetails.setMovementMethod(LinkMovementMethod.getInstance());
          checkRedirect(ann.isRedirect());

          String[] status = getResources().getStringArray(R.array.status);
          // getStatus is used directly as an index into the status string array, so it must lie
          // within that array's bounds.
          mAnnStatus.setText(status[ann.getStatus()]);

          mAnnDateAdded.setText(String.format(getString(R.string.ann_date_added), ann.getDateAdded()));

     }

     /**
      * String.valueOf turns null into the text "null", so a missing field shows that word; other
      * objects are converted with toString and then HTML-encoded.
      */
     private static String escape(Object value) {

          return TextUtils.htmlEncode(String.valueOf(value));

     }

     private void checkRedirect(boolean redirect) {

          // Only ever shows the button; otherwise it keeps the visibility set in the layout.
          if (redirect) {

               mExternalSource.setVisibility(View.VISIBLE);

          }

     }

     public void openAnnouncement(View v) {

          boolean isConnected = false;

          try {

               // get() waits for the checker's result on the calling thread; if the wait is
               // interrupted or the task throws, isConnected stays false and nothing opens.
               isConnected = new InternetConnectionChecker(this).execute().get();

          } catch (InterruptedException e) {

               Log.e("", "No internet connection", e);

          } catch (ExecutionException e) {

               Log.e("", "No internet connection", e);

          }

          if (isConnected) {

               Intent intent = new Intent(this, ExternalAnnouncement.class);
               intent.putExtra("Announcement", mAnnouncement);
               startActivity(intent);
               // Finishing removes this screen, so going back from the external view skips it.
               finish();

          }

     }

}
