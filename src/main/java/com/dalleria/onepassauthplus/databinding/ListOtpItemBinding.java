/*
 * Gives typed access to the seven public view fields of the list_otp_item layout, including a
 * ProgressBar and a TextView for the OTP number. inflate builds the tree and passes it to bind,
 * which checks six children in a fixed order and calls the private constructor only after all are
 * found. The root doubles as layoutListMain, so getRoot and that field return the same
 * ConstraintLayout.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class ListOtpItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imgItemRigtht;

  @NonNull
  public final ImageView imgSiteIcon;

  @NonNull
  public final ImageView imgSwipe;

  @NonNull
  public final ConstraintLayout layoutListMain;

  @NonNull
  public final ProgressBar progressOtpAvlblTime;

  @NonNull
  public final TextView tvOtpNumber;

  @NonNull
  public final TextView tvSiteTitle;

  private ListOtpItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imgItemRigtht, @NonNull ImageView imgSiteIcon,
      @NonNull ImageView imgSwipe, @NonNull ConstraintLayout layoutListMain,
      @NonNull ProgressBar progressOtpAvlblTime, @NonNull TextView tvOtpNumber,
      @NonNull TextView tvSiteTitle) {
    this.rootView = rootView;
    this.imgItemRigtht = imgItemRigtht;
    this.imgSiteIcon = imgSiteIcon;
    this.imgSwipe = imgSwipe;
    this.layoutListMain = layoutListMain;
    this.progressOtpAvlblTime = progressOtpAvlblTime;
    this.tvOtpNumber = tvOtpNumber;
    this.tvSiteTitle = tvSiteTitle;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the layout type
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListOtpItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListOtpItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent reaches addView and throws NullPointerException.
    View root = inflater.inflate(R.layout.list_otp_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListOtpItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that the message after a break names the missing view; if
    // tv_otp_number is absent, the four earlier lookups succeeded and tv_site_title is never
    // tried.
    int id;
    missingId: {
      id = R.id.img_item_rigtht;
      ImageButton imgItemRigtht = ViewBindings.findChildViewById(rootView, id);
      if (imgItemRigtht == null) {
        break missingId;
      }

      id = R.id.img_site_icon;
      ImageView imgSiteIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSiteIcon == null) {
        break missingId;
      }

      id = R.id.img_swipe;
      ImageView imgSwipe = ViewBindings.findChildViewById(rootView, id);
      if (imgSwipe == null) {
        break missingId;
      }

      // Cast, not searched: the root is layout_list_main, and a root that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout layoutListMain = (ConstraintLayout) rootView;

      id = R.id.progress_otp_avlblTime;
      ProgressBar progressOtpAvlblTime = ViewBindings.findChildViewById(rootView, id);
      if (progressOtpAvlblTime == null) {
        break missingId;
      }

      id = R.id.tv_otp_number;
      TextView tvOtpNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpNumber == null) {
        break missingId;
      }

      id = R.id.tv_site_title;
      TextView tvSiteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSiteTitle == null) {
        break missingId;
      }

      // The constructor takes two ImageViews and two TextViews, so argument order, not type,
      // decides which view fills which field.
      return new ListOtpItemBinding((ConstraintLayout) rootView, imgItemRigtht, imgSiteIcon,
          imgSwipe, layoutListMain, progressOtpAvlblTime, tvOtpNumber, tvSiteTitle);
    }
    // getResourceName gives the package:type/entry form, so the message reads like Missing
    // required view with ID: com.dalleria.onepassauthplus:id/tv_otp_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
