/*
 * Inflates each app layout through its generated ViewBinding class, found by name from the layout
 * name, so a binding that can't find or cast one of its views fails here. Every PLAIN layout must
 * have a binding. A CUSTOM layout is inflated only when both its custom view class and its binding
 * load; the rest are printed as pending. It then checks that included layouts' bindings point at
 * the same views found by id in the tree, and that one background is an AnimationDrawable.
 */
package com.dalleria.onepassauthplus.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import com.dalleria.onepassauthplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /** Layouts whose bindings use only platform, AndroidX and zxing views. */
    private static final String PLAIN = "activity_push activity_splash app_waiting dialog_admin_popup"
            + " dialog_conf_popup dialog_config_qa dialog_full_popup dialog_otp_popup dialog_progressbar"
            + " dialog_push_popup fingerprint_dialog_container fingerprint_dialog_container_dumy fragment_onepass"
            + " fragment_otp layout_border_imageview layout_button_cancel layout_button_ok"
            + " layout_fingerprint_dialog_container layout_motp_editbox layout_motp_passcode_editbox"
            + " layout_motp_pin_item layout_top list_otp_add_item list_otp_del_item list_otp_item nav_header_onepass"
            + " nav_header_otp oms_pin_item pin_custom_ctrlview_auth pin_custom_ctrlview_reg pin_user_editbox"
            + " view_topmenu";
    /** Layouts holding a TopMenuView; the last two hold a PatternAuthView instead. */
    private static final String CUSTOM = "activity_onepass_data_input activity_onepass_qr_code"
            + " activity_otp_data_input activity_otp_delete_list activity_otp_qr_code activity_otp_regist"
            + " activity_otp_regist_list activity_permissonallow pt_default_pattern_auth pt_default_pattern_regist";

    /**
     * The inflater is wrapped in AppTheme so theme attributes used by the layouts resolve during
     * inflation.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    /** Inflates the layout through its binding's inflate(LayoutInflater), which binds every view. */
    private ViewBinding inflate(Class<?> binding) throws Exception {
        // Calls the static inflate(LayoutInflater) by reflection, with null as the receiver; an
        // error inside inflation arrives wrapped in InvocationTargetException.
        return (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
    }

    /**
     * Returns null instead of throwing, so a missing class can be tested for and not just fail.
     */
    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Upper-cases the first letter of each underscore part: dialog_conf_popup becomes
     * DialogConfPopupBinding. An empty part, as from a double underscore, would make charAt(0)
     * throw.
     */
    private static Class<?> bindingOf(String layout) {
        StringBuilder name = new StringBuilder("com.dalleria.onepassauthplus.databinding.");
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return load(name.append("Binding").toString());
    }

    @Test
    public void everyLayoutBindsAndIncludesBindTheirOwnBindings() throws Exception {
        for (String layout : PLAIN.split(" ")) {
            // The layout name is the assertion message, so a failure names the layout without a
            // binding.
            assertNotNull(layout, bindingOf(layout));
            inflate(bindingOf(layout));
        }
        // A custom view's layout is checked once that view and the binding are built.
        List<String> pending = new ArrayList<>();
        for (String layout : CUSTOM.split(" ")) {
            // Layouts starting with pt_ hold a PatternAuthView; all the others hold a TopMenuView.
            String view = layout.startsWith("pt_") ? "com.priretec.lockmodule.view.PatternAuthView"
                    : "com.dalleria.onepassauthplus.view.TopMenuView";
            if (load(view) == null || bindingOf(layout) == null) {
                pending.add(layout);
            } else {
                inflate(bindingOf(layout));
            }
        }
        // Pending layouts don't fail the test; they are only printed.
        System.out.println("BindingsTest: not yet built: " + pending);

        DialogConfPopupBinding popup = DialogConfPopupBinding.inflate(inflater);
        // The included OK button's binding root must be the very view with id btn_dialog_confirm
        // in the inflated tree.
        assertSame(popup.btnDialogConfirm.getRoot(), popup.getRoot().findViewById(R.id.btn_dialog_confirm));
        // For the cancel include the check goes one level deeper, to its btnCancel view.
        assertSame(popup.btnDialogCancel.btnCancel, popup.getRoot().findViewById(R.id.btnCancel));
        // The MOTP PIN screen finds the included edit box's field inside inputlayout01.
        PinCustomCtrlviewAuthBinding pin = PinCustomCtrlviewAuthBinding.inflate(inflater);
        // The editText found inside inputlayout01 must be the same view the nested inputlayoutEdit
        // binding holds.
        assertSame(pin.inputlayoutEdit.editText, pin.inputlayout01.findViewById(R.id.editText));
        // AppWaiting casts this background to AnimationDrawable.
        assertTrue(AppWaitingBinding.inflate(inflater).imgProgressbar.getBackground() instanceof AnimationDrawable);
    }
}
