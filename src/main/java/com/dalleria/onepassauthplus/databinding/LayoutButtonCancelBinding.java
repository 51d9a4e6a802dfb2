/*
 * Binds the layout_button_cancel layout, a LinearLayout root with one required Button. Either
 * inflate method leads to bind, which returns the binding or throws a NullPointerException naming
 * the missing id.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class LayoutButtonCancelBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view given to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnCancel;

    private LayoutButtonCancelBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutButtonCancelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutButtonCancelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so bind receives the inflated root; the parent only
        // supplies layout params.
        View root = inflater.inflate(R.layout.layout_button_cancel, parent, false);
        // attachToParent true requires a non-null parent, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutButtonCancelBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // A break can only come from the btnCancel lookup, so id then holds R.id.btnCancel.
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            // Throws ClassCastException when the given root is not a LinearLayout.
            return new LayoutButtonCancelBinding((LinearLayout) rootView, btnCancel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
