/*
 * Wraps an already inflated time interval view in typed references to its seven required children.
 * This binding has no inflate method, so the caller inflates the layout and passes the root to
 * bind. bind checks each child in field order and throws NullPointerException naming the first one
 * missing. The root is cast to LinearLayout only after all seven lookups pass.
 */
package com.renlario.juicebox.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBookTextView;
import com.renlario.views.custom_font.AvenirHeavyTextView;
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class TouTimeIntervalBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvenirBookTextView allowedTimeInterval;

  @NonNull
  public final AvenirHeavyTextView chargeby;

  @NonNull
  public final AvenirMediumTextView header;

  /**
   * layoutTouStart and layoutTouStop are LinearLayout groups held separately from the touStart and
   * touStop text views, each under its own id.
   */
  @NonNull
  public final LinearLayout layoutTouStart;

  @NonNull
  public final LinearLayout layoutTouStop;

  @NonNull
  public final AvenirHeavyTextView touStart;

  @NonNull
  public final AvenirHeavyTextView touStop;

  private TouTimeIntervalBinding(@NonNull LinearLayout rootView,
      @NonNull AvenirBookTextView allowedTimeInterval, @NonNull AvenirHeavyTextView chargeby,
      @NonNull AvenirMediumTextView header, @NonNull LinearLayout layoutTouStart,
      @NonNull LinearLayout layoutTouStop, @NonNull AvenirHeavyTextView touStart,
      @NonNull AvenirHeavyTextView touStop) {
    this.rootView = rootView;
    this.allowedTimeInterval = allowedTimeInterval;
    this.chargeby = chargeby;
    this.header = header;
    this.layoutTouStart = layoutTouStart;
    this.layoutTouStop = layoutTouStop;
    this.touStart = touStart;
    this.touStop = touStop;
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to bind, after its cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static TouTimeIntervalBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "allowedTimeInterval";
      AvenirBookTextView allowedTimeInterval = rootView.findViewById(R.id.allowed_time_interval);
      if (allowedTimeInterval == null) {
        break missingId;
      }

      missingId = "chargeby";
      // For chargeby and header the field name equals the id, so the exception text matches the
      // id; for the others, such as tou_start, the message says touStart.
      AvenirHeavyTextView chargeby = rootView.findViewById(R.id.chargeby);
      if (chargeby == null) {
        break missingId;
      }

      missingId = "header";
      AvenirMediumTextView header = rootView.findViewById(R.id.header);
      if (header == null) {
        break missingId;
      }

      missingId = "layoutTouStart";
      LinearLayout layoutTouStart = rootView.findViewById(R.id.layout_tou_start);
      if (layoutTouStart == null) {
        break missingId;
      }

      missingId = "layoutTouStop";
      LinearLayout layoutTouStop = rootView.findViewById(R.id.layout_tou_stop);
      if (layoutTouStop == null) {
        break missingId;
      }

      missingId = "touStart";
      AvenirHeavyTextView touStart = rootView.findViewById(R.id.tou_start);
      if (touStart == null) {
        break missingId;
      }

      missingId = "touStop";
      AvenirHeavyTextView touStop = rootView.findViewById(R.id.tou_stop);
      if (touStop == null) {
        break missingId;
      }

      return new TouTimeIntervalBinding((LinearLayout) rootView, allowedTimeInterval, chargeby,
          header, layoutTouStart, layoutTouStop, touStart, touStop);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
