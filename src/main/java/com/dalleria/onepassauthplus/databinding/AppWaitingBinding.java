/*
 * Binds the app_waiting layout, whose only child reference is img_progressbar, under a
 * ConstraintLayout root. The inflate overloads create the root and pass it to bind. bind either
 * returns a binding with a non-null image or throws NullPointerException naming the missing ID.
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

public final class AppWaitingBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgProgressbar;

  private AppWaitingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgProgressbar) {
    this.rootView = rootView;
    this.imgProgressbar = imgProgressbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, sets only layout params, because attachToRoot is false; attaching is
    // done explicitly below.
    View root = inflater.inflate(R.layout.app_waiting, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWaitingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The block has a single lookup; its break is the only way to reach the error path, with id
    // already set to img_progressbar.
    missingId: {
      id = R.id.img_progressbar;
      ImageView imgProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (imgProgressbar == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another class throws ClassCastException.
      return new AppWaitingBinding((ConstraintLayout) rootView, imgProgressbar);
    }
    // Converts the ID to its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
