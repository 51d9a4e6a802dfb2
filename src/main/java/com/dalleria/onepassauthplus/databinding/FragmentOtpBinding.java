/*
 * Binds the views of the fragment_otp layout to typed final fields, so callers reach each view
 * without repeating id lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or pass an already inflated view straight to bind. bind looks
 * up each required child by id in a fixed order and throws a NullPointerException naming the first
 * id it cannot find. Otherwise it builds the binding through the private constructor. The object
 * holds only view references and keeps no other state.
 */
package com.dalleria.onepassauthplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalleria.onepassauthplus.R;

public final class FragmentOtpBinding implements ViewBinding {
    /**
     * Same object as layoutOtpMain, because bind hands the root view to both; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageButton;

    @NonNull
    public final ImageView imageView11;

    @NonNull
    public final ImageButton imgOtpAdd;

    @NonNull
    public final ImageButton imgbtnRenewal;

    @NonNull
    public final LinearLayout layoutNoregInfo;

    /**
     * Not looked up by id: bind casts the root view itself into this field, so it and getRoot()
     * refer to one ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout layoutOtpMain;

    @NonNull
    public final LinearLayout layoutTime;

    @NonNull
    public final RecyclerView rvOtpAuthList;

    @NonNull
    public final TextView textView13;

    @NonNull
    public final TextView textView14;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView8;

    @NonNull
    public final TextView tvListAuthCount;

    /**
     * Only bind calls this constructor, and only after every lookup has found its view, so no
     * argument reaching here is null.
     */
    private FragmentOtpBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageButton,
            @NonNull ImageView imageView11, @NonNull ImageButton imgOtpAdd,
            @NonNull ImageButton imgbtnRenewal, @NonNull LinearLayout layoutNoregInfo,
            @NonNull ConstraintLayout layoutOtpMain, @NonNull LinearLayout layoutTime,
            @NonNull RecyclerView rvOtpAuthList, @NonNull TextView textView13,
            @NonNull TextView textView14, @NonNull TextView textView3, @NonNull TextView textView8,
            @NonNull TextView tvListAuthCount) {
        this.rootView = rootView;
        this.imageButton = imageButton;
        this.imageView11 = imageView11;
        this.imgOtpAdd = imgOtpAdd;
        this.imgbtnRenewal = imgbtnRenewal;
        this.layoutNoregInfo = layoutNoregInfo;
        this.layoutOtpMain = layoutOtpMain;
        this.layoutTime = layoutTime;
        this.rvOtpAuthList = rvOtpAuthList;
        this.textView13 = textView13;
        this.textView14 = textView14;
        this.textView3 = textView3;
        this.textView8 = textView8;
        this.tvListAuthCount = tvListAuthCount;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no container layout params are applied and the view is attached
     * nowhere.
     */
    @NonNull
    public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOtpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false here, even when the caller asked to attach, so the parent only
        // supplies layout params; attaching is left to the addView below, and bind receives the
        // inflated layout root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_otp, parent, false);
        // With attachToParent true the parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate paths end here, so a layout lacking any required id fails with the
        // exception built at the end of bind.
        return bind(root);
    }

    @NonNull
    public static FragmentOtpBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its id.
        int id;
        // Each step stores its id before searching, so breaking out of this labeled block leaves
        // id naming exactly the view that was not found; e.g. if img_otp_add is absent, id equals
        // R.id.img_otp_add and the two lookups before it succeeded.
        missingId: {
            id = R.id.imageButton;
            // findChildViewById searches below the root, not the root itself, which is why the
            // root is never looked up here.
            ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = R.id.imageView11;
            ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
            if (imageView11 == null) {
                break missingId;
            }

            id = R.id.img_otp_add;
            ImageButton imgOtpAdd = ViewBindings.findChildViewById(rootView, id);
            if (imgOtpAdd == null) {
                break missingId;
            }

            id = R.id.imgbtn_renewal;
            ImageButton imgbtnRenewal = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnRenewal == null) {
                break missingId;
            }

            id = R.id.layout_noreg_info;
            LinearLayout layoutNoregInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutNoregInfo == null) {
                break missingId;
            }

            // The root doubles as layoutOtpMain; a root that is not a ConstraintLayout throws
            // ClassCastException here, before the remaining lookups run.
            ConstraintLayout layoutOtpMain = (ConstraintLayout) rootView;

            id = R.id.layout_time;
            LinearLayout layoutTime = ViewBindings.findChildViewById(rootView, id);
            if (layoutTime == null) {
                break missingId;
            }

            id = R.id.rv_otp_auth_list;
            RecyclerView rvOtpAuthList = ViewBindings.findChildViewById(rootView, id);
            if (rvOtpAuthList == null) {
                break missingId;
            }

            id = R.id.textView13;
            TextView textView13 = ViewBindings.findChildViewById(rootView, id);
            if (textView13 == null) {
                break missingId;
            }

            id = R.id.textView14;
            TextView textView14 = ViewBindings.findChildViewById(rootView, id);
            if (textView14 == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.textView8;
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }

            id = R.id.tv_list_auth_count;
            TextView tvListAuthCount = ViewBindings.findChildViewById(rootView, id);
            if (tvListAuthCount == null) {
                break missingId;
            }

            // Reached only when all twelve looked-up views exist.
            return new FragmentOtpBinding((ConstraintLayout) rootView, imageButton, imageView11,
                    imgOtpAdd, imgbtnRenewal, layoutNoregInfo, layoutOtpMain, layoutTime,
                    rvOtpAuthList, textView13, textView14, textView3, textView8, tvListAuthCount);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message;
        // this line runs only after a break, so id always names a missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
