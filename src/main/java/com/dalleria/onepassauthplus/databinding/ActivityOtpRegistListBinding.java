/*
 * Binds the activity_otp_regist_list layout, which holds a RecyclerView, a LinearLayout, an image,
 * a text view and the TopMenuView. The inflate overloads build the root and delegate to bind. bind
 * resolves the five children in order and fails fast with the name of the first missing one. The
 * binding keeps final references only and holds no other state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.view.TopMenuView;

public final class ActivityOtpRegistListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final LinearLayout layoutNoregInfo;

  @NonNull
  public final RecyclerView rvOtpAddList;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TopMenuView topMenu;

  /**
   * Arguments are positional, so the order here must match the call in bind.
   */
  private ActivityOtpRegistListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageButton, @NonNull LinearLayout layoutNoregInfo,
      @NonNull RecyclerView rvOtpAddList, @NonNull TextView textView3,
      @NonNull TopMenuView topMenu) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.layoutNoregInfo = layoutNoregInfo;
    this.rvOtpAddList = rvOtpAddList;
    this.textView3 = textView3;
    this.topMenu = topMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpRegistListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpRegistListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to the check below so that bind
    // always receives the layout root.
    View root = inflater.inflate(R.layout.activity_otp_regist_list, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpRegistListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups stop at the first null, so if both layout_noreg_info and top_menu are absent,
    // only layout_noreg_info is named in the exception.
    missingId: {
      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.layout_noreg_info;
      LinearLayout layoutNoregInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoregInfo == null) {
        break missingId;
      }

      id = R.id.rv_otp_add_list;
      RecyclerView rvOtpAddList = ViewBindings.findChildViewById(rootView, id);
      if (rvOtpAddList == null) {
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

      // The root is cast without a check; a root of any other class throws ClassCastException
      // instead of returning a binding.
      return new ActivityOtpRegistListBinding((ConstraintLayout) rootView, imageButton,
          layoutNoregInfo, rvOtpAddList, textView3, topMenu);
    }
    // id still holds the ID from the failed step, because every step assigns id before it
    // searches.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
