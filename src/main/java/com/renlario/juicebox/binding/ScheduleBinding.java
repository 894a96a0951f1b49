/*
 * Binds the schedule layout (R.layout.activity_schedule): two checkboxes, a GrayOutView, two
 * relative layouts, two text views and three included sections, each wrapped in its own binding
 * object. bind looks up ten ids in a fixed order. For the loading screen and the weekday and
 * weekend sections, it hands the found view to ProgressStatusBinding.bind or
 * TouTimeIntervalBinding.bind before moving on. The first missing view stops the search with a
 * NullPointerException naming it, and success returns every field with the root cast to
 * FrameLayout.
 */
package com.renlario.juicebox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlario.juicebox.R;
import com.renlario.juicebox.gray_out.GrayOutView;
import com.renlario.views.custom_font.AvenirBookTextView;
import com.renlario.views.custom_font.AvenirMediumTextView;

public final class ScheduleBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox enableTo;

  @NonNull
  public final CheckBox enableTou;

  @NonNull
  public final GrayOutView grayOutView;

  @NonNull
  public final RelativeLayout layoutTariffOptimization;

  @NonNull
  public final RelativeLayout layoutTimeOfUse;

  /**
   * Holds a binding object for the included loading screen rather than the view found by id.
   */
  @NonNull
  public final ProgressStatusBinding loadingScreen;

  @NonNull
  public final AvenirMediumTextView touDeviceTime;

  @NonNull
  public final AvenirBookTextView touStateDescription;

  @NonNull
  public final TouTimeIntervalBinding weekday;

  @NonNull
  public final TouTimeIntervalBinding weekend;

  private ScheduleBinding(@NonNull FrameLayout rootView, @NonNull CheckBox enableTo,
      @NonNull CheckBox enableTou, @NonNull GrayOutView grayOutView,
      @NonNull RelativeLayout layoutTariffOptimization, @NonNull RelativeLayout layoutTimeOfUse,
      @NonNull ProgressStatusBinding loadingScreen, @NonNull AvenirMediumTextView touDeviceTime,
      @NonNull AvenirBookTextView touStateDescription, @NonNull TouTimeIntervalBinding weekday,
      @NonNull TouTimeIntervalBinding weekend) {
    this.rootView = rootView;
    this.enableTo = enableTo;
    this.enableTou = enableTou;
    this.grayOutView = grayOutView;
    this.layoutTariffOptimization = layoutTariffOptimization;
    this.layoutTimeOfUse = layoutTimeOfUse;
    this.loadingScreen = loadingScreen;
    this.touDeviceTime = touDeviceTime;
    this.touStateDescription = touStateDescription;
    this.weekday = weekday;
    this.weekend = weekend;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params. addView below does the attaching, so bind receives
    // the layout's FrameLayout root rather than parent.
    View root = inflater.inflate(R.layout.activity_schedule, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleBinding bind(@NonNull View rootView) {
    // Each lookup records the view's name for the error message before it is checked.
    String missingId;
    missing: {
      missingId = "enableTo";
      CheckBox enableTo = rootView.findViewById(R.id.enable_to);
      if (enableTo == null) {
        break missing;
      }

      missingId = "enableTou";
      CheckBox enableTou = rootView.findViewById(R.id.enable_tou);
      if (enableTou == null) {
        break missing;
      }

      missingId = "grayOutView";
      GrayOutView grayOutView = rootView.findViewById(R.id.gray_out_view);
      if (grayOutView == null) {
        break missing;
      }

      missingId = "layoutTariffOptimization";
      RelativeLayout layoutTariffOptimization = rootView.findViewById(R.id.layout_tariff_optimization);
      if (layoutTariffOptimization == null) {
        break missing;
      }

      missingId = "layoutTimeOfUse";
      RelativeLayout layoutTimeOfUse = rootView.findViewById(R.id.layout_time_of_use);
      if (layoutTimeOfUse == null) {
        break missing;
      }

      missingId = "loadingScreen";
      // Looked up as a plain View, since only its id is needed here. Typed access to its contents
      // comes from the binding built just below.
      View loadingScreen = rootView.findViewById(R.id.loading_screen);
      if (loadingScreen == null) {
        break missing;
      }
      // Runs before touDeviceTime is looked up, so any exception thrown by the nested bind
      // propagates from this call before the later lookups run.
      ProgressStatusBinding binding_loadingScreen = ProgressStatusBinding.bind(loadingScreen);

      missingId = "touDeviceTime";
      AvenirMediumTextView touDeviceTime = rootView.findViewById(R.id.tou_device_time);
      if (touDeviceTime == null) {
        break missing;
      }

      missingId = "touStateDescription";
      AvenirBookTextView touStateDescription = rootView.findViewById(R.id.tou_state_description);
      if (touStateDescription == null) {
        break missing;
      }

      missingId = "weekday";
      View weekday = rootView.findViewById(R.id.weekday);
      if (weekday == null) {
        break missing;
      }
      // The same binding type serves weekend below. Each call gets its own found view, so the
      // weekday and weekend fields are separate objects.
      TouTimeIntervalBinding binding_weekday = TouTimeIntervalBinding.bind(weekday);

      missingId = "weekend";
      View weekend = rootView.findViewById(R.id.weekend);
      if (weekend == null) {
        break missing;
      }
      TouTimeIntervalBinding binding_weekend = TouTimeIntervalBinding.bind(weekend);

      // Reached only after all ten lookups and the three nested binds succeed. The root must be a
      // FrameLayout, or the cast throws ClassCastException.
      return new ScheduleBinding((FrameLayout) rootView, enableTo, enableTou, grayOutView,
          layoutTariffOptimization, layoutTimeOfUse, binding_loadingScreen, touDeviceTime,
          touStateDescription, binding_weekday, binding_weekend);
    }
    // For example, a layout lacking R.id.weekend throws "Missing required view with ID: weekend"
    // after the weekday binding was already built; that local binding is then simply dropped.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
