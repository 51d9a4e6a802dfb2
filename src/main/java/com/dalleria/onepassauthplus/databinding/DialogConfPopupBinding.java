/*
 * Wraps the dialog_conf_popup layout's five required child views as typed final fields: the two
 * included buttons, a line container and two text views. Inflating creates the layout and passes
 * its root to bind, which looks each view up in order and builds the binding only when all are
 * found; otherwise it throws a NullPointerException naming the first missing resource.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class DialogConfPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutButtonCancelBinding btnDialogCancel;

  @NonNull
  public final LayoutButtonOkBinding btnDialogConfirm;

  @NonNull
  public final LinearLayout layoutLine;

  @NonNull
  public final TextView tvContents;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after every lookup succeeded, so no field is null.
   */
  private DialogConfPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonCancelBinding btnDialogCancel,
      @NonNull LayoutButtonOkBinding btnDialogConfirm, @NonNull LinearLayout layoutLine,
      @NonNull TextView tvContents, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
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
  public static DialogConfPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself for bind to search; attaching is done by
    // hand afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_conf_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfPopupBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource name below.
    int id;
    missingId: {
      id = R.id.btn_dialog_cancel;
      View btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }
      // The cancel button's view is handed to its included layout's own binding before the next
      // lookup runs.
      LayoutButtonCancelBinding binding_btnDialogCancel = LayoutButtonCancelBinding.bind(btnDialogCancel);

      id = R.id.btn_dialog_confirm;
      View btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnDialogConfirm = LayoutButtonOkBinding.bind(btnDialogConfirm);

      // This layout names the line container layoutLine, unlike the layout_line id used by the
      // full and admin popups, so the two ids are separate resources.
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

      // A root that is not a ConstraintLayout fails this cast with a ClassCastException.
      return new DialogConfPopupBinding((ConstraintLayout) rootView, binding_btnDialogCancel,
          binding_btnDialogConfirm, layoutLine, tvContents, tvTitle);
    }
    // For instance, if tv_contents is absent, id still holds R.id.tv_contents here and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
