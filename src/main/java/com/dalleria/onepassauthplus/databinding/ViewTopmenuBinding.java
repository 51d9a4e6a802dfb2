/*
 * Wraps the view_topmenu layout: three image buttons, a logo image and a description text under a
 * ConstraintLayout root. Inflating always ends in bind, which requires all five children by ID and
 * stops with an exception naming the first one it cannot find. A returned binding therefore has
 * every field set.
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

public final class ViewTopmenuBinding implements ViewBinding {
  /**
   * Root of the top menu; bind obtains it by casting the passed view, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnTopBack;

  @NonNull
  public final ImageButton btnTopCabab;

  @NonNull
  public final ImageButton btnTopConf;

  @NonNull
  public final ImageView imgToplogo;

  @NonNull
  public final TextView tvTopDesc;

  private ViewTopmenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnTopBack,
      @NonNull ImageButton btnTopCabab, @NonNull ImageButton btnTopConf,
      @NonNull ImageView imgToplogo, @NonNull TextView tvTopDesc) {
    this.rootView = rootView;
    this.btnTopBack = btnTopBack;
    this.btnTopCabab = btnTopCabab;
    this.btnTopConf = btnTopConf;
    this.imgToplogo = imgToplogo;
    this.tvTopDesc = tvTopDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes are not applied as layout params until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here, because attaching happens below; attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_topmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopmenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Lookups run in field order, and id keeps the last one tried, so a break reports exactly the
    // view that is missing.
    missingId: {
      id = R.id.btn_top_back;
      ImageButton btnTopBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTopBack == null) {
        break missingId;
      }

      id = R.id.btn_top_cabab;
      ImageButton btnTopCabab = ViewBindings.findChildViewById(rootView, id);
      if (btnTopCabab == null) {
        break missingId;
      }

      id = R.id.btn_top_conf;
      ImageButton btnTopConf = ViewBindings.findChildViewById(rootView, id);
      if (btnTopConf == null) {
        break missingId;
      }

      id = R.id.img_toplogo;
      ImageView imgToplogo = ViewBindings.findChildViewById(rootView, id);
      if (imgToplogo == null) {
        break missingId;
      }

      id = R.id.tv_top_desc;
      TextView tvTopDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTopDesc == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other root type throws ClassCastException, but only
      // after all five lookups have succeeded.
      return new ViewTopmenuBinding((ConstraintLayout) rootView, btnTopBack, btnTopCabab, btnTopConf,
          imgToplogo, tvTopDesc);
    }
    // Resolves the failing ID to its resource name, such as
    // com.dalleria.onepassauthplus:id/tv_top_desc, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
