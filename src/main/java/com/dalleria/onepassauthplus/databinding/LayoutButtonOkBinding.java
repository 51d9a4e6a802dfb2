/*
 * Binds the layout_button_ok layout, a LinearLayout root with one required Button. Both inflate
 * methods finish in bind, which returns the binding or throws a NullPointerException naming the
 * missing id.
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

public final class LayoutButtonOkBinding implements ViewBinding {
    /**
     * What getRoot returns: the view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnOK;

    private LayoutButtonOkBinding(@NonNull LinearLayout rootView, @NonNull Button btnOK) {
        this.rootView = rootView;
        this.btnOK = btnOK;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutButtonOkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutButtonOkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps the return value as the inflated root, which bind
        // needs; attaching is done afterwards.
        View root = inflater.inflate(R.layout.layout_button_ok, parent, false);
        // attachToParent true with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutButtonOkBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Only the btnOK lookup can break out, leaving id as R.id.btnOK for the error message.
        missingId: {
            id = R.id.btnOK;
            Button btnOK = ViewBindings.findChildViewById(rootView, id);
            if (btnOK == null) {
                break missingId;
            }

            // Throws ClassCastException when the root is not a LinearLayout.
            return new LayoutButtonOkBinding((LinearLayout) rootView, btnOK);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
