/*
 * Gives typed access to the views of the list_otp_add_item layout. Both inflate overloads build
 * the tree from that layout and pass it to bind. bind looks up each required child by id before it
 * calls the private constructor, so an instance only exists when every reference is non-null.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class ListOtpAddItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imgAdd;

  @NonNull
  public final ImageView imgSiteIcon;

  @NonNull
  public final ConstraintLayout layoutListMain;

  @NonNull
  public final TextView tvSiteTitle;

  private ListOtpAddItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton imgAdd,
      @NonNull ImageView imgSiteIcon, @NonNull ConstraintLayout layoutListMain,
      @NonNull TextView tvSiteTitle) {
    this.rootView = rootView;
    this.imgAdd = imgAdd;
    this.imgSiteIcon = imgSiteIcon;
    this.layoutListMain = layoutListMain;
    this.tvSiteTitle = tvSiteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListOtpAddItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListOtpAddItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attachment happens below by hand, so
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.list_otp_add_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListOtpAddItemBinding bind(@NonNull View rootView) {
    // Holds the id last searched, so a break leaves it naming the first missing view: with img_add
    // found but img_site_icon absent, the message ends in the resource name of img_site_icon.
    int id;
    missingId: {
      id = R.id.img_add;
      ImageButton imgAdd = ViewBindings.findChildViewById(rootView, id);
      if (imgAdd == null) {
        break missingId;
      }

      id = R.id.img_site_icon;
      ImageView imgSiteIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSiteIcon == null) {
        break missingId;
      }

      // The root is itself layout_list_main, so it is cast, not searched; a root of another type
      // throws ClassCastException.
      ConstraintLayout layoutListMain = (ConstraintLayout) rootView;

      id = R.id.tv_site_title;
      TextView tvSiteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSiteTitle == null) {
        break missingId;
      }

      return new ListOtpAddItemBinding((ConstraintLayout) rootView, imgAdd, imgSiteIcon,
          layoutListMain, tvSiteTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
