/*
 * Binds the dialog_push_popup layout to typed fields: nested bindings for a cancel button and a
 * confirm button, plus an icon, two linear layouts and two text views. inflate builds the tree and
 * passes it to bind. bind finds all seven children in a fixed order before the private constructor
 * stores them, so every instance holds all of them. If the layout lacks any of them, bind throws a
 * NullPointerException that names the missing id instead of returning a binding.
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

public final class DialogPushPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Cancel and confirm are both nested bindings, so their own views are reached through them, for
   * example btnDialogCancel.getRoot().
   */
  @NonNull
  public final LayoutButtonCancelBinding btnDialogCancel;

  @NonNull
  public final LayoutButtonOkBinding btnDialogConfirm;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final LinearLayout layoutIcon;

  @NonNull
  public final LinearLayout layoutLine;

  @NonNull
  public final TextView tvContents;

  @NonNull
  public final TextView tvTitle;

  private DialogPushPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonCancelBinding btnDialogCancel,
      @NonNull LayoutButtonOkBinding btnDialogConfirm, @NonNull ImageView fingerprintIcon,
      @NonNull LinearLayout layoutIcon, @NonNull LinearLayout layoutLine,
      @NonNull TextView tvContents, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
    this.fingerprintIcon = fingerprintIcon;
    this.layoutIcon = layoutIcon;
    this.layoutLine = layoutLine;
    this.tvContents = tvContents;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPushPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPushPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so root stays the layout's top view; the
    // manual addView below needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_push_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPushPopupBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, which is then reported.
    int id;
    missingId: {
      // Cancel is checked before confirm, so if both are absent the error names btn_dialog_cancel,
      // because the first failed lookup ends the search.
      id = R.id.btn_dialog_cancel;
      View btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found; if
      // LayoutButtonCancelBinding.bind throws, none of the later lookups run.
      LayoutButtonCancelBinding binding_btnDialogCancel = LayoutButtonCancelBinding.bind(btnDialogCancel);

      id = R.id.btn_dialog_confirm;
      View btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnDialogConfirm = LayoutButtonOkBinding.bind(btnDialogConfirm);

      id = R.id.fingerprint_icon;
      ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      id = R.id.layout_icon;
      LinearLayout layoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcon == null) {
        break missingId;
      }

      id = R.id.layoutLine;
      LinearLayout layoutLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine == null) {
        break missingId;
      }

      id = R.id.tv_contents;
      TextView tvContents = ViewBindings.findChildViewById(rootView, id);
      if (tvContents == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All seven children have been found; only the cast of the root to ConstraintLayout can
      // still fail.
      return new DialogPushPopupBinding((ConstraintLayout) rootView, binding_btnDialogCancel,
          binding_btnDialogConfirm, fingerprintIcon, layoutIcon, layoutLine, tvContents, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
