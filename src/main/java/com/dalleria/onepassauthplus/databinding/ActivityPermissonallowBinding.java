/*
 * Binds the activity_permissonallow layout: two buttons, three images, several ConstraintLayout
 * and LinearLayout sections, the TopMenuView and ten text views, all exposed as final public
 * fields. Both inflate overloads produce the root and hand it to bind. bind resolves twenty-two
 * children by ID in a fixed order and reuses the root itself as one more field. The first view
 * that cannot be found ends the process with a NullPointerException naming its resource. A
 * returned binding therefore has every field non-null, and getRoot returns the same
 * ConstraintLayout that bind was given.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ActivityPermissonallowBinding implements ViewBinding {
  /**
   * The root view given to bind; the cast there requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final ImageView imgCall;

  @NonNull
  public final ImageView imgCamera;

  @NonNull
  public final ImageView imgNoti;

  @NonNull
  public final ConstraintLayout layoutAuthenticatorInfo;

  @NonNull
  public final ConstraintLayout layoutCamera;

  @NonNull
  public final LinearLayout layoutLine;

  /**
   * A separate view from layoutLine, found under its own ID layout_line1.
   */
  @NonNull
  public final LinearLayout layoutLine1;

  @NonNull
  public final ConstraintLayout layoutNotification;

  @NonNull
  public final ConstraintLayout layoutPhone;

  /**
   * Not a child lookup: bind assigns the root itself here, so this field and getRoot refer to the
   * same object.
   */
  @NonNull
  public final ConstraintLayout layoutSplash;

  @NonNull
  public final TopMenuView topMenu;

  @NonNull
  public final TextView tvAuthManagerSvcName;

  @NonNull
  public final TextView tvBottominfo;

  @NonNull
  public final TextView tvCall;

  @NonNull
  public final TextView tvCallInfo;

  @NonNull
  public final TextView tvCallNoti;

  @NonNull
  public final TextView tvCamera;

  @NonNull
  public final TextView tvNoti;

  @NonNull
  public final TextView tvQrscan;

  @NonNull
  public final TextView tvTopinfo;

  /**
   * Found under the ID txtTitle_2; the field name drops the underscore.
   */
  @NonNull
  public final TextView txtTitle2;

  /**
   * Twenty-four positional arguments, many of the same type; swapping two TextViews such as tvCall
   * and tvCallInfo would still compile but would expose the wrong views, so the order must match
   * the call in bind.
   */
  private ActivityPermissonallowBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnConfirm, @NonNull Button btnSkip, @NonNull ImageView imgCall,
      @NonNull ImageView imgCamera, @NonNull ImageView imgNoti,
      @NonNull ConstraintLayout layoutAuthenticatorInfo, @NonNull ConstraintLayout layoutCamera,
      @NonNull LinearLayout layoutLine, @NonNull LinearLayout layoutLine1,
      @NonNull ConstraintLayout layoutNotification, @NonNull ConstraintLayout layoutPhone,
      @NonNull ConstraintLayout layoutSplash, @NonNull TopMenuView topMenu,
      @NonNull TextView tvAuthManagerSvcName, @NonNull TextView tvBottominfo,
      @NonNull TextView tvCall, @NonNull TextView tvCallInfo, @NonNull TextView tvCallNoti,
      @NonNull TextView tvCamera, @NonNull TextView tvNoti, @NonNull TextView tvQrscan,
      @NonNull TextView tvTopinfo, @NonNull TextView txtTitle2) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnSkip = btnSkip;
    this.imgCall = imgCall;
    this.imgCamera = imgCamera;
    this.imgNoti = imgNoti;
    this.layoutAuthenticatorInfo = layoutAuthenticatorInfo;
    this.layoutCamera = layoutCamera;
    this.layoutLine = layoutLine;
    this.layoutLine1 = layoutLine1;
    this.layoutNotification = layoutNotification;
    this.layoutPhone = layoutPhone;
    this.layoutSplash = layoutSplash;
    this.topMenu = topMenu;
    this.tvAuthManagerSvcName = tvAuthManagerSvcName;
    this.tvBottominfo = tvBottominfo;
    this.tvCall = tvCall;
    this.tvCallInfo = tvCallInfo;
    this.tvCallNoti = tvCallNoti;
    this.tvCamera = tvCamera;
    this.tvNoti = tvNoti;
    this.tvQrscan = tvQrscan;
    this.tvTopinfo = tvTopinfo;
    this.txtTitle2 = txtTitle2;
  }

  /**
   * Returns the stored root without any lookup.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissonallowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissonallowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root and not the
    // parent; parent, when present, only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_permissonallow, parent, false);
    if (attachToParent) {
      // This runs only when asked, and a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissonallowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path; id is assigned
    // before each search, so after a break it identifies the missing view.
    missingId: {
      // The order of lookups decides which ID is reported when several are missing, for example a
      // layout lacking both btn_skip and tv_noti reports btn_skip.
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.img_call;
      ImageView imgCall = ViewBindings.findChildViewById(rootView, id);
      if (imgCall == null) {
        break missingId;
      }

      id = R.id.img_camera;
      ImageView imgCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgCamera == null) {
        break missingId;
      }

      id = R.id.img_noti;
      ImageView imgNoti = ViewBindings.findChildViewById(rootView, id);
      if (imgNoti == null) {
        break missingId;
      }

      id = R.id.layout_authenticator_info;
      // The generic lookup is cast to the declared type; if the layout holds a different view
      // class under this ID, ClassCastException is thrown rather than the missing-view exception.
      ConstraintLayout layoutAuthenticatorInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutAuthenticatorInfo == null) {
        break missingId;
      }

      id = R.id.layout_camera;
      ConstraintLayout layoutCamera = ViewBindings.findChildViewById(rootView, id);
      if (layoutCamera == null) {
        break missingId;
      }

      id = R.id.layout_line;
      LinearLayout layoutLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine == null) {
        break missingId;
      }

      id = R.id.layout_line1;
      LinearLayout layoutLine1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine1 == null) {
        break missingId;
      }

      id = R.id.layout_notification;
      ConstraintLayout layoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotification == null) {
        break missingId;
      }

      id = R.id.layout_phone;
      ConstraintLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so it cannot be missing and sets no id.
      ConstraintLayout layoutSplash = (ConstraintLayout) rootView;

      id = R.id.top_menu;
      TopMenuView topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.tv_auth_manager_svc_name;
      TextView tvAuthManagerSvcName = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthManagerSvcName == null) {
        break missingId;
      }

      id = R.id.tv_bottominfo;
      TextView tvBottominfo = ViewBindings.findChildViewById(rootView, id);
      if (tvBottominfo == null) {
        break missingId;
      }

      id = R.id.tv_call;
      TextView tvCall = ViewBindings.findChildViewById(rootView, id);
      if (tvCall == null) {
        break missingId;
      }

      id = R.id.tv_call_info;
      TextView tvCallInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCallInfo == null) {
        break missingId;
      }

      id = R.id.tv_call_noti;
      TextView tvCallNoti = ViewBindings.findChildViewById(rootView, id);
      if (tvCallNoti == null) {
        break missingId;
      }

      id = R.id.tv_camera;
      TextView tvCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvCamera == null) {
        break missingId;
      }

      id = R.id.tv_noti;
      TextView tvNoti = ViewBindings.findChildViewById(rootView, id);
      if (tvNoti == null) {
        break missingId;
      }

      id = R.id.tv_qrscan;
      TextView tvQrscan = ViewBindings.findChildViewById(rootView, id);
      if (tvQrscan == null) {
        break missingId;
      }

      id = R.id.tv_topinfo;
      TextView tvTopinfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTopinfo == null) {
        break missingId;
      }

      id = R.id.txtTitle_2;
      TextView txtTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle2 == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null views; the root is cast again
      // for the rootView field.
      return new ActivityPermissonallowBinding((ConstraintLayout) rootView, btnConfirm, btnSkip,
          imgCall, imgCamera, imgNoti, layoutAuthenticatorInfo, layoutCamera, layoutLine,
          layoutLine1, layoutNotification, layoutPhone, layoutSplash, topMenu, tvAuthManagerSvcName,
          tvBottominfo, tvCall, tvCallInfo, tvCallNoti, tvCamera, tvNoti, tvQrscan, tvTopinfo,
          txtTitle2);
    }
    // getResourceName gives the full package:type/entry name for the message; an ID that is not a
    // valid resource makes this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
