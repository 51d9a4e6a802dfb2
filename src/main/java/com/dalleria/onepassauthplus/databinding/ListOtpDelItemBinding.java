/*
 * Gives typed access to the views of the list_otp_del_item layout, whose row carries a CheckBox
 * where the add row has an ImageButton. inflate builds the tree and hands it to bind, which
 * searches for each required child in order and reaches the private constructor only when all of
 * them are found.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class ListOtpDelItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox chkDel;

  @NonNull
  public final ImageView imgSiteIcon;

  @NonNull
  public final ConstraintLayout layoutListMain;

  @NonNull
  public final TextView tvSiteTitle;

  private ListOtpDelItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox chkDel,
      @NonNull ImageView imgSiteIcon, @NonNull ConstraintLayout layoutListMain,
      @NonNull TextView tvSiteTitle) {
    this.rootView = rootView;
    this.chkDel = chkDel;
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
  public static ListOtpDelItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListOtpDelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by the addView call below rather than by the inflater, so a true
    // flag requires a non-null parent.
    View root = inflater.inflate(R.layout.list_otp_del_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListOtpDelItemBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break skips the return and reaches the throw with id still set to the
    // lookup that failed; for example, a missing CheckBox gives the resource name of chk_del.
    missingId: {
      id = R.id.chk_del;
      CheckBox chkDel = ViewBindings.findChildViewById(rootView, id);
      if (chkDel == null) {
        break missingId;
      }

      id = R.id.img_site_icon;
      ImageView imgSiteIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSiteIcon == null) {
        break missingId;
      }

      // After this, layoutListMain and rootView are the same object.
      ConstraintLayout layoutListMain = (ConstraintLayout) rootView;

      id = R.id.tv_site_title;
      TextView tvSiteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSiteTitle == null) {
        break missingId;
      }

      return new ListOtpDelItemBinding((ConstraintLayout) rootView, chkDel, imgSiteIcon,
          layoutListMain, tvSiteTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
