/*
 * Hosts a pattern-lock view inside a caller's container and turns a finished pattern into a result
 * intent carrying encrypted data. The constructor reads the launch intent's extras to build the
 * cipher and view data, and to set colours, sizes and stealth mode on the view, then registers
 * itself as the view's pattern listener. addPatternCtrlView must pass a license check before the
 * view is attached. While the user draws, the view encrypts each cell into the shared view data.
 * On detection this class checks the length, hands buildResultIntent's output to the action
 * listener as done or cancel, and schedules the drawing to clear.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.pbkdf.KeyDerivation;
import com.quarira.transkey.sha.DigestHelper;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseVerifier;
import com.quarira.transkey.util.PatternMode;
import com.quarira.transkey.util.SecureRandomSource;

import java.util.List;

public class TransKeyPatternManager implements OnPatternListener {
	
	private final String tag = this.getClass().getSimpleName();
	protected TransKeyViewData viewData;
	private Context context;
	private ViewGroup container;
	private boolean viewAdded = false;
	/**
	 * Set true when a pattern starts and false once it is detected.
	 */
	boolean patternInProgress = false;
	TransKeyPatternView patternView;
	private ITransKeyActionListener actionListener;
	/**
	 * Static, so it is shared by every manager; applyExtras overwrites it with the configured
	 * clearDelayMilli, and the last manager built sets the delay for all.
	 */
	public static int CLEAR_PATTERN_DELAY_MILLI = 700; // default clear delay
	
	/**
	 * Posted with a delay after detection so the drawn result, such as the WRONG display, stays
	 * visible for a while before the view is emptied.
	 */
	private final Runnable clearRunnable = new Runnable() {
		
		@Override
		public void run() {
	        patternView.clearPattern();	
		}
    };

	/**
	 * The view must exist before applyExtras runs, because applyExtras configures it; if the
	 * intent carries no extras, viewData stays null.
	 */
	public TransKeyPatternManager(Context context, Intent iTransKey, ViewGroup container) {
		this.context = context;
		this.patternView = new TransKeyPatternView(context);
		this.container = container;
		
		// extract extras & config
		applyExtras(iTransKey);
		
		patternView.setTransKeyViewData(viewData);
		patternView.setOnPatternListener(this);
		
	}
	
	private void applyExtras(Intent extras) {
		Bundle bundle = extras.getExtras();
		if (bundle != null) {
			TransKeyCipher transKeyCipher = new TransKeyCipher(bundle.getString(
					"mTK_cryptAlgorithm"));
			
			// The int stored under mTK_Pbkdf_initalVector defaults to 0 when absent.
			transKeyCipher.setSecureKeyWithPBKDF(bundle.getByteArray("mTK_secureKey"),
					bundle.getByteArray(""),
					bundle.getByteArray(""), bundle.getInt(
					"mTK_Pbkdf_initalVector", 0));
			
			viewData = new TransKeyViewData(bundle);
			// Only the night bits are kept (see getUIMode), so the comparisons with
			// UI_MODE_NIGHT_YES below test night mode alone.
			viewData.uiMode = getUIMode(context);
			
			DebugLogger.debug(tag, KeyDerivation.unmaskText("") + viewData.talkBack);
			patternView.setTalkBack(viewData.talkBack);
			
			patternView.setTransKeyViewData(viewData);			
			
			//apply night background color for Pattern View
			if ((viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) && viewData.applyNightTheme) {
				patternView.setBackgroundColor(Color.parseColor(Cell.decodeText("")));
			}
			
			patternView.setTransKeyCipher(transKeyCipher);
			
			//apply night colour for Pattern dot color
			if ((viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) && viewData.applyNightTheme) {
				// This must run before setPatternColor below, otherwise the night dot colour would
				// not reach the view.
				viewData.normalColor = Color.parseColor(KeyDerivation.unmaskText(""));
			}
			
			patternView.setPatternColor(viewData.normalColor, viewData.correctColor,
					viewData.wrongColor, viewData.pathColor, viewData.inProgressColor);
			
			patternView.setInStealthMode(viewData.inStealthMode);
			
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			patternView.setHitFactor(viewData.hitFactor);
			
			CLEAR_PATTERN_DELAY_MILLI = viewData.clearDelayMilli;
		}
	}
	
	/**
	 * A negative license status is shown in a toast and returned without attaching anything.
	 * Otherwise the view is attached at most once, and 0 is returned, so repeated calls are
	 * harmless.
	 */
	public int addPatternCtrlView(RelativeLayout.LayoutParams params) {
		LicenseVerifier verifier = new LicenseVerifier(context.getApplicationContext(),
				viewData.licenseKey);
		int licStatus = verifier.checkFeature(PatternMode.PATTERN);

		if (licStatus < 0) {
			Toast.makeText(context, Cell.decodeText("") + licStatus, Toast.LENGTH_LONG).show();
			return licStatus;
		}
		
		if (!viewAdded) {
			patternView.setLayoutParams(params);
			container.addView(patternView);
			viewAdded = true;
		}
		return 0;
	}
	
	public void removePatternCtrlView() {
		if (viewAdded) {
			// Clearing before removal means a view that is added again starts with no drawn
			// pattern.
			patternView.clearPattern();
			container.removeView(patternView);
			viewAdded = false;
		}
	}
	
	public void setiTransKeyActionListener(ITransKeyActionListener listener) {
		actionListener = listener;
	}
	
	@Override
	public void onPatternStart() {
		DebugLogger.debug(tag, KeyDerivation.unmaskText("") );
		patternInProgress = true;		
	}

	@Override
	public void onPatternCleared() {
		DebugLogger.debug(tag, Cell.decodeText("") );

	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		DebugLogger.debug(tag, KeyDerivation.unmaskText("") );
		if(viewData.vibrateEnabled) {
			Utils.vibrate(context, viewData.vibrateDuration, viewData.vibrateIntensity);
		}
	}


	/**
	 * For example, with minCellCount 4, a three-cell pattern shows WRONG and goes to cancel, while
	 * four cells go to done. Both paths send the same result intent, and the clear is scheduled
	 * even when no listener is set.
	 */
	@Override
	public void onPatternDetected(List<Cell> pattern) {
		DebugLogger.debug(tag, Cell.decodeText("") );
		patternInProgress = false;
		
		if (pattern.size() < viewData.minCellCount) {
			DebugLogger.debug(tag, KeyDerivation.unmaskText("") );
			patternView.setDisplayMode(DisplayMode.WRONG);
			if (actionListener != null) {
				actionListener.cancel(buildResultIntent());
			}
		} else {
			// return user encrypted data
			if (actionListener != null) {
				actionListener.done(buildResultIntent());
			}
		}
		
		patternView.postDelayed(clearRunnable , CLEAR_PATTERN_DELAY_MILLI);
		
	}
	
	public static int getUIMode(Context context) {
		// Yields UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
		return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
	}
	
	/**
	 * Reads the cipher and the cipherData that TransKeyPatternView accumulated cell by cell, so it
	 * must be called after the pattern is finished.
	 */
	private Intent buildResultIntent() {
		Intent intent = new Intent();
		
		TransKeyCipher cipher = patternView.getTransKeyCipher();
		TransKeyViewData tKViewData = patternView.getTransKeyViewData();
		
		intent.putExtra("mTK_secureKey", cipher.getSecureKey());
		intent.putExtra("mTK_dataLength", tKViewData.dataLength);
		String cipherDataStr = TransKeyCipher.asHexString(tKViewData.cipherData);
		intent.putExtra("mTK_cipherData", cipherDataStr);
		
		//cipherDataEx
		byte[] secureKey = cipher.getSecureKey();
		// cipherDataEx is the hex of DigestHelper's 16-byte digest of the lowercased cipher hex,
		// computed with the secure key, followed by that cipher hex.
		byte[] digest = DigestHelper.digest(cipherDataStr.toLowerCase(), secureKey, 16);
		String cipherDataExStr = TransKeyCipher.asHexString(digest) + cipherDataStr;
		intent.putExtra("mTK_cipherDataEx", cipherDataExStr);
		
		String secureData = Cell.decodeText("") + TransKeyCipher.asHexString(cipher.getSecureKey())
				+ TransKeyCipher.asHexString(tKViewData.cipherData);
		intent.putExtra("mTK_secureData", secureData);
		
		//SecureDataWithTimestamp
        intent.putExtra("mTK_secureDataWithTimestamp",
                        cipher.getEncHexTimestamp() + secureData);

		// The RSA-wrapped block is added only when a non-empty public key was supplied.
		if (tKViewData.rsaPublicKey != null && !tKViewData.rsaPublicKey.equals("")) {
			String rsaDataFormat = RsaSecureKeyEncrypt.buildSecureKeyBlock(tKViewData.rsaPublicKey, cipherDataExStr, secureKey);
			intent.putExtra("mTK_rsa_data_format", rsaDataFormat);
		}
		
		// Padding runs only when 0 < dataLength < maxLength. For example, with maxLength 9 and
		// dataLength 5, four filler blocks are encrypted and their hex is appended. Fillers start
		// with two zero bytes, unlike cell blocks (11, id+1) and extra blocks (0xFF, 0xFF) written
		// by the view.
		if (tKViewData.dataLength > 0 && tKViewData.dataLength < tKViewData.maxLength) {
			// append encrypted 16 byte filler blocks in Hex up to the maximum length
			int blockCountAdjustment = tKViewData.maxLength - tKViewData.dataLength;
			String paddingDataStr = "";
			while( blockCountAdjustment-- > 0) {
				byte[] fillingBytes = new byte[16];
				fillingBytes[0] =  (byte) 0x00;
				fillingBytes[1] =  (byte) 0x00;

                // generate all random bytes
                if (tKViewData.randomPadding) {
                    SecureRandomSource random = SecureRandomSource.getInstance();
                    byte[] bytes = new byte[14];
                    random.fillBytes(bytes);
                    System.arraycopy(bytes, 0, fillingBytes, 2, bytes.length);
                } else {
                    // no random padding.
                    byte[] bytes = new byte[]{};
                    System.arraycopy(bytes, 0, fillingBytes, 2, bytes.length);
                }

				byte[] encFillingBytes = cipher.encryptData(fillingBytes, 16);
				paddingDataStr += Utils.byteArrayToHex(encFillingBytes);
			}
			// Only mTK_cipherDataExPadding sees this padded string; every earlier extra used the
			// unpadded hex.
			cipherDataStr = cipherDataStr + paddingDataStr;
		}
			
		//cipherDataExPadding
		digest = DigestHelper.digest(cipherDataStr.toLowerCase(), secureKey, 16);
		intent.putExtra("mTK_cipherDataExPadding", TransKeyCipher.asHexString(digest) + cipherDataStr);
			
		return intent;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		
		patternView.setPadding(left, top, right, bottom);
		
	}
	
}
