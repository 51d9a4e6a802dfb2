/*
 * Binds the layout_fingerprint_dialog_container layout, with one field that is itself a binding:
 * the cancel button block is bound through LayoutButtonCancelBinding.bind. The two inflate methods
 * both end in bind. bind looks up each required child in order, throws a NullPointerException
 * naming the first missing id, and builds the binding once all of them are found. The nested bind
 * runs in the middle of that sequence, so a missing btnCancel inside the included block fails
 * there, with its own message, before later ids are checked.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class LayoutFingerprintDialogContainerBinding implements ViewBinding {
    /**
     * Same object as linearLayoutMain; getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fingerprintDescription;

    @NonNull
    public final ImageView fingerprintIcon;

    @NonNull
    public final TextView fingerprintStatus;

    /**
     * A nested binding rather than a view: its getRoot is the included block found under
     * incCancel, and its btnCancel field gives the button.
     */
    @NonNull
    public final LayoutButtonCancelBinding incCancel;

    @NonNull
    public final LinearLayout layoutFingerprintIcon;

    @NonNull
    public final LinearLayout layoutLine;

    @NonNull
    public final ConstraintLayout layoutPopup;

    /**
     * Filled from the root view itself, not from a lookup, so it equals getRoot().
     */
    @NonNull
    public final LinearLayout linearLayoutMain;

    private LayoutFingerprintDialogContainerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView fingerprintDescription, @NonNull ImageView fingerprintIcon,
            @NonNull TextView fingerprintStatus, @NonNull LayoutButtonCancelBinding incCancel,
            @NonNull LinearLayout layoutFingerprintIcon, @NonNull LinearLayout layoutLine,
            @NonNull ConstraintLayout layoutPopup, @NonNull LinearLayout linearLayoutMain) {
        this.rootView = rootView;
        this.fingerprintDescription = fingerprintDescription;
        this.fingerprintIcon = fingerprintIcon;
        this.fingerprintStatus = fingerprintStatus;
        this.incCancel = incCancel;
        this.layoutFingerprintIcon = layoutFingerprintIcon;
        this.layoutLine = layoutLine;
        this.layoutPopup = layoutPopup;
        this.linearLayoutMain = linearLayoutMain;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFingerprintDialogContainerBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFingerprintDialogContainerBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached so bind receives the inflated root; the parent, if any, only
        // supplies layout params.
        View root = inflater.inflate(R.layout.layout_fingerprint_dialog_container, parent, false);
        // With attachToParent true, parent must be non-null or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFingerprintDialogContainerBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // id is set before each lookup, so after a break it names the first view not found; e.g.
        // if layoutLine is missing, id equals R.id.layoutLine.
        missingId: {
            id = R.id.fingerprint_description;
            TextView fingerprintDescription = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintDescription == null) {
                break missingId;
            }

            id = R.id.fingerprint_icon;
            ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintIcon == null) {
                break missingId;
            }

            id = R.id.fingerprint_status;
            TextView fingerprintStatus = ViewBindings.findChildViewById(rootView, id);
            if (fingerprintStatus == null) {
                break missingId;
            }

            id = R.id.incCancel;
            // Looked up as a plain View because only the nested binding needs its type; that bind
            // casts it to LinearLayout.
            View incCancel = ViewBindings.findChildViewById(rootView, id);
            if (incCancel == null) {
                break missingId;
            }
            // Throws its own NullPointerException, naming btnCancel, if the included block lacks
            // that button; this id is never reported through the break below.
            LayoutButtonCancelBinding binding_incCancel = LayoutButtonCancelBinding.bind(incCancel);

            id = R.id.layout_fingerprint_icon;
            LinearLayout layoutFingerprintIcon = ViewBindings.findChildViewById(rootView, id);
            if (layoutFingerprintIcon == null) {
                break missingId;
            }

            id = R.id.layoutLine;
            LinearLayout layoutLine = ViewBindings.findChildViewById(rootView, id);
            if (layoutLine == null) {
                break missingId;
            }

            id = R.id.layout_popup;
            ConstraintLayout layoutPopup = ViewBindings.findChildViewById(rootView, id);
            if (layoutPopup == null) {
                break missingId;
            }

            // Casting the root here throws ClassCastException for a non-LinearLayout root, before
            // the constructor runs.
            LinearLayout linearLayoutMain = (LinearLayout) rootView;

            return new LayoutFingerprintDialogContainerBinding((LinearLayout) rootView,
                    fingerprintDescription, fingerprintIcon, fingerprintStatus, binding_incCancel,
                    layoutFingerprintIcon, layoutLine, layoutPopup, linearLayoutMain);
        }
        // Reached only through a break, so id always holds a missing view's id; getResourceName
        // gives its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
