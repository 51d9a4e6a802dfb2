/*
 * Reports a command's result string, and a detailed status with a count, profile id and extras.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.widget;

import android.os.Bundle;

public interface ResultListener {

	public boolean onStatus(int cmd, String result, int type);

	public boolean onStatusDetail(boolean status, int count, int profileId, Bundle extra);
}
