/*
 * Binds the layout_motp_pin_item layout, a LinearLayout root with one required EditText. Both
 * inflate methods lead to bind, which returns the binding or throws a NullPointerException naming
 * the missing id.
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

public final class LayoutMotpPinItemBinding implements ViewBinding {
    /**
     * Returned by getRoot: the view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText editPinItem;

    private LayoutMotpPinItemBinding(@NonNull LinearLayout rootView,
            @NonNull EditText editPinItem) {
        this.rootView = rootView;
        this.editPinItem = editPinItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMotpPinItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMotpPinItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so bind gets the inflated root; the parent only supplies
        // layout params.
        View root = inflater.inflate(R.layout.layout_motp_pin_item, parent, false);
        // attachToParent true with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMotpPinItemBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Only the editPinItem lookup can break out, so id then holds R.id.editPinItem for the
        // message.
        missingId: {
            id = R.id.editPinItem;
            EditText editPinItem = ViewBindings.findChildViewById(rootView, id);
            if (editPinItem == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a LinearLayout.
            return new LayoutMotpPinItemBinding((LinearLayout) rootView, editPinItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
