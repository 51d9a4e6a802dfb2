/*
 * Binds the activity_splash layout: two images found by ID plus layoutSplash, which is the root
 * ConstraintLayout itself. Callers inflate through either overload, which delegates to bind. bind
 * searches for imageView13 and then img_splash, and throws NullPointerException naming the first
 * one missing. After construction the binding keeps only final references.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imgSplash;

  /**
   * The same object as rootView; bind assigns it from the root, not from a child search.
   */
  @NonNull
  public final ConstraintLayout layoutSplash;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView13,
      @NonNull ImageView imgSplash, @NonNull ConstraintLayout layoutSplash) {
    this.rootView = rootView;
    this.imageView13 = imageView13;
    this.imgSplash = imgSplash;
    this.layoutSplash = layoutSplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the layout root so that bind receives it directly.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so on a break it names the image that was not found; if both
    // are absent, imageView13 is reported because it is checked first.
    missingId: {
      id = R.id.imageView13;
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = R.id.img_splash;
      ImageView imgSplash = ViewBindings.findChildViewById(rootView, id);
      if (imgSplash == null) {
        break missingId;
      }

      // Cannot fail the way the lookups can, but a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout layoutSplash = (ConstraintLayout) rootView;

      return new ActivitySplashBinding((ConstraintLayout) rootView, imageView13, imgSplash,
          layoutSplash);
    }
    // The numeric ID becomes its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
