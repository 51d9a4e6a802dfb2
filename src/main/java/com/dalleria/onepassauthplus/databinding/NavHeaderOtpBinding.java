/*
 * Gives typed access to the views of the nav_header_otp layout: four images, five text views, two
 * LinearLayout lines and six ConstraintLayout sections, with the root itself exposed as
 * layoutNavHeader. inflate builds the tree and hands it to bind, which searches for the seventeen
 * children in the order written and reaches the private constructor only when none is missing.
 * Several ids, such as imageView7, layout_version and textView11, also appear in
 * nav_header_onepass. Each binding searches only beneath its own root, so the shared names do not
 * mix the two headers.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class NavHeaderOtpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ConstraintLayout layoutNavHeader;

  @NonNull
  public final LinearLayout layoutNavLine1;

  @NonNull
  public final LinearLayout layoutNavLine2;

  @NonNull
  public final ConstraintLayout layoutOptDelete;

  @NonNull
  public final ConstraintLayout layoutOtpCenter;

  @NonNull
  public final ConstraintLayout layoutOtpLock;

  @NonNull
  public final ConstraintLayout layoutOtpOpenLicense;

  @NonNull
  public final ConstraintLayout layoutOtpTos;

  @NonNull
  public final ConstraintLayout layoutVersion;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvCenterCall;

  @NonNull
  public final TextView tvOtpVerision;

  /**
   * Private, so instances come only from bind after its checks. There are eight ConstraintLayout
   * parameters and five TextView parameters, so the call in bind must keep this order or views
   * land in the wrong fields without any compile error.
   */
  private NavHeaderOtpBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView4,
      @NonNull ImageView imageView6, @NonNull ImageView imageView7, @NonNull ImageView imageView8,
      @NonNull ConstraintLayout layoutNavHeader, @NonNull LinearLayout layoutNavLine1,
      @NonNull LinearLayout layoutNavLine2, @NonNull ConstraintLayout layoutOptDelete,
      @NonNull ConstraintLayout layoutOtpCenter, @NonNull ConstraintLayout layoutOtpLock,
      @NonNull ConstraintLayout layoutOtpOpenLicense, @NonNull ConstraintLayout layoutOtpTos,
      @NonNull ConstraintLayout layoutVersion, @NonNull TextView textView11,
      @NonNull TextView textView12, @NonNull TextView textView9, @NonNull TextView tvCenterCall,
      @NonNull TextView tvOtpVerision) {
    this.rootView = rootView;
    this.imageView4 = imageView4;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.layoutNavHeader = layoutNavHeader;
    this.layoutNavLine1 = layoutNavLine1;
    this.layoutNavLine2 = layoutNavLine2;
    this.layoutOptDelete = layoutOptDelete;
    this.layoutOtpCenter = layoutOtpCenter;
    this.layoutOtpLock = layoutOtpLock;
    this.layoutOtpOpenLicense = layoutOtpOpenLicense;
    this.layoutOtpTos = layoutOtpTos;
    this.layoutVersion = layoutVersion;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView9 = textView9;
    this.tvCenterCall = tvCenterCall;
    this.tvOtpVerision = tvOtpVerision;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Overrides ViewBinding's View-typed getRoot with the narrower ConstraintLayout type, which
    // callers can use without casting.
    return rootView;
  }

  @NonNull
  public static NavHeaderOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent, and so no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so only on request, and it needs a non-null
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.nav_header_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderOtpBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it holds the id whose lookup came back null.
    int id;
    missingId: {
      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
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

      // layout_nav_header is the root, so it is cast, not searched; a root that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout layoutNavHeader = (ConstraintLayout) rootView;

      // The two LinearLayout lines have separate ids and each is checked on its own, so finding
      // one does not satisfy the other.
      id = R.id.layout_nav_line1;
      LinearLayout layoutNavLine1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavLine1 == null) {
        break missingId;
      }

      id = R.id.layout_nav_line2;
      LinearLayout layoutNavLine2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavLine2 == null) {
        break missingId;
      }

      id = R.id.layout_opt_delete;
      ConstraintLayout layoutOptDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptDelete == null) {
        break missingId;
      }

      id = R.id.layout_otp_center;
      ConstraintLayout layoutOtpCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtpCenter == null) {
        break missingId;
      }

      id = R.id.layout_otp_lock;
      ConstraintLayout layoutOtpLock = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtpLock == null) {
        break missingId;
      }

      id = R.id.layout_otp_open_license;
      ConstraintLayout layoutOtpOpenLicense = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtpOpenLicense == null) {
        break missingId;
      }

      id = R.id.layout_otp_tos;
      ConstraintLayout layoutOtpTos = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtpTos == null) {
        break missingId;
      }

      id = R.id.layout_version;
      ConstraintLayout layoutVersion = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersion == null) {
        break missingId;
      }

      // Views from textView11 onward are searched only if all six ConstraintLayout sections above
      // were found.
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

      // textView9 is searched after textView11 and textView12, so if all three are missing the
      // message names textView11.
      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tv_center_call;
      TextView tvCenterCall = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterCall == null) {
        break missingId;
      }

      id = R.id.tv_otp_verision;
      TextView tvOtpVerision = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpVerision == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as layoutNavHeader, so both fields refer
      // to one view.
      return new NavHeaderOtpBinding((ConstraintLayout) rootView, imageView4, imageView6, imageView7,
          imageView8, layoutNavHeader, layoutNavLine1, layoutNavLine2, layoutOptDelete,
          layoutOtpCenter, layoutOtpLock, layoutOtpOpenLicense, layoutOtpTos, layoutVersion,
          textView11, textView12, textView9, tvCenterCall, tvOtpVerision);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with imageView4 absent, the first lookup breaks and the message ends with the
    // resource name of imageView4, even if later views are missing too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
