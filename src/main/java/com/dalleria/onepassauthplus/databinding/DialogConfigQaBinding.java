/*
 * Wraps the dialog_config_qa layout as typed final fields: two included buttons, a line container,
 * and three EditText fields, each paired with a TextView of matching name. Either inflate overload
 * creates the layout and hands its root to bind, which looks up all nine views in a fixed order
 * and builds the binding only if none is missing. The first missing view ends the search with a
 * NullPointerException naming its resource, so a returned binding never has a null field.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class DialogConfigQaBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view bind was given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutButtonCancelBinding btnDialogCancel;

  @NonNull
  public final LayoutButtonOkBinding btnDialogConfirm;

  /**
   * The edt fields and the tv fields below are plain lookups; nothing here links an EditText to
   * its label or checks its input.
   */
  @NonNull
  public final EditText edtSiteid;

  @NonNull
  public final EditText edtSvcid;

  @NonNull
  public final EditText edtUrl;

  @NonNull
  public final LinearLayout layoutLine;

  @NonNull
  public final TextView tvSiteid;

  @NonNull
  public final TextView tvSvcid;

  @NonNull
  public final TextView tvUrl;

  /**
   * Reached only from bind, once all nine views are found.
   */
  private DialogConfigQaBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonCancelBinding btnDialogCancel,
      @NonNull LayoutButtonOkBinding btnDialogConfirm, @NonNull EditText edtSiteid,
      @NonNull EditText edtSvcid, @NonNull EditText edtUrl, @NonNull LinearLayout layoutLine,
      @NonNull TextView tvSiteid, @NonNull TextView tvSvcid, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnDialogCancel = btnDialogCancel;
    this.btnDialogConfirm = btnDialogConfirm;
    this.edtSiteid = edtSiteid;
    this.edtSvcid = edtSvcid;
    this.edtUrl = edtUrl;
    this.layoutLine = layoutLine;
    this.tvSiteid = tvSiteid;
    this.tvSvcid = tvSvcid;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfigQaBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfigQaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate with false so the call returns the layout root itself, then attach manually; with
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_config_qa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfigQaBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its resource name below.
    int id;
    missingId: {
      id = R.id.btn_dialog_cancel;
      View btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }
      // Wrapped at once, before the remaining lookups; a later miss discards it together with the
      // other partial results.
      LayoutButtonCancelBinding binding_btnDialogCancel = LayoutButtonCancelBinding.bind(btnDialogCancel);

      id = R.id.btn_dialog_confirm;
      View btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }
      LayoutButtonOkBinding binding_btnDialogConfirm = LayoutButtonOkBinding.bind(btnDialogConfirm);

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

      // The line container here uses the id layoutLine, not layout_line.
      id = R.id.layoutLine;
      LinearLayout layoutLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine == null) {
        break missingId;
      }

      id = R.id.tv_siteid;
      TextView tvSiteid = ViewBindings.findChildViewById(rootView, id);
      if (tvSiteid == null) {
        break missingId;
      }

      id = R.id.tv_svcid;
      TextView tvSvcid = ViewBindings.findChildViewById(rootView, id);
      if (tvSvcid == null) {
        break missingId;
      }

      id = R.id.tv_url;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new DialogConfigQaBinding((ConstraintLayout) rootView, binding_btnDialogCancel,
          binding_btnDialogConfirm, edtSiteid, edtSvcid, edtUrl, layoutLine, tvSiteid, tvSvcid,
          tvUrl);
    }
    // Example: with tv_svcid absent, the break leaves id at R.id.tv_svcid, so the exception names
    // that id and not the earlier views that were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
