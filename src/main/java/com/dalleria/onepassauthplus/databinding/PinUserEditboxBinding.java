/*
 * Gives typed access to the four children of the pin_user_editbox layout: a clear button, a text
 * field, and a horizontally scrolling row together with the layout inside it. The binding can be
 * inflated on its own or bound to an existing view, which is how both PIN screen bindings build it
 * for their included edit box. bind fails with the name of the first child it cannot find.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class PinUserEditboxBinding implements ViewBinding {
  /**
   * Root of the edit box; when bound from a PIN screen, this is the view found there under
   * inputlayout_edit.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton clearall;

  @NonNull
  public final EditText editText;

  @NonNull
  public final LinearLayout keylayout;

  @NonNull
  public final HorizontalScrollView keyscroll;

  private PinUserEditboxBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton clearall,
      @NonNull EditText editText, @NonNull LinearLayout keylayout,
      @NonNull HorizontalScrollView keyscroll) {
    this.rootView = rootView;
    this.clearall = clearall;
    this.editText = editText;
    this.keylayout = keylayout;
    this.keyscroll = keyscroll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinUserEditboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinUserEditboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here, because attaching happens in the next
    // lines; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pin_user_editbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinUserEditboxBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // The label lets any null lookup skip the constructor while id keeps the failing ID for the
    // message below.
    missingId: {
      id = R.id.clearall;
      ImageButton clearall = ViewBindings.findChildViewById(rootView, id);
      if (clearall == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.keylayout;
      LinearLayout keylayout = ViewBindings.findChildViewById(rootView, id);
      if (keylayout == null) {
        break missingId;
      }

      id = R.id.keyscroll;
      HorizontalScrollView keyscroll = ViewBindings.findChildViewById(rootView, id);
      if (keyscroll == null) {
        break missingId;
      }

      // Any view passed in, including one found through an include, must be a RelativeLayout, or
      // this cast throws ClassCastException.
      return new PinUserEditboxBinding((RelativeLayout) rootView, clearall, editText, keylayout,
          keyscroll);
    }
    // Reached only through a break, with id holding the lookup that returned null; it is turned
    // here into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
