/*
 * Binds the fingerprint_dialog_container_dumy layout, whose root is a LinearLayout, to typed
 * fields. The fields cover a button panel, a cancel button, a RelativeLayout container, status and
 * description texts, an icon and a popup layout. inflate builds the tree and passes it to bind.
 * bind looks up seven children by id in a fixed order and builds the binding only if none is
 * missing. Unlike FingerprintDialogContainerBinding, it types layoutPopup as a LinearLayout and
 * has no layoutLine or layoutFingerprintIcon fields. linearLayoutMain is the root itself.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class FingerprintDialogContainerDumyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RelativeLayout fingerprintContainer;

  @NonNull
  public final TextView fingerprintDescription;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final TextView fingerprintStatus;

  @NonNull
  public final LinearLayout layoutPopup;

  /**
   * Refers to the same object as rootView, because bind sets it by casting the root rather than by
   * a lookup.
   */
  @NonNull
  public final LinearLayout linearLayoutMain;

  private FingerprintDialogContainerDumyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton,
      @NonNull RelativeLayout fingerprintContainer, @NonNull TextView fingerprintDescription,
      @NonNull ImageView fingerprintIcon, @NonNull TextView fingerprintStatus,
      @NonNull LinearLayout layoutPopup, @NonNull LinearLayout linearLayoutMain) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.fingerprintContainer = fingerprintContainer;
    this.fingerprintDescription = fingerprintDescription;
    this.fingerprintIcon = fingerprintIcon;
    this.fingerprintStatus = fingerprintStatus;
    this.layoutPopup = layoutPopup;
    this.linearLayoutMain = linearLayoutMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintDialogContainerDumyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintDialogContainerDumyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the returned view; attaching, when requested, is done by
    // hand below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fingerprint_dialog_container_dumy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintDialogContainerDumyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, which is then reported.
    int id;
    missingId: {
      // buttonPanel is checked first, so a layout missing both it and cancel_button reports
      // buttonPanel.
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // fingerprint_container must be a RelativeLayout; a view of another type under this id
      // throws ClassCastException at the assignment instead of being reported as missing.
      id = R.id.fingerprint_container;
      RelativeLayout fingerprintContainer = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintContainer == null) {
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

      // Here layout_popup is expected to be a LinearLayout, unlike in
      // FingerprintDialogContainerBinding, so the two layouts are not interchangeable.
      id = R.id.layout_popup;
      LinearLayout layoutPopup = ViewBindings.findChildViewById(rootView, id);
      if (layoutPopup == null) {
        break missingId;
      }

      // The root is cast instead of looked up, and the cast throws ClassCastException if the root
      // is not a LinearLayout.
      LinearLayout linearLayoutMain = (LinearLayout) rootView;

      return new FingerprintDialogContainerDumyBinding((LinearLayout) rootView, buttonPanel,
          cancelButton, fingerprintContainer, fingerprintDescription, fingerprintIcon,
          fingerprintStatus, layoutPopup, linearLayoutMain);
    }
    // Example: if fingerprint_icon is missing, four lookups have passed, id holds
    // R.id.fingerprint_icon, and that full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
