/*
 * Gives typed access to the four required children of the activity_onepass_qr_code layout, one of
 * which is a barcode scanner view from the ZXing Android Embedded library. Both inflate methods
 * lead into bind, which resolves every child by id and passes them with the root to the private
 * constructor. getRoot then returns that root.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.view.TopMenuView;

public final class ActivityOnepassQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final ConstraintLayout layoutBottomMenu;

  @NonNull
  public final LinearLayout layoutInputQr;

  @NonNull
  public final TopMenuView topMenu;

  private ActivityOnepassQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull DecoratedBarcodeView barcodeScanner,
      @NonNull ConstraintLayout layoutBottomMenu, @NonNull LinearLayout layoutInputQr,
      @NonNull TopMenuView topMenu) {
    this.rootView = rootView;
    this.barcodeScanner = barcodeScanner;
    this.layoutBottomMenu = layoutBottomMenu;
    this.layoutInputQr = layoutInputQr;
    this.topMenu = topMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnepassQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the layout is inflated on its own without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnepassQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root by hand afterwards; passing true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_onepass_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnepassQrCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.barcode_scanner;
      DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.layout_bottom_menu;
      // layout_bottom_menu is a nested ConstraintLayout, separate from the root that getRoot
      // returns.
      ConstraintLayout layoutBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomMenu == null) {
        break missingId;
      }

      id = R.id.layout_input_qr;
      LinearLayout layoutInputQr = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputQr == null) {
        break missingId;
      }

      id = R.id.top_menu;
      TopMenuView topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed; any other type throws
      // a ClassCastException.
      return new ActivityOnepassQrCodeBinding((ConstraintLayout) rootView, barcodeScanner,
          layoutBottomMenu, layoutInputQr, topMenu);
    }
    // Only the first missing id in lookup order is reported, because each miss breaks out of the
    // block before later ids are tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
