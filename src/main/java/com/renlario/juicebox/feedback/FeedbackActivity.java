/*
 * Hosts the feedback form: it reuses or adds a FeedbackFragment in the frame layout, then builds a
 * FeedbackComponent from the app component and a FeedbackModule wrapping that fragment, which
 * injects the presenter field. A box id passed through launch is handed to the presenter when
 * present, and a FeedbackScreenEvent is posted on the shared event bus each time onCreate runs.
 */
package com.renlario.juicebox.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.feedback.FeedbackScreenEvent;
import com.renlario.juicebox.util.FragmentTransactions;

import java.util.Locale;

public class FeedbackActivity extends BaseActivity {

  /**
   * Null unless the launching intent carried the box id extra.
   */
  private String boxId;

  FeedbackPresenterImpl presenter;

  @SuppressWarnings("all")
  public static void launch(Activity activity, String boxId) {
    Intent intent = new Intent(activity, FeedbackActivity.class);
    intent.putExtra("box_id_extra_key", boxId);
    activity.startActivity(intent);
  }

  private void setupActionBar() {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_default));
    }

    setActionBarTitle(getString(R.string.feedback_provide_title));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_activity);

    if (getIntent().hasExtra("box_id_extra_key")) {
      boxId = getIntent().getStringExtra("box_id_extra_key");
    }

    // After recreation the fragment manager already holds the fragment, so a new one is added only
    // when none is found.
    FeedbackFragment feedbackFragment = (FeedbackFragment) getFragmentManager()
        .findFragmentById(R.id.frame_layout);

    if (feedbackFragment == null) {
      feedbackFragment = FeedbackFragment.newInstance();
      FragmentTransactions
          .addFragment(getFragmentManager(), feedbackFragment, R.id.frame_layout);
    }

    FeedbackComponentImpl
        .builder()
        .appComponent(JuiceBoxApp.getInstance().getAppComponent())
        .feedbackModule(new FeedbackModule(feedbackFragment))
        .build().inject(this);

    setupActionBar();

    // presenter is set only by the injection above, so this call must stay after it.
    if (boxId != null) {
      presenter.setDeviceModel(boxId);
    }

    EventBus
        .getInstance()
        .post(new FeedbackScreenEvent());
  }

  @SuppressWarnings("all")
  public void setActionBarTitle(String title) {
    ActionBar actionBar = getActionBar();
    int actionBarTextColor = getResources().getColor(R.color.dark_violet);
    // Builds an #RRGGBB string with the alpha masked off: a color 0xFF4B0082 gives red 0x4B, green
    // 0x00 and blue 0x82, and the text #4B0082.
    String hex = String.format(Locale.US, "#%06X",
        0xFFFFFF & Color.argb(0, Color.red(actionBarTextColor), Color.green(
            actionBarTextColor), Color.blue(actionBarTextColor)));
    String htmlTitle = "<font color=\"" + hex + "\">" + title + "</font>";
    actionBar.setTitle(Html.fromHtml(htmlTitle));
  }
}
