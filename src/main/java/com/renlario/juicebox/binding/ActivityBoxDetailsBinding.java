/*
 * Binds the box details screen: text fields for name, device id, address, city, region, zip and
 * wire rating, headers, help icons, a timezone Spinner, layout groups, a reset-password button and
 * an included loading screen. Both inflate overloads end in bind. bind resolves each view by id in
 * a fixed sequence, nests a ProgressStatusBinding for the loading screen, and throws
 * NullPointerException naming the first absent view. The root must be a FrameLayout. Callers reach
 * the views through public final fields that the private constructor sets once.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.views.custom_font.AvenirBookTextView;
import com.renlario.views.custom_font.AvenirHeavyButton;
import com.renlario.views.custom_font.AvenirHeavyEditTextHomeApp;
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class ActivityBoxDetailsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AvenirHeavyEditTextHomeApp address;

  @NonNull
  public final AvenirMediumTextView chargingHeader;

  @NonNull
  public final AvenirHeavyEditTextHomeApp city;

  @NonNull
  public final AvenirHeavyEditTextHomeApp deviceId;

  @NonNull
  public final LinearLayout layoutTariffOptimization;

  /**
   * Holds the binding of an included layout rather than a single view, so the loading screen's own
   * children are reached through this field.
   */
  @NonNull
  public final ProgressStatusBinding loadingScreen;

  @NonNull
  public final AvenirMediumTextView locationHeader;

  @NonNull
  public final ImageView locationHelp;

  @NonNull
  public final AvenirHeavyEditTextHomeApp name;

  @NonNull
  public final AvenirMediumTextView policy;

  @NonNull
  public final RelativeLayout ratingGroup;

  @NonNull
  public final AvenirHeavyEditTextHomeApp region;

  @NonNull
  public final AvenirHeavyButton resetPassword;

  @NonNull
  public final AvenirMediumTextView serverName;

  @NonNull
  public final LinearLayout testModeGroup;

  @NonNull
  public final Spinner timezone;

  @NonNull
  public final AvenirHeavyEditTextHomeApp wireRating;

  @NonNull
  public final ImageView wireRatingHelp;

  @NonNull
  public final AvenirBookTextView wireRatingLabel;

  @NonNull
  public final AvenirHeavyEditTextHomeApp zip;

  private ActivityBoxDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull AvenirHeavyEditTextHomeApp address, @NonNull AvenirMediumTextView chargingHeader,
      @NonNull AvenirHeavyEditTextHomeApp city, @NonNull AvenirHeavyEditTextHomeApp deviceId,
      @NonNull LinearLayout layoutTariffOptimization, @NonNull ProgressStatusBinding loadingScreen,
      @NonNull AvenirMediumTextView locationHeader, @NonNull ImageView locationHelp,
      @NonNull AvenirHeavyEditTextHomeApp name, @NonNull AvenirMediumTextView policy,
      @NonNull RelativeLayout ratingGroup, @NonNull AvenirHeavyEditTextHomeApp region,
      @NonNull AvenirHeavyButton resetPassword, @NonNull AvenirMediumTextView serverName,
      @NonNull LinearLayout testModeGroup, @NonNull Spinner timezone,
      @NonNull AvenirHeavyEditTextHomeApp wireRating, @NonNull ImageView wireRatingHelp,
      @NonNull AvenirBookTextView wireRatingLabel, @NonNull AvenirHeavyEditTextHomeApp zip) {
    this.rootView = rootView;
    this.address = address;
    this.chargingHeader = chargingHeader;
    this.city = city;
    this.deviceId = deviceId;
    this.layoutTariffOptimization = layoutTariffOptimization;
    this.loadingScreen = loadingScreen;
    this.locationHeader = locationHeader;
    this.locationHelp = locationHelp;
    this.name = name;
    this.policy = policy;
    this.ratingGroup = ratingGroup;
    this.region = region;
    this.resetPassword = resetPassword;
    this.serverName = serverName;
    this.testModeGroup = testModeGroup;
    this.timezone = timezone;
    this.wireRating = wireRating;
    this.wireRatingHelp = wireRatingHelp;
    this.wireRatingLabel = wireRatingLabel;
    this.zip = zip;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBoxDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the view is inflated without a parent and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBoxDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so the view passed to bind is this layout's FrameLayout and not
    // the parent.
    View root = inflater.inflate(R.layout.activity_box_details, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBoxDetailsBinding bind(@NonNull View rootView) {
    // Each lookup first records the name used in the error message, then breaks out of the labeled
    // block if findViewById returns null.
    String missingId;
    missingId: {
      missingId = "address";
      AvenirHeavyEditTextHomeApp address = rootView.findViewById(R.id.address);
      if (address == null) {
        break missingId;
      }

      missingId = "chargingHeader";
      AvenirMediumTextView chargingHeader = rootView.findViewById(R.id.charging_header);
      if (chargingHeader == null) {
        break missingId;
      }

      missingId = "city";
      AvenirHeavyEditTextHomeApp city = rootView.findViewById(R.id.city);
      if (city == null) {
        break missingId;
      }

      // The reported name here is "deviceid", matching the resource id rather than the field
      // deviceId. A failure therefore reads "Missing required view with ID: deviceid".
      missingId = "deviceid";
      AvenirHeavyEditTextHomeApp deviceId = rootView.findViewById(R.id.deviceid);
      if (deviceId == null) {
        break missingId;
      }

      missingId = "layoutTariffOptimization";
      LinearLayout layoutTariffOptimization = rootView.findViewById(R.id.layout_tariff_optimization);
      if (layoutTariffOptimization == null) {
        break missingId;
      }

      missingId = "loadingScreen";
      // Found as a plain View and wrapped by ProgressStatusBinding.bind before the remaining
      // lookups run, so the field ends up holding a nested binding rather than the view itself.
      View loadingScreen = rootView.findViewById(R.id.loading_screen);
      if (loadingScreen == null) {
        break missingId;
      }
      ProgressStatusBinding binding_loadingScreen = ProgressStatusBinding.bind(loadingScreen);

      missingId = "locationHeader";
      AvenirMediumTextView locationHeader = rootView.findViewById(R.id.location_header);
      if (locationHeader == null) {
        break missingId;
      }

      missingId = "locationHelp";
      ImageView locationHelp = rootView.findViewById(R.id.location_help);
      if (locationHelp == null) {
        break missingId;
      }

      missingId = "name";
      AvenirHeavyEditTextHomeApp name = rootView.findViewById(R.id.name);
      if (name == null) {
        break missingId;
      }

      missingId = "policy";
      AvenirMediumTextView policy = rootView.findViewById(R.id.policy);
      if (policy == null) {
        break missingId;
      }

      missingId = "ratingGroup";
      RelativeLayout ratingGroup = rootView.findViewById(R.id.rating_group);
      if (ratingGroup == null) {
        break missingId;
      }

      missingId = "region";
      AvenirHeavyEditTextHomeApp region = rootView.findViewById(R.id.region);
      if (region == null) {
        break missingId;
      }

      missingId = "resetPassword";
      AvenirHeavyButton resetPassword = rootView.findViewById(R.id.reset_password);
      if (resetPassword == null) {
        break missingId;
      }

      // As with deviceid, the message uses the resource id spelling "servername" rather than the
      // field name serverName.
      missingId = "servername";
      AvenirMediumTextView serverName = rootView.findViewById(R.id.servername);
      if (serverName == null) {
        break missingId;
      }

      missingId = "testModeGroup";
      LinearLayout testModeGroup = rootView.findViewById(R.id.test_mode_group);
      if (testModeGroup == null) {
        break missingId;
      }

      missingId = "timezone";
      Spinner timezone = rootView.findViewById(R.id.timezone);
      if (timezone == null) {
        break missingId;
      }

      missingId = "wireRating";
      AvenirHeavyEditTextHomeApp wireRating = rootView.findViewById(R.id.wire_rating);
      if (wireRating == null) {
        break missingId;
      }

      missingId = "wireRatingHelp";
      ImageView wireRatingHelp = rootView.findViewById(R.id.wire_rating_help);
      if (wireRatingHelp == null) {
        break missingId;
      }

      missingId = "wireRatingLabel";
      AvenirBookTextView wireRatingLabel = rootView.findViewById(R.id.wire_rating_label);
      if (wireRatingLabel == null) {
        break missingId;
      }

      missingId = "zip";
      AvenirHeavyEditTextHomeApp zip = rootView.findViewById(R.id.zip);
      if (zip == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout. The argument order must match the
      // constructor's parameter order, and every argument is non-null because each null case broke
      // out above.
      return new ActivityBoxDetailsBinding((FrameLayout) rootView, address, chargingHeader, city,
          deviceId, layoutTariffOptimization, binding_loadingScreen, locationHeader, locationHelp,
          name, policy, ratingGroup, region, resetPassword, serverName, testModeGroup, timezone,
          wireRating, wireRatingHelp, wireRatingLabel, zip);
    }
    // Only reachable after a break; otherwise the labeled block returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
