/*
 * Holds typed references to the views of the pin_custom_ctrlview_auth layout, so callers need no
 * lookups of their own. A caller either inflates the layout through one of the inflate overloads,
 * which both end in bind, or passes an already inflated root straight to bind. bind finds each
 * required child by ID, builds a nested PinUserEditboxBinding for the included edit box, and then
 * calls the private constructor. Every public field is therefore set once and is non-null, and a
 * missing child stops construction with an exception naming its resource ID.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class PinCustomCtrlviewAuthBinding implements ViewBinding {
  /**
   * Root of the layout, cast from the view given to bind; getRoot returns this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ScrollView demoInputView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final RelativeLayout inputlayout01;

  /**
   * Nested binding for the included edit box, built by PinUserEditboxBinding.bind on the view
   * found under inputlayout_edit, so that view's own children are checked too.
   */
  @NonNull
  public final PinUserEditboxBinding inputlayoutEdit;

  @NonNull
  public final RelativeLayout keypadBallon;

  @NonNull
  public final FrameLayout keypadContainer;

  @NonNull
  public final LinearLayout layoutFocusdummy;

  @NonNull
  public final LinearLayout layoutPinItems;

  @NonNull
  public final TextView pinErr;

  @NonNull
  public final TextView pinHelp;

  private PinCustomCtrlviewAuthBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ScrollView demoInputView, @NonNull ImageView imageView3,
      @NonNull RelativeLayout inputlayout01, @NonNull PinUserEditboxBinding inputlayoutEdit,
      @NonNull RelativeLayout keypadBallon, @NonNull FrameLayout keypadContainer,
      @NonNull LinearLayout layoutFocusdummy, @NonNull LinearLayout layoutPinItems,
      @NonNull TextView pinErr, @NonNull TextView pinHelp) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.demoInputView = demoInputView;
    this.imageView3 = imageView3;
    this.inputlayout01 = inputlayout01;
    this.inputlayoutEdit = inputlayoutEdit;
    this.keypadBallon = keypadBallon;
    this.keypadContainer = keypadContainer;
    this.layoutFocusdummy = layoutFocusdummy;
    this.layoutPinItems = layoutPinItems;
    this.pinErr = pinErr;
    this.pinHelp = pinHelp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinCustomCtrlviewAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinCustomCtrlviewAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes in with attach set to false so the inflater can still build matching layout
    // params, and the add is done below; a caller passing attachToParent true must also give a
    // non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.pin_custom_ctrlview_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinCustomCtrlviewAuthBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Each break jumps past the constructor with id still holding the ID whose lookup returned
    // null, so only the first missing view in this order is reported.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.demoInputView;
      ScrollView demoInputView = ViewBindings.findChildViewById(rootView, id);
      if (demoInputView == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.inputlayout01;
      RelativeLayout inputlayout01 = ViewBindings.findChildViewById(rootView, id);
      if (inputlayout01 == null) {
        break missingId;
      }

      id = R.id.inputlayout_edit;
      View inputlayoutEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputlayoutEdit == null) {
        break missingId;
      }
      // The edit box is bound only after its container is found; if one of its own children is
      // missing, the nested bind throws with that child's ID instead of reaching the error below.
      PinUserEditboxBinding binding_inputlayoutEdit = PinUserEditboxBinding.bind(inputlayoutEdit);

      id = R.id.keypadBallon;
      RelativeLayout keypadBallon = ViewBindings.findChildViewById(rootView, id);
      if (keypadBallon == null) {
        break missingId;
      }

      id = R.id.keypadContainer;
      FrameLayout keypadContainer = ViewBindings.findChildViewById(rootView, id);
      if (keypadContainer == null) {
        break missingId;
      }

      id = R.id.layout_focusdummy;
      LinearLayout layoutFocusdummy = ViewBindings.findChildViewById(rootView, id);
      if (layoutFocusdummy == null) {
        break missingId;
      }

      id = R.id.layoutPinItems;
      LinearLayout layoutPinItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutPinItems == null) {
        break missingId;
      }

      id = R.id.pin_err;
      TextView pinErr = ViewBindings.findChildViewById(rootView, id);
      if (pinErr == null) {
        break missingId;
      }

      id = R.id.pin_help;
      TextView pinHelp = ViewBindings.findChildViewById(rootView, id);
      if (pinHelp == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another type throws ClassCastException here, but only
      // after every child lookup has succeeded.
      return new PinCustomCtrlviewAuthBinding((RelativeLayout) rootView, btnClose, demoInputView,
          imageView3, inputlayout01, binding_inputlayoutEdit, keypadBallon, keypadContainer, layoutFocusdummy,
          layoutPinItems, pinErr, pinHelp);
    }
    // Turns the numeric ID into its full resource name, so a missing pin_err gives a message
    // ending in com.dalleria.onepassauthplus:id/pin_err.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
