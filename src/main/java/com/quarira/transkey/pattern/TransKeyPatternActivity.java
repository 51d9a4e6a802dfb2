/*
 * Hosts the pattern-entry screen: onCreate reads the launch extras into a TransKeyCipher and a
 * TransKeyViewData, hands both to patternView, and applies colors, sizes, messages and background.
 * It finishes with RESULT_CANCELED when the license check returns a negative status. The listener
 * callbacks then drive input: a start or clear removes any pending clear task, each added cell may
 * vibrate, and a pattern shorter than minCellCount moves to the TOO_SHORT stage. A long enough
 * pattern goes to submitResult, which builds the result intent and passes it either to the result
 * callback or back through setResult.
 */
package com.quarira.transkey.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.ToastUtils;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.pattern.zhanghai.PatternStage;
import com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt;
import com.quarira.transkey.sha.DigestHelper;
import com.quarira.transkey.sha.StringDecoder;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseVerifier;
import com.quarira.transkey.util.PatternMode;
import com.quarira.transkey.util.SecureRandomSource;
import com.quarira.transkey.util.TransKeyHttpConnection;

import java.util.List;

/**
 * TransKey Pattern main UI activity class.
 * <p>
 * This is the view used to capture the TransKey Pattern.
 */
public class TransKeyPatternActivity extends BasePatternActivity implements
		OnPatternListener {

	/**
	 * Result code used by finishWithSuccess, while submitResult returns Activity.RESULT_OK
	 * instead.
	 */
	public static final int RESULT_SUCCESS = 1;

	/**
	 * Set in onCreate only when the launch intent has extras, so the callbacks that read viewData
	 * require the activity to be started with extras.
	 */
	TransKeyCipher cipher;
	TransKeyViewData viewData;
	private final String tag = getClass().getSimpleName();

	/**
	 * Packs the encrypted pattern into extras and reads the cipher and view data back from
	 * patternView rather than from the fields. The extras are: the secure key, the data length,
	 * the hex cipher data, a digest-prefixed form, key-plus-data forms with and without the
	 * cipher's timestamp, an optional RSA block and a padded variant.
	 */
	private Intent buildResultIntent() {
		Intent resultIntent = new Intent();

		TransKeyCipher cipher = patternView.getTransKeyCipher();

		TransKeyViewData viewData = patternView.getTransKeyViewData();

		resultIntent.putExtra("mTK_secureKey", cipher.getSecureKey());

		resultIntent.putExtra("mTK_dataLength", viewData.dataLength);

		String hexstring = TransKeyCipher.asHexString(viewData.cipherData);

		resultIntent.putExtra("mTK_cipherData", hexstring);

		byte[] secureKey = cipher.getSecureKey();

		// Passed to DigestHelper.digest as its length argument, and reused for the padded digest
		// below.
		int dataLength = 16;
		String sha256 = TransKeyCipher.asHexString(DigestHelper.digest(
				hexstring.toLowerCase(), secureKey, dataLength));

		// The digest hex comes first, so this extra is the digest string followed by the cipher
		// hex.
		String cipherDataEx = sha256 + hexstring;

		resultIntent.putExtra("mTK_cipherDataEx", cipherDataEx);

		String secureData = StringDecoder.decode("")
				+ TransKeyCipher.asHexString(cipher.getSecureKey())
				+ TransKeyCipher.asHexString(viewData.cipherData);

		resultIntent.putExtra("mTK_secureData", secureData);

		resultIntent.putExtra("mTK_secureDataWithTimestamp",
				cipher.getEncHexTimestamp() + secureData);

		// The RSA block is added only for a non-null, non-empty public key; otherwise this extra
		// is absent.
		if (viewData.rsaPublicKey != null && !viewData.rsaPublicKey.equals("")) {
			String rsa_data = RsaSecureKeyEncrypt.buildSecureKeyBlock(
					viewData.rsaPublicKey, cipherDataEx, secureKey);

			resultIntent.putExtra("mTK_rsa_data_format", rsa_data);
		}

		// fill data
		if (viewData.dataLength > 0
				&& viewData.dataLength < viewData.maxDataLength) {

			// Each missing unit becomes one encrypted 16-byte block appended to hexstring. For
			// example, dataLength 4 and maxDataLength 6 add 2 blocks. A length of zero, or one
			// already at the maximum, skips padding, so the padded extra then matches the unpadded
			// digest form.
			int fillDataLength = (viewData.maxDataLength - viewData.dataLength);

			for (int i = 0; i < fillDataLength; i++) {
				int iDataLength = 16;
				byte[] block = new byte[iDataLength];
				// The first two bytes of every filler block stay zero; only bytes 2 to 15 can
				// vary.
				block[0] = 0;
				block[1] = 0;

				// With random padding, bytes 2 to 15 come from SecureRandomSource. Otherwise
				// nothing is copied, and they stay zero as created.
				if (viewData.useRandomPadding) {
					SecureRandomSource secureRandomSource = SecureRandomSource
							.getInstance();

					byte[] in = new byte[iDataLength - 2];
					secureRandomSource.fillBytes(in);

					System.arraycopy(in, 0, block, 2, iDataLength - 2);
				} else {
					byte[] in = new byte[] {};

					System.arraycopy(in, 0, block, 2, in.length);
				}

				byte[] retbuf = cipher.encryptData(block, iDataLength);
				String retbufhex = Utils.byteArrayToHex(retbuf);

				hexstring += retbufhex;

			}
		}

		// Recomputed over the extended hexstring, so the padded extra carries a digest of its own
		// content.
		sha256 = TransKeyCipher.asHexString(DigestHelper.digest(
				hexstring.toLowerCase(), secureKey, dataLength));

		resultIntent.putExtra("mTK_cipherDataExPadding", sha256 + hexstring);

		return resultIntent;
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// first set paternView stealth mode
		patternView.setInStealthMode(isInStealthMode());
		// The activity itself receives the start, clear, cell-added and detected events from
		// patternView.
		patternView.setOnPatternListener(TransKeyPatternActivity.this);

		actionButton.setContentDescription(StringDecoder.decode(""));
		actionButton.setOnClickListener(new PatternActivityClickListener(this));

		// get the intent's extra data
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			cipher = new TransKeyCipher(
					bundle.getString("mTK_cryptAlgorithm"));

			// Derives the cipher's secure key from the passed key and the PBKDF arguments;
			// mTK_Pbkdf_initalVector defaults to 0 when absent.
			cipher.setSecureKeyWithPBKDF(
					bundle.getByteArray("mTK_secureKey"),
					bundle.getByteArray(""), bundle.getByteArray(""),
					bundle.getInt("mTK_Pbkdf_initalVector", 0));

			viewData = new TransKeyViewData(bundle);
			// Stored so that both dark-mode checks below can compare it with UI_MODE_NIGHT_YES.
			viewData.uiMode = getUIMode(context);
			patternView.setTransKeyViewData(viewData);
			patternView.setTalkBack(viewData.talkBack);
			patternView.setTransKeyCipher(cipher);

			// Dark-mode colors replace the configured ones only in night mode, and only when
			// supportDarkMode is set.
			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) {
				if (viewData.supportDarkMode) {
					viewData.patternColor = Color
							.parseColor(TransKeyHttpConnection.decode(""));
				}
			}

			patternView.setPatternColor(viewData.patternColor,
					viewData.lineColor, viewData.dotColor,
					viewData.selectedDotColor, viewData.errorColor);

			patternView.setInStealthMode(viewData.stealthMode);
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			patternView.setHitFactor(viewData.hitFactor);

			// Copied into the inherited fields for cell limits and messages; onPatternDetected
			// checks against minCellCount.
			maxCellCount = viewData.maxCellCount;
			minCellCount = viewData.minCellCount;
			messageText = viewData.messageText;
			wrongMessageText = viewData.wrongMessageText;
			messageTextColor = viewData.messageTextColor;
			wrongMessageTextColor = viewData.wrongMessageTextColor;

			messageView.setText(messageText);

			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) {
				if (viewData.supportDarkMode) {
					messageTextColor = Color
							.parseColor(StringDecoder.decode(""));
				}
			}

			messageView.setTextColor(messageTextColor);

			// The cast below assumes that animationResId resolves to an AnimationDrawable.
			if (viewData.useAnimation) {
				backgroundView.setBackgroundResource(animationResId);

				AnimationDrawable frameAnimation = (AnimationDrawable) backgroundView
						.getBackground();
				frameAnimation.start();
			} else {
				int iDrawableID = context.getResources().getIdentifier(
						TransKeyHttpConnection.decode(""),
						StringDecoder.decode(""),
						context.getPackageName());

				backgroundView.setBackgroundResource(iDrawableID);
			}

			LicenseVerifier licenseVerifier = new LicenseVerifier(
					context.getApplicationContext(), viewData.licenseKey);
			int status = licenseVerifier
					.checkFeature(PatternMode.PATTERN);

			// A negative feature status cancels the activity, and the status number is appended to
			// both the error extra and the toast.
			if (status < 0) {
				Intent resultIntent = new Intent();

				resultIntent.putExtra("mTK_errorMessage",
						TransKeyHttpConnection.decode("") + status);

				setResult(Activity.RESULT_CANCELED, resultIntent);

				Toast.makeText(context, StringDecoder.decode("")
						+ status, Toast.LENGTH_LONG).show();

				finish();

			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPatternStart() {
		// Keeps a pending clear from wiping the pattern the user has just started.
		removeClearPatternTask();

		patternView.setDisplayMode(DisplayMode.CORRECT);
	}

	/** {@inheritDoc} */
	@Override
	public void onPatternCleared() {
		removeClearPatternTask();
	}

	/** {@inheritDoc} */
	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

		// Vibrates once per added cell, using the configured duration and strength.
		if (viewData.vibrateEnabled) {
			Utils.vibrate(context, viewData.vibrateDuration,
					viewData.vibrateStrength);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPatternDetected(List<Cell> pattern) {

		// For example, with minCellCount 4, a three-cell pattern shows a toast, logs, and moves to
		// TOO_SHORT without submitting.
		if (pattern.size() < minCellCount) {
			ToastUtils.show(patternView,
					TransKeyHttpConnection.decode(""));
			DebugLogger.debug(tag, StringDecoder.decode(""));
			updateStage(PatternStage.TOO_SHORT);
			return;
		}

		ToastUtils.show(patternView,
				TransKeyHttpConnection.decode(""));

		submitResult();
	}

	/**
	 * With a result callback, the cancel goes to the callback and the activity stays open;
	 * otherwise it finishes with RESULT_CANCELED.
	 */
	protected void onCancel() {
		if (viewData.resultCallback != null) {
			viewData.resultCallback.cancel(null);

		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	protected void finishWithSuccess() {
		setResult(RESULT_SUCCESS);
		finish();
	}

	public static int getUIMode(Context context) {
		// Masking keeps only the night bits, so the result compares directly with
		// UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO.
		int uiMode = context.getResources().getConfiguration().uiMode;

		uiMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;

		return uiMode;
	}

	protected void submitResult() {

		Intent resultIntent = buildResultIntent();

		// With a callback, the activity does not finish here and the callback receives the intent;
		// without one, the intent returns with RESULT_OK.
		if (viewData.resultCallback != null) {
			Intent data = buildResultIntent();

			viewData.resultCallback.done(data);

		} else {
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}

	protected boolean isValidPattern(List<Cell> pattern) {
		// Accepts every pattern.
		return true;
	}

	protected boolean isInStealthMode() {
		// Returning false makes onCreate's first setInStealthMode call disable stealth until
		// viewData.stealthMode is applied.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
