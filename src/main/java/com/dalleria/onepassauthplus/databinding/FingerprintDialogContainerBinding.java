/*
 * Binds the fingerprint_dialog_container layout to typed fields. The root is a LinearLayout, and
 * the fields cover a cancel button, status and description texts, an icon, two linear layouts and
 * an inner ConstraintLayout. inflate creates the tree and passes it to bind. bind looks up seven
 * children by id in a fixed order, then builds the binding through the private constructor.
 * linearLayoutMain is not looked up: it is the root itself, so it is the same object that getRoot
 * returns.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class FingerprintDialogContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView fingerprintDescription;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TextView fingerprintStatus;

  @NonNull
  public final LinearLayout layoutFingerprintIcon;

  @NonNull
  public final LinearLayout layoutLine;

  @NonNull
  public final ConstraintLayout layoutPopup;

  /**
   * The same object as rootView; both fields refer to the root LinearLayout, so changes through
   * either one affect the same view.
   */
  @NonNull
  public final LinearLayout linearLayoutMain;

  private FingerprintDialogContainerBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView fingerprintDescription,
      @NonNull ImageView fingerprintIcon, @NonNull TextView fingerprintStatus,
      @NonNull LinearLayout layoutFingerprintIcon, @NonNull LinearLayout layoutLine,
      @NonNull ConstraintLayout layoutPopup, @NonNull LinearLayout linearLayoutMain) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintStatus = fingerprintStatus;
    this.layoutFingerprintIcon = layoutFingerprintIcon;
    this.layoutLine = layoutLine;
    this.layoutPopup = layoutPopup;
    this.linearLayoutMain = linearLayoutMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintDialogContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintDialogContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root its layout params from parent while the root itself
    // stays the returned view; the attach below needs a non-null parent.
    View root = inflater.inflate(R.layout.fingerprint_dialog_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintDialogContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, which is then reported.
    int id;
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.fingerprint_description;
      TextView fingerprintDescription = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintDescription == null) {
        break missingId;
      }

      id = R.id.fingerprint_icon;
      ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      id = R.id.fingerprint_status;
      TextView fingerprintStatus = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintStatus == null) {
        break missingId;
      }

      id = R.id.layout_fingerprint_icon;
      LinearLayout layoutFingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutFingerprintIcon == null) {
        break missingId;
      }

      id = R.id.layoutLine;
      LinearLayout layoutLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine == null) {
        break missingId;
      }

      // layout_popup is typed as ConstraintLayout here, so if the layout declares another view
      // type under that id, this assignment throws ClassCastException.
      id = R.id.layout_popup;
      ConstraintLayout layoutPopup = ViewBindings.findChildViewById(rootView, id);
      if (layoutPopup == null) {
        break missingId;
      }

      // The root is taken by a cast instead of a lookup, and that cast throws ClassCastException
      // if the root is not a LinearLayout.
      LinearLayout linearLayoutMain = (LinearLayout) rootView;

      return new FingerprintDialogContainerBinding((LinearLayout) rootView, cancelButton,
          fingerprintDescription, fingerprintIcon, fingerprintStatus, layoutFingerprintIcon,
          layoutLine, layoutPopup, linearLayoutMain);
    }
    // Example: if fingerprint_status is absent, the three lookups before it succeed, id still
    // holds R.id.fingerprint_status, and its full resource name ends the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
