/*
 * Binds the dialog_otp_popup layout to typed fields, so callers reach its thirteen required
 * children without calling findViewById themselves. A caller either calls inflate, which builds
 * the view tree and passes it to bind, or calls bind on a tree that already exists. bind finds
 * every child before the private constructor runs, so no instance is ever built with a view
 * missing. If a child is absent, bind throws an exception that names the absent id. The confirm
 * button is held as its own LayoutButtonOkBinding rather than as a plain view.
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

public final class DialogOtpPopupBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the given view to ConstraintLayout, so a layout with
   * another root type fails with ClassCastException before this field is ever set.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a view, so the button layout's root and its inner views are
   * reached one level down, for example btnDialogConfirm.getRoot().
   */
  @NonNull
  public final LayoutButtonOkBinding btnDialogConfirm;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imgSiteIcon;

  @NonNull
  public final LinearLayout layoutCopy;

  @NonNull
  public final LinearLayout layoutNavLine2;

  @NonNull
  public final LinearLayout layoutSpassPopup;

  @NonNull
  public final LinearLayout layoutTime;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView tvDeviceid;

  @NonNull
  public final TextView tvOtpDlgTime;

  @NonNull
  public final TextView tvOtpNumber;

  @NonNull
  public final TextView tvOtpTime;

  @NonNull
  public final TextView tvSvcNanme;

  /**
   * Private, so instances come only from bind, after every reference has been checked for
   * presence; the constructor only stores them.
   */
  private DialogOtpPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonOkBinding btnDialogConfirm, @NonNull ImageView imageView14,
      @NonNull ImageView imgSiteIcon, @NonNull LinearLayout layoutCopy,
      @NonNull LinearLayout layoutNavLine2, @NonNull LinearLayout layoutSpassPopup,
      @NonNull LinearLayout layoutTime, @NonNull TextView textView15, @NonNull TextView tvDeviceid,
      @NonNull TextView tvOtpDlgTime, @NonNull TextView tvOtpNumber, @NonNull TextView tvOtpTime,
      @NonNull TextView tvSvcNanme) {
    this.rootView = rootView;
    this.btnDialogConfirm = btnDialogConfirm;
    this.imageView14 = imageView14;
    this.imgSiteIcon = imgSiteIcon;
    this.layoutCopy = layoutCopy;
    this.layoutNavLine2 = layoutNavLine2;
    this.layoutSpassPopup = layoutSpassPopup;
    this.layoutTime = layoutTime;
    this.textView15 = textView15;
    this.tvDeviceid = tvDeviceid;
    this.tvOtpDlgTime = tvOtpDlgTime;
    this.tvOtpNumber = tvOtpNumber;
    this.tvOtpTime = tvOtpTime;
    this.tvSvcNanme = tvSvcNanme;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is left detached for the
   * caller to place.
   */
  @NonNull
  public static DialogOtpPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtpPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent; parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.dialog_otp_popup, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a new binding on each call, so binding the same tree twice gives two objects that share
   * the same views.
   */
  @NonNull
  public static DialogOtpPopupBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, which is then reported.
    int id;
    missingId: {
      id = R.id.btn_dialog_confirm;
      View btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }
      // The found view goes to LayoutButtonOkBinding.bind, and that binding, not the bare view, is
      // what the constructor stores.
      LayoutButtonOkBinding binding_btnDialogConfirm = LayoutButtonOkBinding.bind(btnDialogConfirm);

      id = R.id.imageView14;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = R.id.img_site_icon;
      ImageView imgSiteIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSiteIcon == null) {
        break missingId;
      }

      id = R.id.layout_copy;
      LinearLayout layoutCopy = ViewBindings.findChildViewById(rootView, id);
      if (layoutCopy == null) {
        break missingId;
      }

      id = R.id.layout_nav_line2;
      LinearLayout layoutNavLine2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutNavLine2 == null) {
        break missingId;
      }

      id = R.id.layout_spass_popup;
      LinearLayout layoutSpassPopup = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpassPopup == null) {
        break missingId;
      }

      id = R.id.layout_time;
      LinearLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.tv_deviceid;
      TextView tvDeviceid = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceid == null) {
        break missingId;
      }

      id = R.id.tv_otp_dlg_time;
      TextView tvOtpDlgTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpDlgTime == null) {
        break missingId;
      }

      id = R.id.tv_otp_number;
      TextView tvOtpNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpNumber == null) {
        break missingId;
      }

      id = R.id.tv_otp_time;
      TextView tvOtpTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpTime == null) {
        break missingId;
      }

      id = R.id.tv_svc_nanme;
      TextView tvSvcNanme = ViewBindings.findChildViewById(rootView, id);
      if (tvSvcNanme == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; here the cast to ConstraintLayout is the
      // only way left to fail.
      return new DialogOtpPopupBinding((ConstraintLayout) rootView, binding_btnDialogConfirm,
          imageView14, imgSiteIcon, layoutCopy, layoutNavLine2, layoutSpassPopup, layoutTime,
          textView15, tvDeviceid, tvOtpDlgTime, tvOtpNumber, tvOtpTime, tvSvcNanme);
    }
    // Example: if tv_otp_number is absent, every earlier lookup succeeded and id still holds
    // R.id.tv_otp_number, so getResourceName returns its full name in package:id/tv_otp_number
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    // The absence is signalled by the exception type instead of a null return, with the resource
    // name appended to a fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
