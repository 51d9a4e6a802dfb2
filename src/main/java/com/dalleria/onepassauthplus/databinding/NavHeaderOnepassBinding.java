/*
 * Gives typed access to the views of the nav_header_onepass layout: three images, four text views,
 * a Switch, a LinearLayout line and five ConstraintLayout sections, plus the root itself as
 * layoutNavHeader. inflate builds the tree from that layout and passes it to bind. bind searches
 * for each of the fourteen children in the order written and calls the private constructor only
 * once all are found. All fields are final and set once, so a binding always reflects the tree it
 * was bound to.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class NavHeaderOnepassBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ConstraintLayout layoutNavHeader;

  @NonNull
  public final LinearLayout layoutNavLine;

  @NonNull
  public final ConstraintLayout layoutOnepassAlert;

  @NonNull
  public final ConstraintLayout layoutOnepassCenter;

  @NonNull
  public final ConstraintLayout layoutOnepassOpenLicense;

  @NonNull
  public final ConstraintLayout layoutOnepassTos;

  @NonNull
  public final ConstraintLayout layoutVersion;

  @NonNull
  public final Switch swOnepassAlert;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView tvCenterCall;

  @NonNull
  public final TextView tvOnepassVerision;

  /**
   * Private, so bind is the only path to an instance and it gets there only after its null checks.
   * Seven ConstraintLayout parameters share one type and four TextView parameters share another,
   * so swapping two of them in the call would still compile but bind the wrong views.
   */
  private NavHeaderOnepassBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView10, @NonNull ImageView imageView7, @NonNull ImageView imageView8,
      @NonNull ConstraintLayout layoutNavHeader, @NonNull LinearLayout layoutNavLine,
      @NonNull ConstraintLayout layoutOnepassAlert, @NonNull ConstraintLayout layoutOnepassCenter,
      @NonNull ConstraintLayout layoutOnepassOpenLicense,
      @NonNull ConstraintLayout layoutOnepassTos, @NonNull ConstraintLayout layoutVersion,
      @NonNull Switch swOnepassAlert, @NonNull TextView textView11, @NonNull TextView textView12,
      @NonNull TextView tvCenterCall, @NonNull TextView tvOnepassVerision) {
    this.rootView = rootView;
    this.imageView10 = imageView10;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.layoutNavHeader = layoutNavHeader;
    this.layoutNavLine = layoutNavLine;
    this.layoutOnepassAlert = layoutOnepassAlert;
    this.layoutOnepassCenter = layoutOnepassCenter;
    this.layoutOnepassOpenLicense = layoutOnepassOpenLicense;
    this.layoutOnepassTos = layoutOnepassTos;
    this.layoutVersion = layoutVersion;
    this.swOnepassAlert = swOnepassAlert;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.tvCenterCall = tvCenterCall;
    this.tvOnepassVerision = tvOnepassVerision;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderOnepassBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent and no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderOnepassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root below only when asked; a true flag
    // requires a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.nav_header_onepass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderOnepassBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress; a break leaves it on the first missing view, whose
    // name the final throw reports.
    int id;
    missingId: {
      // The ids are checked one at a time and the first absent one stops the search, so when
      // several views are missing only the earliest is reported, here imageView10 if it is absent.
      id = R.id.imageView10;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      // Cast rather than searched, because layout_nav_header is the root itself; a root of any
      // other type throws ClassCastException.
      ConstraintLayout layoutNavHeader = (ConstraintLayout) rootView;

      id = R.id.layout_nav_line;
      LinearLayout layoutNavLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavLine == null) {
        break missingId;
      }

      id = R.id.layout_onepass_alert;
      ConstraintLayout layoutOnepassAlert = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnepassAlert == null) {
        break missingId;
      }

      id = R.id.layout_onepass_center;
      ConstraintLayout layoutOnepassCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnepassCenter == null) {
        break missingId;
      }

      id = R.id.layout_onepass_open_license;
      ConstraintLayout layoutOnepassOpenLicense = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnepassOpenLicense == null) {
        break missingId;
      }

      id = R.id.layout_onepass_tos;
      ConstraintLayout layoutOnepassTos = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnepassTos == null) {
        break missingId;
      }

      id = R.id.layout_version;
      ConstraintLayout layoutVersion = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersion == null) {
        break missingId;
      }

      // The result is assigned to android.widget.Switch, so a view of an unrelated type at this id
      // fails the assignment's implicit cast with ClassCastException.
      id = R.id.sw_onepass_alert;
      Switch swOnepassAlert = ViewBindings.findChildViewById(rootView, id);
      if (swOnepassAlert == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.tv_center_call;
      TextView tvCenterCall = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterCall == null) {
        break missingId;
      }

      id = R.id.tv_onepass_verision;
      TextView tvOnepassVerision = ViewBindings.findChildViewById(rootView, id);
      if (tvOnepassVerision == null) {
        break missingId;
      }

      return new NavHeaderOnepassBinding((ConstraintLayout) rootView, imageView10, imageView7,
          imageView8, layoutNavHeader, layoutNavLine, layoutOnepassAlert, layoutOnepassCenter,
          layoutOnepassOpenLicense, layoutOnepassTos, layoutVersion, swOnepassAlert, textView11,
          textView12, tvCenterCall, tvOnepassVerision);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if everything through layout_version is present but sw_onepass_alert is missing,
    // the message ends with the resource name of sw_onepass_alert, and textView11 onward are never
    // searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
