/*
 * Binds the fragment_onepass layout to seven typed children under a ConstraintLayout root: two
 * image views, two linear layouts and three text views. inflate produces the tree and passes it to
 * bind. bind finds each child by id in turn and builds the binding only when none is missing.
 * Otherwise it throws a NullPointerException naming the first absent id.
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

public final class FragmentOnepassBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imgMainButton;

  @NonNull
  public final LinearLayout layoutMainButton;

  @NonNull
  public final LinearLayout layoutQr;

  @NonNull
  public final TextView textView5;

  /**
   * Filled from R.id.tv_main_button_, which has a trailing underscore, so the field name and the
   * id differ; renaming either one must keep the lookup pointing at the right view.
   */
  @NonNull
  public final TextView tvMainButton;

  @NonNull
  public final TextView tvOnepassInfo;

  private FragmentOnepassBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView5, @NonNull ImageView imgMainButton,
      @NonNull LinearLayout layoutMainButton, @NonNull LinearLayout layoutQr,
      @NonNull TextView textView5, @NonNull TextView tvMainButton,
      @NonNull TextView tvOnepassInfo) {
    this.rootView = rootView;
    this.imageView5 = imageView5;
    this.imgMainButton = imgMainButton;
    this.layoutMainButton = layoutMainButton;
    this.layoutQr = layoutQr;
    this.textView5 = textView5;
    this.tvMainButton = tvMainButton;
    this.tvOnepassInfo = tvOnepassInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root is detached and gets no layout params from
   * a container.
   */
  @NonNull
  public static FragmentOnepassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnepassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes root the fragment layout itself; the addView below needs parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onepass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnepassBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, which is then reported.
    int id;
    missingId: {
      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.img_main_button;
      ImageView imgMainButton = ViewBindings.findChildViewById(rootView, id);
      if (imgMainButton == null) {
        break missingId;
      }

      id = R.id.layout_main_button;
      LinearLayout layoutMainButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainButton == null) {
        break missingId;
      }

      id = R.id.layout_qr;
      LinearLayout layoutQr = ViewBindings.findChildViewById(rootView, id);
      if (layoutQr == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // If this view is missing, the message shows the exact id name, including its trailing
      // underscore.
      id = R.id.tv_main_button_;
      TextView tvMainButton = ViewBindings.findChildViewById(rootView, id);
      if (tvMainButton == null) {
        break missingId;
      }

      id = R.id.tv_onepass_info;
      TextView tvOnepassInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOnepassInfo == null) {
        break missingId;
      }

      // Reached only with all seven views found; the cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      return new FragmentOnepassBinding((ConstraintLayout) rootView, imageView5, imgMainButton,
          layoutMainButton, layoutQr, textView5, tvMainButton, tvOnepassInfo);
    }
    // Example: if layout_qr is missing, imageView5, img_main_button and layout_main_button were
    // already found, id holds R.id.layout_qr, and its full name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
