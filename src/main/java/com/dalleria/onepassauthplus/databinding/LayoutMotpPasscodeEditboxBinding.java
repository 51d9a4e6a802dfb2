/*
 * Binds the layout_motp_passcode_editbox layout: a RelativeLayout root with a clear button, a text
 * field, and a LinearLayout held in a horizontal scroll view. It looks up the same ids in the same
 * order as LayoutMotpEditboxBinding, so the two classes expose identical fields. The two inflate
 * methods end in bind, which throws a NullPointerException naming the first missing id, or returns
 * the filled binding.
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

public final class LayoutMotpPasscodeEditboxBinding implements ViewBinding {
    /**
     * What getRoot returns: the view given to bind, cast to RelativeLayout.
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

    private LayoutMotpPasscodeEditboxBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton clearall, @NonNull EditText editText,
            @NonNull LinearLayout keylayout, @NonNull HorizontalScrollView keyscroll) {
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
    public static LayoutMotpPasscodeEditboxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMotpPasscodeEditboxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; bind needs the inflated root as its argument, and the
        // parent only supplies layout params.
        View root = inflater.inflate(R.layout.layout_motp_passcode_editbox, parent, false);
        // A null parent with attachToParent true throws a NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMotpPasscodeEditboxBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // id is assigned before each lookup, so after a break it names the first missing child;
        // e.g. with keyscroll absent, id equals R.id.keyscroll and the other three were found.
        missingId: {
            id = R.id.clearall;
            // Only views below the root are searched, so the root's own id never satisfies these
            // lookups.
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

            // Runs only when every lookup succeeded; throws ClassCastException when the root is
            // not a RelativeLayout.
            return new LayoutMotpPasscodeEditboxBinding((RelativeLayout) rootView, clearall,
                    editText, keylayout, keyscroll);
        }
        // getResourceName gives the package:type/entry name of the missing id for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
