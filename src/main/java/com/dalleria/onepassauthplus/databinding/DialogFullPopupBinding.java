/*
 * Wraps the dialog_full_popup layout as typed final fields: an icon area, a content area, title
 * and contents text, and two included buttons. Inflating creates the layout and hands its root to
 * bind, which finds the nine required views in order and calls the private constructor only after
 * all succeed. A missing view aborts with a NullPointerException naming that view's resource.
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

public final class DialogFullPopupBinding implements ViewBinding {
  /**
   * The inflated root, given back by getRoot; bind casts its argument to ConstraintLayout, so the
   * layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutButtonCancelBinding btnDialogCancel;

  @NonNull
  public final LayoutButtonOkBinding btnDialogConfirm;

  @NonNull
  public final ConstraintLayout layoutContent;

  /**
   * Found below the root by findChildViewById, which does not match the root itself, so this is a
   * separate view from rootView.
   */
  @NonNull
  public final ConstraintLayout layoutDialogPopup;

  @NonNull
  public final LinearLayout layoutIcon;

  @NonNull
  public final LinearLayout layoutLine;

  /**
   * The icon and its LinearLayout container are both required; a layout without either of them
   * cannot be bound.
   */
  @NonNull
  public final ImageView popupIcon;

  @NonNull
  public final TextView tvContents;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private DialogFullPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonCancelBinding btnDialogCancel,
      @NonNull LayoutButtonOkBinding btnDialogConfirm, @NonNull ConstraintLayout layoutContent,
      @NonNull ConstraintLayout layoutDialogPopup, @NonNull LinearLayout layoutIcon,
      @NonNull LinearLayout layoutLine, @NonNull ImageView popupIcon, @NonNull TextView tvContents,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
    this.layoutContent = layoutContent;
    this.layoutDialogPopup = layoutDialogPopup;
    this.layoutIcon = layoutIcon;
    this.layoutLine = layoutLine;
    this.popupIcon = popupIcon;
    this.tvContents = tvContents;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root is returned detached, without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here makes inflate return the layout root, not parent, which is what bind needs; when
    // attachToParent is true, the manual addView requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_full_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullPopupBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource name below.
    int id;
    missingId: {
      id = R.id.btn_dialog_cancel;
      View btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }
      // The found view is passed straight to the included layout's binding; if a later lookup
      // fails, this object is discarded.
      LayoutButtonCancelBinding binding_btnDialogCancel = LayoutButtonCancelBinding.bind(btnDialogCancel);

      id = R.id.btn_dialog_confirm;
      View btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnDialogConfirm = LayoutButtonOkBinding.bind(btnDialogConfirm);

      id = R.id.layout_content;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_dialog_popup;
      ConstraintLayout layoutDialogPopup = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogPopup == null) {
        break missingId;
      }

      id = R.id.layout_icon;
      LinearLayout layoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcon == null) {
        break missingId;
      }

      id = R.id.layout_line;
      LinearLayout layoutLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine == null) {
        break missingId;
      }

      id = R.id.popup_icon;
      ImageView popupIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupIcon == null) {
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

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, not the
      // missing-view error.
      return new DialogFullPopupBinding((ConstraintLayout) rootView, binding_btnDialogCancel,
          binding_btnDialogConfirm, layoutContent, layoutDialogPopup, layoutIcon, layoutLine,
          popupIcon, tvContents, tvTitle);
    }
    // Example: if popup_icon is missing while the earlier lookups succeeded, id holds
    // R.id.popup_icon here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
