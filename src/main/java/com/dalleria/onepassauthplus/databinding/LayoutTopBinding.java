/*
 * Binds the layout_top layout: a ConstraintLayout root with a close button, a logo image and a
 * title text. Both inflate methods end in bind. bind looks up the three required children in
 * order, throws a NullPointerException naming the first missing id, and otherwise returns the
 * filled binding.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class LayoutTopBinding implements ViewBinding {
    /**
     * Returned by getRoot; the view handed to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton btnClose;

    @NonNull
    public final ImageView imageLogo;

    @NonNull
    public final TextView txtTitle;

    private LayoutTopBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnClose,
            @NonNull ImageView imageLogo, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.imageLogo = imageLogo;
        this.txtTitle = txtTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so bind receives the inflated root; the parent, if given, only
        // supplies layout params.
        View root = inflater.inflate(R.layout.layout_top, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutTopBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Each lookup sets id first, so a break leaves id naming the missing view; e.g. with
        // imageLogo absent, id equals R.id.imageLogo while btnClose was already found.
        missingId: {
            id = R.id.btnClose;
            // findChildViewById searches only below the root, so the root's own id cannot satisfy
            // a lookup.
            ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.imageLogo;
            ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
            if (imageLogo == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // Reached only when all three views exist; the cast throws ClassCastException if the
            // root is not a ConstraintLayout.
            return new LayoutTopBinding((ConstraintLayout) rootView, btnClose, imageLogo, txtTitle);
        }
        // Reached only by a break; turns the missing id into its package:type/entry resource name
        // for the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
