/*
 * A pattern-lock view that encrypts each cell as it is drawn and accumulates the ciphertext in the
 * TransKeyViewData that the manager later reads. Each added cell becomes a 16-byte block starting
 * with 11 and the cell id plus one. When random padding is on, the block may be preceded by an
 * extra block starting with 0xFF 0xFF. The cipher and view data must be set before any cell is
 * added. Lifting the finger finishes the pattern and resets the block count, so the next pattern's
 * first block replaces cipherData.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.pattern.zhanghai.PatternView;
import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;

public class TransKeyPatternView extends PatternView {
	
	private final String tag = this.getClass().getSimpleName();
	public TransKeyViewData viewData;
	public TransKeyCipher cipher;
	private int blockCount = 0;
	/**
	 * An extra block is inserted when nextInt(10) returns 0 to 4.
	 */
	private final int threshold;
	private View view;
	
	public TransKeyPatternView(Context context) {
		this(context, null);
	}
	
	public TransKeyPatternView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		threshold = 5;
		view = this;
	}
	
	@Override
	public void setInStealthMode(boolean inStealthMode) {
		super.setInStealthMode(inStealthMode);
	}
	
	public void setPatternColor(int normalColor, int correctColor, int wrongColor, int pathColor, int inProgressColor) {
		this.normalDotColor = normalColor;
        this.correctDotColor = correctColor;
        this.wrongDotColor = wrongColor;
        this.correctLineColor = correctColor;
        this.wrongLineColor = wrongColor;
        this.pathColor = pathColor;
        this.inProgressColor = inProgressColor;
	}
	
	public void setTransKeyViewData(TransKeyViewData viewData) {
		this.viewData = viewData;
	}
	
	public TransKeyViewData getTransKeyViewData() {
		return viewData;
	}
	
	public void setTalkBack(boolean talkBack) {
        this.talkBack = talkBack;
    }
	
	public void setTransKeyCipher(TransKeyCipher cipher) {
		this.cipher = cipher;
	}
	
	public TransKeyCipher getTransKeyCipher() {
		return cipher;
	}
	
	@Override
    public void addCellToPattern(Cell cell) {
		if (SecureRandomSource.getInstance().nextInt(10) < threshold) {
			appendEncryptedCell(cell, true);
		}
		appendEncryptedCell(cell, false);
		super.addCellToPattern(cell);
	}
	
	@Override
	public void handleActionUp() {
		super.handleActionUp();
		viewData.finishPattern();
		// With the count at zero, the next appendEncryptedCell assigns a fresh cipherData instead
		// of appending.
		blockCount = 0;
	}
	
	private void appendEncryptedCell(Cell cell, Boolean exCell) {
		// Extra blocks are dropped without random padding, so that mode holds only cell blocks.
		if(exCell && !viewData.randomPadding) {
			return;
		}

        int id = cell.id;
        // Negative ids are skipped except -4, which encodes as (byte)-3, that is 0xFD.
        if (id < 0 && id != -4) {
            return;
        }

        byte[] bytes = new byte[16];

		if (exCell) {
			bytes[0] = (byte)0xFF;
			bytes[1] = (byte)0xFF;
		} else {
			bytes[0] = (byte)11;
			// For example, cell id 0 stores 1 and cell id 8 stores 9.
			bytes[1] = (byte)(id + 1);
		}

        if (viewData.randomPadding) {
            SecureRandomSource random = SecureRandomSource.getInstance();
            byte[] extraBytes = new byte[14];
            random.fillBytes(extraBytes);
            System.arraycopy(extraBytes, 0, bytes, 2, extraBytes.length);
        }

		try {
			byte[] encOut = cipher.encryptData(bytes, 16);
			// Grows the buffer by one block. For example, on the third block a 48-byte array takes
			// the existing 32 bytes followed by the new 16.
			if (blockCount > 0 ) {
				byte[] fullBytes = new byte[(blockCount + 1) * 16];
				System.arraycopy(viewData.cipherData,0,fullBytes,0, viewData.cipherData.length);
				System.arraycopy(encOut,0,fullBytes, viewData.cipherData.length, encOut.length);

				viewData.cipherData = fullBytes;
			} else {
				viewData.cipherData = encOut;
			}
			
			if (!exCell) {
				// Only real cells count toward dataLength, so the manager's padding to maxLength
				// ignores extra blocks.
				viewData.dataLength++;
			}
			
			blockCount++;

		} catch(Exception e) {
			DebugLogger.debug(tag, e.getStackTrace().toString() );
		}
	}

}
