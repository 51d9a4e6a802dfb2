/*
 * Hosts the pattern dialog in a transparent, secure window and relays its outcome to the caller
 * through a ResultReceiver taken from the launching intent. onCreate reads the stage, site and
 * service ids, maximum wrong count and receiver from the extras, then builds, wires and shows the
 * dialog. Dismissing the dialog finishes the activity and plays the exit transition. If the
 * activity pauses before a result was sent or the dialog handled itself, a CANCEL is sent instead.
 * sendResult delivers at most one result per activity instance, guarded by resultSent.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.WindowManager;

import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.authnr.pattern.ui.api.PatternDesign;
import com.priretec.onepass.motp.authnr.pattern.ui.widget.LockStatusCodes;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.crypto.Sha1Digest;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.sdk.R;

/*
 * 패턴 인증 다이얼로그가 생성되는 액티비티
 */
public class PatternAuthActivity extends Activity
{
	/* Local Global Variables */
	private PatternDesign design;

	private static final String TAG = "PatternAuthActivity";
	private PatternDialog dialog;
	private LockStatusCodes lockStatus;
	/**
	 * Stage from the extras, 0 when absent. It is passed to the dialog and echoed in every result
	 * bundle under STAGE.
	 */
	private int stage;
	/**
	 * Set when the first result reaches the receiver; onPause and later sendResult calls then skip
	 * sending.
	 */
	private boolean resultSent = false;;
	private String siteId;
	private String svcId;
	/**
	 * Stays null when the intent has no extras or receiver. sendResult then only logs and returns,
	 * without finishing the activity.
	 */
	private ResultReceiver resultReceiver = null;

	/** Activity Callback **/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Logger2.debug(TAG, Sha1Digest.decodeString(""), SmartOTPManager.decodeString(""));

		design = PatternDesign.getInstance(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			stage = extras.getInt("STAGE");
			this.siteId = extras.getString("siteid");
			this.svcId = extras.getString("svcid");

			// getInt yields 0 when maxtrycount is missing, and that 0 is what the design receives.
			design.setMaxWrongCnt(extras.getInt("maxtrycount"));

			resultReceiver = getIntent().getParcelableExtra("receiver");
		}

		int theme = R.style.Pt_CustomDialogTheme;
		setTheme(theme);

		setContentView(R.layout.activity_motp_transparent);
		// FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		try
		{
			dialog = new PatternDialog(this, theme, stage);
			dialog.setResultReceiver(this.resultReceiver);
			dialog.bindReceiver(this.resultReceiver);
			dialog.setIds(siteId, svcId);
			dialog.show();
			// From here on, dismissing the dialog finishes the activity and applies the exit
			// transition through ActivityDismissListener.
			dialog.setOnDismissListener(new ActivityDismissListener(this));
		}
		catch(NullPointerException e)
		{
			// A NullPointerException while building the dialog is reported as
			// ERROR_EXCEPTION_NULLPOINTER. When a receiver exists, that report also finishes the
			// activity.
			sendResult(SmartOTPError.ERROR_EXCEPTION_NULLPOINTER, Sha1Digest.decodeString(""), null, null);
			Logger2.error(TAG, SmartOTPManager.decodeString(""), Sha1Digest.decodeString("") + e.getMessage());
		}
	}

	final void applyTransition()
	{
		// Only styles 0 to 3 set a transition; any other value leaves the system's default
		// animation.
		switch(design.getDialogAnimationStyle())
		{
			case 0:
				overridePendingTransition(getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")), getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")));
				break;
			case 1:
				overridePendingTransition(getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")), getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")));
				break;
			case 2:
				overridePendingTransition(getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")), getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")));
				break;
			case 3:
				overridePendingTransition(getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")), getResourceId(Sha1Digest.decodeString(""), SmartOTPManager.decodeString("")));
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Logger2.debug(TAG, SmartOTPManager.decodeString(""), Sha1Digest.decodeString(""));

		// A pause counts as a cancel only when nothing was sent yet and the dialog does not report
		// itself handled. The dialog is dismissed first if it is still showing.
		if(resultSent == false && dialog.isHandled() == false)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}

			sendResult(SmartOTPError.CANCEL, SmartOTPManager.decodeString(""), null, null);
			Logger2.debug(TAG, Sha1Digest.decodeString(""), SmartOTPManager.decodeString(""));
		}
		else
		{
			Logger2.info(TAG, SmartOTPManager.decodeString(""), Sha1Digest.decodeString(""));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Logger2.debug(TAG, SmartOTPManager.decodeString(""), Sha1Digest.decodeString(""));

		Logger2.debug(TAG, SmartOTPManager.decodeString(""), Sha1Digest.decodeString(""));
	}

	/** Helper Methods **/
	private int getResourceId(String pVariableName, String pResourcename)
	{
		// getIdentifier takes name, type and package, so pResourcename is the resource name and
		// pVariableName its type; it returns 0 when no such resource exists.
		return getResources().getIdentifier(pResourcename, pVariableName, getPackageName());
	}

	private void sendResult(int resultCode, String resultMsg, byte[] securedata, Bundle bundle)
	{
		Logger2.debug(TAG, Sha1Digest.decodeString(""), SmartOTPManager.decodeString(""));

		if(resultReceiver == null)
		{
			Logger2.warn(TAG, Sha1Digest.decodeString(""), SmartOTPManager.decodeString(""));
			Logger2.debug(TAG, Sha1Digest.decodeString(""), SmartOTPManager.decodeString(""));
			return;
		}

		// A caller's bundle is filled in place, so its existing entries travel along with the
		// result keys.
		if(bundle == null)
		{
			bundle = new Bundle();
		}

		bundle.putInt("resultCode", resultCode);
		bundle.putString("resultMsg", resultMsg);
		bundle.putInt("STAGE", this.stage);
		if(securedata != null)
		{
			bundle.putByteArray("securedata", securedata);
		}

		// Only the first call reaches the receiver. A second call, say a CANCEL after
		// ERROR_LOGIN_FAIL, still finishes the activity and reruns the transition but sends
		// nothing.
		if(resultSent == false)
		{
			resultSent = true;
			resultReceiver.send(resultCode, bundle);
		}
		// finish() comes before applyTransition because overridePendingTransition must follow
		// finish() to affect this activity's exit.
		finish();

		applyTransition();
		Logger2.debug(TAG, Sha1Digest.decodeString(""), SmartOTPManager.decodeString(""));
	}
}
