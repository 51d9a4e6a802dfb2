/*
 * Binds the layout_border_imageview layout, a LinearLayout root holding one required ImageView.
 * Both inflate methods funnel into bind, which either returns a binding or throws a
 * NullPointerException naming the missing id.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class LayoutBorderImageviewBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imgContent;

    private LayoutBorderImageviewBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imgContent) {
        this.rootView = rootView;
        this.imgContent = imgContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBorderImageviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBorderImageviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is never done by the inflater itself; the addView below does it, so bind gets
        // the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.layout_border_imageview, parent, false);
        // A null parent with attachToParent true throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBorderImageviewBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // On a break, id still holds R.id.img_content, the one lookup that could fail.
        missingId: {
            id = R.id.img_content;
            ImageView imgContent = ViewBindings.findChildViewById(rootView, id);
            if (imgContent == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given view is not a LinearLayout.
            return new LayoutBorderImageviewBinding((LinearLayout) rootView, imgContent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
