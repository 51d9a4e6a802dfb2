/*
 * Gives typed access to the single EditText in the oms_pin_item layout, whose root is a
 * LinearLayout. inflate builds the tree, and bind looks up editPinItem before the private
 * constructor runs, so an instance never holds a null field.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class OmsPinItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editPinItem;

  private OmsPinItemBinding(@NonNull LinearLayout rootView, @NonNull EditText editPinItem) {
    this.rootView = rootView;
    this.editPinItem = editPinItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OmsPinItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OmsPinItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.oms_pin_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OmsPinItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editPinItem;
      EditText editPinItem = ViewBindings.findChildViewById(rootView, id);
      if (editPinItem == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type throws ClassCastException.
      return new OmsPinItemBinding((LinearLayout) rootView, editPinItem);
    }
    // Reached only when editPinItem is absent, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
