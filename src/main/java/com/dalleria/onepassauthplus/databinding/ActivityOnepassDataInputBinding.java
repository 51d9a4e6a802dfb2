/*
 * Gives typed access to the views of the activity_onepass_data_input layout. Both inflate methods
 * end in bind, which finds each required child by id and passes them with the root to the private
 * constructor. The resulting object holds the root and eight child references that never change
 * after construction, and getRoot returns the same root that bind received.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.view.TopMenuView;

/**
 * Instances come only from bind, since the constructor is private, so every field is non-null once
 * an object is returned.
 */
public final class ActivityOnepassDataInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutButtonOkBinding btnConfirm;

  @NonNull
  public final ImageButton btnTridClear;

  @NonNull
  public final EditText edtTrid;

  @NonNull
  public final LinearLayout layoutInputTrid;

  @NonNull
  public final TopMenuView topMenu;

  @NonNull
  public final TextView tvAuthManagerInfo;

  @NonNull
  public final TextView tvErrormsg;

  @NonNull
  public final TextView tvTrid;

  private ActivityOnepassDataInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonOkBinding btnConfirm, @NonNull ImageButton btnTridClear,
      @NonNull EditText edtTrid, @NonNull LinearLayout layoutInputTrid,
      @NonNull TopMenuView topMenu, @NonNull TextView tvAuthManagerInfo,
      @NonNull TextView tvErrormsg, @NonNull TextView tvTrid) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnTridClear = btnTridClear;
    this.edtTrid = edtTrid;
    this.layoutInputTrid = layoutInputTrid;
    this.topMenu = topMenu;
    this.tvAuthManagerInfo = tvAuthManagerInfo;
    this.tvErrormsg = tvErrormsg;
    this.tvTrid = tvTrid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnepassDataInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnepassDataInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here and done by hand below, so the parent only supplies layout
    // parameters during inflation; passing true for attachToParent with a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_onepass_data_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnepassDataInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      // The included layout's root is fetched as a plain View and then wrapped by its own binding
      // class before the remaining lookups continue.
      View btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnConfirm = LayoutButtonOkBinding.bind(btnConfirm);

      id = R.id.btn_trid_clear;
      ImageButton btnTridClear = ViewBindings.findChildViewById(rootView, id);
      if (btnTridClear == null) {
        break missingId;
      }

      id = R.id.edt_trid;
      EditText edtTrid = ViewBindings.findChildViewById(rootView, id);
      if (edtTrid == null) {
        break missingId;
      }

      id = R.id.layout_input_trid;
      LinearLayout layoutInputTrid = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputTrid == null) {
        break missingId;
      }

      id = R.id.top_menu;
      TopMenuView topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.tv_auth_manager_info;
      TextView tvAuthManagerInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthManagerInfo == null) {
        break missingId;
      }

      id = R.id.tv_errormsg;
      TextView tvErrormsg = ViewBindings.findChildViewById(rootView, id);
      if (tvErrormsg == null) {
        break missingId;
      }

      id = R.id.tv_trid;
      TextView tvTrid = ViewBindings.findChildViewById(rootView, id);
      if (tvTrid == null) {
        break missingId;
      }

      // The cast requires the inflated root itself to be a ConstraintLayout; any other root type
      // fails here with a ClassCastException.
      return new ActivityOnepassDataInputBinding((ConstraintLayout) rootView, binding_btnConfirm,
          btnTridClear, edtTrid, layoutInputTrid, topMenu, tvAuthManagerInfo, tvErrormsg, tvTrid);
    }
    // Lookups run in a fixed order and stop at the first miss, so only that one id is reported;
    // for example, if edt_trid is absent, the first two lookups succeed, id still holds
    // R.id.edt_trid, and the message ends with its full resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
