/*
 * Receives the scanner's callbacks and writes scan progress into the shared fields of the owning
 * UiScanTask. Its background thread and UI runnables read those fields. onProgress starts a group
 * and resets the counters. onResult counts each item, publishes a percentage and records flagged
 * items in the database. onComplete clears scanActive and posts a result for the group with an
 * empty path. It then calls setPaused(false), which runScanning's final loop polls through
 * isPaused().
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.XorStrings;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.util.PackageChecker;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;

public final class UiScanListener implements OnScanListener {
	/**
	 * Path of the group announced by the last onProgress; onComplete reads it, so a group must be
	 * started before it completes.
	 */
	public String groupPath;
	public final UiScanTask owner;

	public UiScanListener(UiScanTask task) {
		owner = task;
	}

	@Override
	public void onProgress(String path, int targetCount) {
		VLog.log(owner.scanFragment.logTag, XorStrings.decode("") + path + CheckRemoteOption.decode("") + targetCount + XorStrings.decode(""));
		owner.scanActive = true;
		 
		groupPath = path;
		owner.totalCount = targetCount;
		owner.scannedCount = 0;
		owner.fileCount = 0;
		owner.malwareCount = 0;
		owner.currentPath = null;
		
		// Only a group with an empty path replaces the task's result list and map; other groups
		// keep the existing ones.
		if (path.equals("")) {
			owner.resultList = new ArrayList<>();
			owner.resultMap = new HashMap<>();
		}
	}

	@Override
	public void onResult(String path, String message) {
		owner.currentPath = path;
		// The count is pre-incremented, then integer-divided: with 200 targets the 3rd result
		// publishes 300 / 200 = 1.
		UiScanTask.postProgress(owner, new Integer[]{Integer.valueOf(++owner.scannedCount * 100 / owner.totalCount)});

		// Every tenth result posts a code-803 runnable carrying the current path.
		if(owner.scannedCount % 10 == 0) {
			((UiScanActivity)owner.scanFragment.getActivity()).runOnUiThread(UiScanTask.createRunnable(owner, 803, path));
		}

		// Items PackageChecker accepts still count toward progress above, but are not logged or
		// recorded.
		if(PackageChecker.isValidPackage(owner.appContext.getPackageManager(), path)) {
			return;
		}

		if (path == null || message == null) {
			return;
		}

		VLog.log(owner.scanFragment.logTag, CheckRemoteOption.decode("") + path + XorStrings.decode("") + message + CheckRemoteOption.decode(""));

		// An empty message adds nothing. A non-empty one is counted, and is stored only when
		// checkVList reports the path absent, so a path is never inserted twice.
		if(message.length() > 0) {
			++owner.fileCount;

			if(message.contains(XorStrings.decode(""))) { owner.malwareCount++; }

			if(!owner.dbManager.checkVList(path))
				owner.dbManager.insertVList("", path, message, CheckRemoteOption.decode(""));
		}
	}

	@Override
	public void onScore(String data, float progress) {
	}

	@Override
	public void onComplete(String threshold) {
		
		owner.scanActive = false;

		// A cancelled task returns here, before the scanner is unpaused.
		if (owner.isCancelled()) return;

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		if (groupPath.equals("")) {
			Runnable resultRunnable;

			// Code 9002 when the list chosen by showVList has entries, otherwise 9003 with counts
			// {scannedCount, 0, 0}.
			if((((UiScanActivity)owner.scanFragment.getActivity()).showVList ? owner.dbManager.getVList() : owner.dbManager.getMalwareList()).size() > 0) {
				resultRunnable = UiScanTask.createRunnable(owner, 9002, 0, null);
			} else {
				// 악성코드가 없는 경우
				int[] counts = new int[3];
				counts[0] = owner.scannedCount;
				counts[1] = 0;
				counts[2] = 0;

				resultRunnable = UiScanTask.createRunnable(owner, 9003, 0, counts);
			}

			((UiScanActivity)owner.scanFragment.getActivity()).runOnUiThread(resultRunnable);
		}

		owner.scanner.setPaused(false);
	}

	@Override
	public void onStatusChanged(boolean state) {
	}
}
