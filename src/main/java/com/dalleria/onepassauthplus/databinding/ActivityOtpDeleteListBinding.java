/*
 * Gives typed access to the activity_otp_delete_list layout: a RecyclerView, an ImageButton, an
 * ImageView, two LinearLayouts, two TextViews and the top menu, all under a ConstraintLayout root.
 * Either inflate overload produces the root and calls bind, which resolves the eight children by
 * id in order and hands them to the private constructor. The binding itself sets no adapter and
 * holds no list data.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.view.TopMenuView;

/**
 * The constructor is private, so bind is the only way to get an instance, and it returns one only
 * after all eight lookups succeed.
 */
public final class ActivityOtpDeleteListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnOtpDelete;

  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutNoregInfo;

  /**
   * Only the view is held; this binding attaches no adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView rvOtpDeleteList;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TopMenuView topMenu;

  private ActivityOtpDeleteListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnOtpDelete, @NonNull ImageView imageButton,
      @NonNull LinearLayout layoutBottom, @NonNull LinearLayout layoutNoregInfo,
      @NonNull RecyclerView rvOtpDeleteList, @NonNull TextView textView16,
      @NonNull TextView textView3, @NonNull TopMenuView topMenu) {
    this.rootView = rootView;
    this.btnOtpDelete = btnOtpDelete;
    this.imageButton = imageButton;
    this.layoutBottom = layoutBottom;
    this.layoutNoregInfo = layoutNoregInfo;
    this.rvOtpDeleteList = rvOtpDeleteList;
    this.textView16 = textView16;
    this.textView3 = textView3;
    this.topMenu = topMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpDeleteListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpDeleteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root afterwards only when attachToParent is true, which then
    // requires a non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_otp_delete_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpDeleteListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.btn_otp_delete;
      // Each generic lookup is assigned to its declared type, so a view of the wrong class under
      // this id throws a ClassCastException here instead of breaking to the missing-id message.
      ImageButton btnOtpDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnOtpDelete == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_noreg_info;
      LinearLayout layoutNoregInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoregInfo == null) {
        break missingId;
      }

      id = R.id.rv_otp_delete_list;
      RecyclerView rvOtpDeleteList = ViewBindings.findChildViewById(rootView, id);
      if (rvOtpDeleteList == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.top_menu;
      TopMenuView topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout for this cast to succeed.
      return new ActivityOtpDeleteListBinding((ConstraintLayout) rootView, btnOtpDelete, imageButton,
          layoutBottom, layoutNoregInfo, rvOtpDeleteList, textView16, textView3, topMenu);
    }
    // If, say, rv_otp_delete_list is missing, the four earlier lookups succeed, id holds
    // R.id.rv_otp_delete_list, and the message names that id even if a later one is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
