/*
 * Wraps the views of the dialog_admin_popup layout so callers reach them as typed final fields
 * instead of repeated lookups. Either inflate overload creates the layout and hands its root to
 * bind. bind finds each of the fifteen required child views in a fixed order and only then calls
 * the private constructor. A missing view stops the search and raises a NullPointerException
 * naming that view's resource, so a returned binding always holds every view. The two button
 * fields are themselves bindings of included layouts, built inside bind from the found views.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class DialogAdminPopupBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, exposed only through getRoot; bind casts the view it is
   * given to ConstraintLayout, so the layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as the binding of an included layout rather than as a plain view, so the button's inner
   * views are reached through this object.
   */
  @NonNull
  public final LayoutButtonCancelBinding btnDialogCancel;

  @NonNull
  public final LayoutButtonOkBinding btnDialogConfirm;

  /**
   * The six EditText fields and the Switch are only located here; this class never reads or writes
   * their text or checked state.
   */
  @NonNull
  public final EditText edtOtpLength;

  @NonNull
  public final EditText edtOtpMaxcount;

  @NonNull
  public final EditText edtRefreshTime;

  @NonNull
  public final EditText edtSiteid;

  @NonNull
  public final EditText edtSvcid;

  @NonNull
  public final EditText edtUrl;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ConstraintLayout layoutDialogPopup;

  @NonNull
  public final LinearLayout layoutIcon;

  @NonNull
  public final LinearLayout layoutLine;

  @NonNull
  public final ImageView popupIcon;

  @NonNull
  public final Switch swStandAloneMode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that bind is the only way in, which guarantees that every argument has already been
   * found and none is null.
   */
  private DialogAdminPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonCancelBinding btnDialogCancel,
      @NonNull LayoutButtonOkBinding btnDialogConfirm, @NonNull EditText edtOtpLength,
      @NonNull EditText edtOtpMaxcount, @NonNull EditText edtRefreshTime,
      @NonNull EditText edtSiteid, @NonNull EditText edtSvcid, @NonNull EditText edtUrl,
      @NonNull ConstraintLayout layoutContent, @NonNull ConstraintLayout layoutDialogPopup,
      @NonNull LinearLayout layoutIcon, @NonNull LinearLayout layoutLine,
      @NonNull ImageView popupIcon, @NonNull Switch swStandAloneMode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
    this.edtOtpLength = edtOtpLength;
    this.edtOtpMaxcount = edtOtpMaxcount;
    this.edtRefreshTime = edtRefreshTime;
    this.edtSiteid = edtSiteid;
    this.edtSvcid = edtSvcid;
    this.edtUrl = edtUrl;
    this.layoutContent = layoutContent;
    this.layoutDialogPopup = layoutDialogPopup;
    this.layoutIcon = layoutIcon;
    this.layoutLine = layoutLine;
    this.popupIcon = popupIcon;
    this.swStandAloneMode = swStandAloneMode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching, so the root gets no layout params from a container.
   */
  @NonNull
  public static DialogAdminPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdminPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent, which is the
    // view bind must search; parent, if given, still supplies layout params. When attachToParent
    // is true, parent must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_admin_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup stores its id in id before searching rootView's descendants, so whichever lookup
   * fails first leaves exactly that id behind; the order of the steps decides which view is
   * reported when several are missing.
   */
  @NonNull
  public static DialogAdminPopupBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource name below.
    int id;
    missingId: {
      id = R.id.btn_dialog_cancel;
      View btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }
      // The wrapping happens as soon as the view is found; if a later view turns out missing, this
      // binding is simply dropped along with the exception.
      LayoutButtonCancelBinding binding_btnDialogCancel = LayoutButtonCancelBinding.bind(btnDialogCancel);

      id = R.id.btn_dialog_confirm;
      View btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnDialogConfirm = LayoutButtonOkBinding.bind(btnDialogConfirm);

      id = R.id.edt_otp_length;
      EditText edtOtpLength = ViewBindings.findChildViewById(rootView, id);
      if (edtOtpLength == null) {
        break missingId;
      }

      id = R.id.edt_otp_maxcount;
      EditText edtOtpMaxcount = ViewBindings.findChildViewById(rootView, id);
      if (edtOtpMaxcount == null) {
        break missingId;
      }

      id = R.id.edt_refresh_time;
      EditText edtRefreshTime = ViewBindings.findChildViewById(rootView, id);
      if (edtRefreshTime == null) {
        break missingId;
      }

      id = R.id.edt_siteid;
      EditText edtSiteid = ViewBindings.findChildViewById(rootView, id);
      if (edtSiteid == null) {
        break missingId;
      }

      id = R.id.edt_svcid;
      EditText edtSvcid = ViewBindings.findChildViewById(rootView, id);
      if (edtSvcid == null) {
        break missingId;
      }

      id = R.id.edt_url;
      EditText edtUrl = ViewBindings.findChildViewById(rootView, id);
      if (edtUrl == null) {
        break missingId;
      }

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

      id = R.id.sw_stand_alone_mode;
      Switch swStandAloneMode = ViewBindings.findChildViewById(rootView, id);
      if (swStandAloneMode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type fails here with a
      // ClassCastException instead of the missing-view error.
      return new DialogAdminPopupBinding((ConstraintLayout) rootView, binding_btnDialogCancel,
          binding_btnDialogConfirm, edtOtpLength, edtOtpMaxcount, edtRefreshTime, edtSiteid,
          edtSvcid, edtUrl, layoutContent, layoutDialogPopup, layoutIcon, layoutLine, popupIcon,
          swStandAloneMode, tvTitle);
    }
    // Reached only by a break: for example, if edt_url is absent, id still holds R.id.edt_url, and
    // getResourceName yields a package:type/entry name ending in id/edt_url, which the message
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
