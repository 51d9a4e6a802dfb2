/*
 * Shows a single alert dialog over an activity that has no title bar and no transition animations,
 * and the dialog is set up from the launching intent's extras. When the intent's error flag is
 * set, the error code picks the dialog's title, buttons and listeners; otherwise a fixed
 * two-button prompt is shown. Each listener is built with this activity, and the static bridge
 * methods give code outside the class access to the detail text, to abort and to the result-log
 * launch. When ResultLogActivity returns under RESULT_REQUEST_CODE, its result code goes to
 * ResultHelper and this activity finishes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.solrelia.smartmedic.VLog;
import com.WellaVik.mVaccine.b2b2c.XorStrings;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;

public final class BackgroundScan extends Activity {
    /**
     * Tags the ResultLogActivity launch; onActivityResult reacts only to results carrying this
     * code.
     */
    public static final int RESULT_REQUEST_CODE = 777;

    public static final int DEFAULT_REQUEST_CODE = 123456;

    public static final int ALT_REQUEST_CODE = 12345;

    public static final String logTag = "";

    /**
     * These flags are read from the intent in onCreate and forwarded unchanged to
     * ResultLogActivity by launchResultLog.
     */
    public boolean isQuarantined = false;

    public boolean isAutoScan = false;

    public boolean isSilent = false;

    public String threatName;

    public NotificationManager notificationManager;

    public String detailText;

    public AlertDialog dialog;

    /**
     * Set only in the error branch; otherwise it keeps its default of 0, which matches none of the
     * handled codes.
     */
    public int errorCode;

    public boolean closeOnResult;

    /**
     * These static bridges expose the private detail text, abort and launchResultLog to classes
     * outside this one; each needs a non-null activity instance.
     */
    public static String getDetailText(BackgroundScan scan) {
        return scan.detailText;
    }

    public static void requestAbort(BackgroundScan scan) {
        scan.abort();
    }

    public static void showResultLog(BackgroundScan scan) {
        scan.launchResultLog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showErrorDialog = false;

        // Window features must be requested before any content is attached; no content view is
        // ever set, so the dialog is the only visible UI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Passing 0 for both animations suppresses the transition, and onPause repeats the call so
        // leaving is also unanimated.
        overridePendingTransition(0, 0);

        Intent intent = getIntent();

        this.threatName = intent.getStringExtra(StringDecoder.decode(""));

        this.isQuarantined = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.isSilent = intent.getBooleanExtra(StringDecoder.decode(""), false);
        this.isAutoScan = intent.getBooleanExtra(XorStrings.decode(""), false);
        // Unlike the other flags, this one defaults to true when the extra is absent.
        this.closeOnResult = intent.getBooleanExtra(StringDecoder.decode(""), true);
        showErrorDialog = intent.getBooleanExtra(XorStrings.decode(""), false);

        VLog.log(logTag, StringDecoder.decode("") + showErrorDialog);

        this.detailText = intent.getStringExtra(XorStrings.decode(""));

        if (showErrorDialog) {
            String errorMsg = intent.getStringExtra(StringDecoder.decode(""));

            this.errorCode = intent.getIntExtra(XorStrings.decode(""), 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMsg);
            builder.setCancelable(false);

            // Each handled error code sets its own title, positive button text and listener; only
            // the 1210 branch also adds a negative button, with CancelClickListener2.
            if (this.errorCode == 1200) {
                builder.setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))));
                builder.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new ConfirmClickListener(this));
            } else if (this.errorCode == 1210) {
                builder.setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))));
                builder.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new RetryClickListener(this)).setNegativeButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new CancelClickListener2(this));
            } else if (this.errorCode == 1220) {
                builder.setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))));
                builder.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new AcknowledgeClickListener(this));
            } else if (this.errorCode == 1240) {
                builder.setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))));
                builder.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new OpenSettingsClickListener(this));
            } else if (this.errorCode == 1250) {
                builder.setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))));
                builder.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new DismissClickListener(this));
            } else if (this.errorCode == 1260) {
                builder.setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))));
                builder.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new CloseClickListener(this));
            }
            this.dialog = builder.create();
        } else {
            // Without the error flag, the title, message and both button labels all come from
            // string resources, with OkClickListener on the positive button and NoClickListener on
            // the negative one.
            this.dialog = (new AlertDialog.Builder(this)).setTitle(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode("")))).setMessage(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode("")))).setCancelable(false).setPositiveButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new OkClickListener(this)).setNegativeButton(getString(getResourceId(StringDecoder.decode(""), XorStrings.decode(""))), new NoClickListener(this)).create();
        }

        if (this.dialog != null)
            this.dialog.show();
    }

    private void launchResultLog() {
        // Copies the current threat name and flags so the result log opens with the same state;
        // the second extra is fixed to false rather than copied.
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(StringDecoder.decode(""), this.threatName);
        intent.putExtra(XorStrings.decode(""), false);
        intent.putExtra(StringDecoder.decode(""), this.isQuarantined);
        intent.putExtra(XorStrings.decode(""), this.isAutoScan);
        intent.putExtra(StringDecoder.decode(""), this.isSilent);
        intent.putExtra(XorStrings.decode(""), this.closeOnResult);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void abort() {
        // Marks the outcome as cancelled; finishAffinity then closes this activity and the
        // activities below it in the task that share its affinity.
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing before the window goes away avoids a
        // leaked-window error.
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    public int getResourceId(String resType, String resName) {
        // Looks the resource up at runtime by name and type in this package; a missing resource
        // yields 0, and getString(0) throws Resources.NotFoundException.
        return getResources().getIdentifier(resName, resType, getPackageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored and leave this activity open; the result-log result is
        // passed to ResultHelper with an empty argument array before finishing.
        if (requestCode == RESULT_REQUEST_CODE) {
            ResultHelper.handleResult(this, resultCode, new String[0]);
            finish();
        }
    }
}
