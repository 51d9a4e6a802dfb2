/*
 * Gives typed access to the views of the activity_otp_data_input layout. It holds thirteen
 * required children: two EditTexts with matching ImageButtons, four TextViews, two LinearLayouts,
 * an extra ConstraintLayout, the confirm button's nested binding and the top menu. Both inflate
 * methods end in bind, which finds the children by id in a fixed order and passes them with the
 * root to the private constructor. The fields are final and set once, and getRoot returns the root
 * that bind was given.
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
 * Only bind can build an instance, so a returned object always has all thirteen children present.
 */
public final class ActivityOtpDataInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnAuthcodeClear;

  /**
   * Held as the nested binding of an included layout, not as a single widget.
   */
  @NonNull
  public final LayoutButtonOkBinding btnConfirm;

  @NonNull
  public final ImageButton btnSvccodeClear;

  @NonNull
  public final EditText edtAuthcode;

  @NonNull
  public final EditText edtSvccode;

  @NonNull
  public final LinearLayout layoutInputAuthCode;

  @NonNull
  public final LinearLayout layoutInputSvcCode;

  /**
   * A nested ConstraintLayout inside the root; it is not the object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layoutSvccode;

  @NonNull
  public final TopMenuView topMenu;

  @NonNull
  public final TextView tvAuthManagerInfo;

  @NonNull
  public final TextView tvAuthcode;

  @NonNull
  public final TextView tvErrormsg;

  @NonNull
  public final TextView tvSvccode;

  private ActivityOtpDataInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnAuthcodeClear, @NonNull LayoutButtonOkBinding btnConfirm,
      @NonNull ImageButton btnSvccodeClear, @NonNull EditText edtAuthcode,
      @NonNull EditText edtSvccode, @NonNull LinearLayout layoutInputAuthCode,
      @NonNull LinearLayout layoutInputSvcCode, @NonNull ConstraintLayout layoutSvccode,
      @NonNull TopMenuView topMenu, @NonNull TextView tvAuthManagerInfo,
      @NonNull TextView tvAuthcode, @NonNull TextView tvErrormsg, @NonNull TextView tvSvccode) {
    this.rootView = rootView;
    this.btnAuthcodeClear = btnAuthcodeClear;
    this.btnConfirm = btnConfirm;
    this.btnSvccodeClear = btnSvccodeClear;
    this.edtAuthcode = edtAuthcode;
    this.edtSvccode = edtSvccode;
    this.layoutInputAuthCode = layoutInputAuthCode;
    this.layoutInputSvcCode = layoutInputSvcCode;
    this.layoutSvccode = layoutSvccode;
    this.topMenu = topMenu;
    this.tvAuthManagerInfo = tvAuthManagerInfo;
    this.tvAuthcode = tvAuthcode;
    this.tvErrormsg = tvErrormsg;
    this.tvSvccode = tvSvccode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpDataInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpDataInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself here; the parent only shapes layout parameters.
    // Attachment happens below only when requested, and it needs a non-null parent or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_otp_data_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpDataInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      // Lookups run in the same order as the constructor parameters, so the first absent id
      // decides the error message.
      id = R.id.btn_authcode_clear;
      ImageButton btnAuthcodeClear = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthcodeClear == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      // The included layout's root is looked up as a plain View and then wrapped by
      // LayoutButtonOkBinding before the remaining lookups continue.
      View btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnConfirm = LayoutButtonOkBinding.bind(btnConfirm);

      id = R.id.btn_svccode_clear;
      ImageButton btnSvccodeClear = ViewBindings.findChildViewById(rootView, id);
      if (btnSvccodeClear == null) {
        break missingId;
      }

      id = R.id.edt_authcode;
      EditText edtAuthcode = ViewBindings.findChildViewById(rootView, id);
      if (edtAuthcode == null) {
        break missingId;
      }

      id = R.id.edt_svccode;
      EditText edtSvccode = ViewBindings.findChildViewById(rootView, id);
      if (edtSvccode == null) {
        break missingId;
      }

      id = R.id.layout_input_auth_code;
      LinearLayout layoutInputAuthCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputAuthCode == null) {
        break missingId;
      }

      id = R.id.layout_input_svc_code;
      LinearLayout layoutInputSvcCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputSvcCode == null) {
        break missingId;
      }

      id = R.id.layout_svccode;
      ConstraintLayout layoutSvccode = ViewBindings.findChildViewById(rootView, id);
      if (layoutSvccode == null) {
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

      id = R.id.tv_authcode;
      TextView tvAuthcode = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthcode == null) {
        break missingId;
      }

      id = R.id.tv_errormsg;
      TextView tvErrormsg = ViewBindings.findChildViewById(rootView, id);
      if (tvErrormsg == null) {
        break missingId;
      }

      id = R.id.tv_svccode;
      TextView tvSvccode = ViewBindings.findChildViewById(rootView, id);
      if (tvSvccode == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws a ClassCastException.
      return new ActivityOtpDataInputBinding((ConstraintLayout) rootView, btnAuthcodeClear,
          binding_btnConfirm, btnSvccodeClear, edtAuthcode, edtSvccode, layoutInputAuthCode,
          layoutInputSvcCode, layoutSvccode, topMenu, tvAuthManagerInfo, tvAuthcode, tvErrormsg,
          tvSvccode);
    }
    // This line is reached only after a break, with id still holding the failing lookup; for
    // example, a layout that lacks tv_svccode passes twelve lookups and then reports
    // R.id.tv_svccode by its full package:id/tv_svccode resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
