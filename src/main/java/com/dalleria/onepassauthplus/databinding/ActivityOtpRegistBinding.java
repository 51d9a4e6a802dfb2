/*
 * Wraps the activity_otp_regist layout, looking up eight typed child views once and keeping them
 * in final public fields so callers can use them without repeated findViewById calls. Both inflate
 * overloads create the layout root and pass it to bind. bind searches for every view in a fixed
 * order and either returns a fully populated instance or throws on the first view it cannot find.
 * Nothing changes after construction, and getRoot returns the same ConstraintLayout that bind
 * received.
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
import com.dalleria.onepassauthplus.view.TopMenuView;

public final class ActivityOtpRegistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imgMainButton;

  @NonNull
  public final LinearLayout layoutMainButton;

  @NonNull
  public final LinearLayout layoutQr;

  @NonNull
  public final TopMenuView topMenu;

  @NonNull
  public final TextView tvAuthManagerSvcName;

  @NonNull
  public final TextView tvDeviceid;

  @NonNull
  public final TextView tvMainButton;

  /**
   * Private so that every instance comes through bind, which has already checked each view for
   * null.
   */
  private ActivityOtpRegistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView12, @NonNull ImageView imgMainButton,
      @NonNull LinearLayout layoutMainButton, @NonNull LinearLayout layoutQr,
      @NonNull TopMenuView topMenu, @NonNull TextView tvAuthManagerSvcName,
      @NonNull TextView tvDeviceid, @NonNull TextView tvMainButton) {
    this.rootView = rootView;
    this.imageView12 = imageView12;
    this.imgMainButton = imgMainButton;
    this.layoutMainButton = layoutMainButton;
    this.layoutQr = layoutQr;
    this.topMenu = topMenu;
    this.tvAuthManagerSvcName = tvAuthManagerSvcName;
    this.tvDeviceid = tvDeviceid;
    this.tvMainButton = tvMainButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpRegistBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the inflater uses parent only to build layout params and returns
    // the layout root itself rather than the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_otp_regist, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpRegistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before it searches, so a break leaves id holding the view that was not
    // found; the return at the end of the block is reached only when all eight lookups succeed.
    missingId: {
      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.img_main_button;
      ImageView imgMainButton = ViewBindings.findChildViewById(rootView, id);
      if (imgMainButton == null) {
        break missingId;
      }

      id = R.id.layout_main_button;
      LinearLayout layoutMainButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainButton == null) {
        break missingId;
      }

      id = R.id.layout_qr;
      LinearLayout layoutQr = ViewBindings.findChildViewById(rootView, id);
      if (layoutQr == null) {
        break missingId;
      }

      id = R.id.top_menu;
      // The declared type must match the view class in the layout; a mismatch fails with
      // ClassCastException, not with the missing-view exception below.
      TopMenuView topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.tv_auth_manager_svc_name;
      TextView tvAuthManagerSvcName = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthManagerSvcName == null) {
        break missingId;
      }

      id = R.id.tv_deviceid;
      TextView tvDeviceid = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceid == null) {
        break missingId;
      }

      id = R.id.tv_main_button_;
      TextView tvMainButton = ViewBindings.findChildViewById(rootView, id);
      if (tvMainButton == null) {
        break missingId;
      }

      return new ActivityOtpRegistBinding((ConstraintLayout) rootView, imageView12, imgMainButton,
          layoutMainButton, layoutQr, topMenu, tvAuthManagerSvcName, tvDeviceid, tvMainButton);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so an absent
    // top_menu is reported by name and not as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
