/*
 * Runs one update-then-scan session as an AsyncTask, driven by settings on the hosting
 * UiScanActivity. onPreExecute builds the updater, database manager and coded runnables on the UI
 * thread. doInBackground then takes the activity's scanLock, decides on and performs updates, runs
 * the rooting check and the scan, and finally releases the lock. The background thread reaches the
 * UI only by posting runnables. UiScanListener writes the counters declared here, and the polling
 * loops wait on scanState and on the scanner's paused flag.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.PackageChecker;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class UiScanTask extends AsyncTask<Void, Integer, String> {
	/**
	 * Created fresh in each runScanning call; UiScanListener.onComplete unpauses it.
	 */
	public SmartMedicScannerImpl scanner; 
	/** 검색결과 스트링 */
	public String resultText = "";
	/** 검색결과 리스트 */
	public ArrayList resultList;
	/** 루팅앱명 */
	public String rootAppName = "";
	/**
	 * Replaced together with resultList whenever the listener starts a group with an empty path.
	 */
	public Map resultMap;
	/** 진행상황준위 */
	public int scanState = 0;
	/**
	 * Built in onPreExecute, which AsyncTask runs before doInBackground, so it is set by the time
	 * the update steps use it.
	 */
	public SmartMedicUpdater updater;
	public boolean scanEnabled = false;
	/** 응용써비스컨텍스트 */
	public Context appContext;
	/** 탐지장소 */
	public String currentPath;
	/**DB관리 */
	public DBManager dbManager;
	/**검색위한건수 */
	public int totalCount;
	/**현재건수 */
	public int scannedCount;
	/**악성건수 */
	public int malwareCount;
	/**검색건수 */
	public int fileCount;

	/**
	 * Every step casts getActivity() to UiScanActivity, so the fragment must stay attached to that
	 * activity while the task runs.
	 */
	public final UiScanningFragment scanFragment;
    /**
     * Values of scanState. runScanning keeps polling while it equals stateRunning and returns
     * without scanning on stateCancelled.
     */
    public final int stateRunning = 0;
    public final int stateDone = 1;
    public final int stateCancelled = 2;

    /**
     * prepareUpdate sets these, finishScan acts on them, and resetFlags clears them before the
     * scan.
     */
    public boolean needsUpdate = false;
    public boolean hasResults = false;
    public boolean needsDownload = false;

    /**
     * Codes given to the runnable and click-listener factories. Several call sites pass the same
     * numbers as literals (939498 is resultDialogCode, 9002 is cleanCode), so a change here must
     * be matched there.
     */
    public final int resultDialogCode = 939498;
	public final int initCode = 93;
	public final int dismissCode = 95;
	public final int warningCode = 961;
	public final int errorCode = 962;
	public final int noResultCode = 963;
	public final int finishCode = 8041;
	public final int rootingCode = 805;
	public final int finishRootCode = 8042;
	public final int malwareCode = 9001;
	public final int cleanCode = 9002;

	public final int startCode = 803;
	public final int stopCode = 804;
	public final int refreshCode = 802;
	public final int clearCode = 800;
	public final int updateCode = 801;
	/**
	 * True from a listener's onProgress until its onComplete.
	 */
	public boolean scanActive = false;
	public ProgressDialog progressDialog;
	public ImageView iconView;
	public ImageView statusImage;
	public AlertDialog infoDialog;
	public AlertDialog warningDialog;
	public AlertDialog errorDialog;

	public boolean stopped = false;


	public Runnable rootRunnable; 
	public Runnable rootDelayRunnable; 
	public Runnable rootedRunnable; 
	public Runnable emptyRunnable; 
	public Runnable stopRunnable;
	public Runnable messageRunnable; 
	public Runnable warnRunnable;
	public Runnable finishRunnable;
	public Runnable dismissRunnable;
	public Runnable rootCheckRunnable;
	public Runnable malwareRunnable;

	public Runnable startRunnable;
	public Runnable refreshRunnable;

    public TextView progressText;

    /**
     * Handed to the updater in finishScan.
     */
    public Handler uiHandler = new UiHandler(this);

	
	/**
	 * Only stores the fragment and views; everything needing a context is built in onPreExecute.
	 */
	public UiScanTask(UiScanningFragment scanFragment, TextView progressText,
					  ImageView iconView, ImageView statusImage) {
		this.scanFragment = scanFragment;
		
		this.progressText = progressText;
		this.iconView = iconView;
		this.statusImage = statusImage;
	}

	@Override
	public String doInBackground(Void... params) {
		// The stored list is emptied first, so each run starts from an empty list.
		dbManager.deleteVList();
		// releaseLocks clears this flag again in the finally block.
		CommonUtil.isRunFromUiScanActivity = true;
		try {
			prepareUpdate();
			
			// Update failures are printed and ignored so that the scan still runs.
			try {
				finishScan();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The flags are cleared only after finishScan has used them.
			resetFlags();
			runScanning();
		} finally {
			// Runs even when the steps above throw, releasing the scanLock taken in prepareUpdate.
			releaseLocks();
		}
		return null;
	}

    @Override
	public void onPreExecute() {
		super.onPreExecute();

		appContext = scanFragment.getActivity().getApplicationContext();		

		updater = new SmartMedicUpdaterImpl(appContext);
		
		// setUpdateUrl is called only for a non-null, non-empty updateUrl.
		if(((UiScanActivity)scanFragment.getActivity()).updateUrl != null && ((UiScanActivity)scanFragment.getActivity()).updateUrl.equals("") == false) {
			updater.setUpdateUrl(((UiScanActivity)scanFragment.getActivity()).updateUrl);
		}
		
		//DB관리 객체 생성
    	dbManager = DBManager.getInstance(appContext, StringDecoder.decode((Object) ""), null, 2);

		progressText.setText(CheckRemoteOption.decode(""));
		scanState = stateRunning;
		

		// Each runnable pairs a code with a message and is built here on the UI thread; the
		// background thread only posts them.
		startRunnable = createRunnable(800, "");
		finishRunnable = createRunnable(801, "");
		refreshRunnable = createRunnable(802, "");

		dismissRunnable = createRunnable(95, "");
		warnRunnable = createRunnable(961, "");
		stopRunnable = createRunnable(804, "");
		rootCheckRunnable = createRunnable(805, "");
		rootDelayRunnable = createRunnable(9001, "");
		malwareRunnable = createRunnable(9002, "");

		// Both use resultDialogCode, each with a message taken from a string resource.
		rootRunnable = createRunnable(939498, appContext.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""), CheckRemoteOption.decode(""))));
		rootedRunnable = createRunnable(939498, appContext.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""), CheckRemoteOption.decode(""))));
		
		emptyRunnable = createRunnable(963, scanFragment.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""), CheckRemoteOption.decode(""))));
		
		((UiScanActivity)scanFragment.getActivity()).actionButton.setOnClickListener(new ScanClickListener(this));
	}
		
	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);	
		// values[0] is the percentage from UiScanListener.onResult, e.g. 37, shown with a decoded
		// suffix.
		progressText.setText(values[0] + CheckRemoteOption.decode(""));
	}

    /**
     * Takes UiScanActivity.scanLock, which stays held until releaseLocks. It points the updater at
     * savePath, or at installPath when savePath is null.
     */
    private void prepareUpdate() {
		hasResults = false;
		needsUpdate = false;
		needsDownload = false;
		
		UiScanActivity.scanLock.lock();
		
		if(((UiScanActivity)scanFragment.getActivity()).savePath != null)
			updater.setSavePath(((UiScanActivity)scanFragment.getActivity()).savePath);
		else
			updater.setInstallPath(((UiScanActivity)scanFragment.getActivity()).installPath);
		// Checks run only when engine or signature updating is enabled. Any exception is printed,
		// and flags set up to that point stay set.
		if (((UiScanActivity)scanFragment.getActivity()).updateEngine || ((UiScanActivity)scanFragment.getActivity()).updateSignature) {
			try {
				boolean isLatest = updater.isAppUpToDate();
				if (!updater.isLocalValid()) {
					Global.ToastMessage(appContext, 14);
				}
				
				try {
					updater.setInstallPath(appContext.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""),CheckRemoteOption.decode(""))));
				} catch (Exception ex) {
				}
				
				// Flags are set only when isAppUpToDate returned true. An engine update needs no
				// update already running, and a signature download needs an invalid signature.
				// Either one sets hasResults and clears the stored list.
				if (isLatest) {
					if(((UiScanActivity)scanFragment.getActivity()).updateEngine) {
						if(updater.isUpdateRunning() == false) {	// 업데이트가 진행되지 않은 경우만 업데이트 처리
							needsUpdate = true;
						}
					}
					if(((UiScanActivity)scanFragment.getActivity()).updateSignature) {
						if(updater.isSignatureValid() == false)	needsDownload = true;
					}

					if(needsUpdate || needsDownload) {
						hasResults = true;
						dbManager.deleteVList();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Posts startRunnable, then finishRunnable about a second later.
		if (((UiScanActivity)scanFragment.getActivity()).showUpdateProgress) {
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(startRunnable);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(finishRunnable);
		}
	}

	/**
	 * Returns only after the scan ends, or after an early exit has posted its result runnable.
	 */
	private void runScanning() {
		scanner = new SmartMedicScannerImpl(appContext);

		Set<String> rmResult;
		// CheckRmControl is called only with scanOnStart on. A non-empty set goes into resultText,
		// is reported through rootCheckRunnable (code 805), and no scan runs.
		if(((UiScanActivity)scanFragment.getActivity()).scanOnStart && (rmResult = ManagerController.CheckRmControl(appContext)).size() > 0 ) {
			VLog.log(scanFragment.logTag, StringDecoder.decode((Object) "") + rmResult.toString());
			
			resultText = rmResult.toString();
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(rootCheckRunnable);
			return;
		}

		scanner.setListener(new UiScanListener(this));
		scanner.setThreshold(((UiScanActivity)scanFragment.getActivity()).scanThreshold);
		
		VLog.log(scanFragment.logTag, CheckRemoteOption.decode(""));
		
		// If verification fails, the else branch posts emptyRunnable (code 963) and returns
		// without scanning.
		if (SmartMedic.verifyWithRetry(appContext, true)) {
			scanState = stateRunning;
			// The rooting check runs only when enabled and when block, warn or notify is set.
			// Otherwise scanState becomes stateDone, so the wait loop below falls through at once.
			if (((UiScanActivity)scanFragment.getActivity()).rootCheckEnabled) {
				if (((UiScanActivity)scanFragment.getActivity()).blockOnRooting || ((UiScanActivity)scanFragment.getActivity()).warnOnRooting || ((UiScanActivity)scanFragment.getActivity()).notifyOnRooting) {
					
					if(((UiScanActivity)scanFragment.getActivity()).showRootCheckToast){
						Global.ToastMessage(appContext, 15);
					}
					
					String[] rootingSet = new String[2];
					// These static fields are set before queryEngineWithRetry is called.
					SmartMedicJni.checkSUFile = ((UiScanActivity)scanFragment.getActivity()).checkSuFileFlags;
					SmartMedicJni.rooting_DelayExit = ((UiScanActivity)scanFragment.getActivity()).rootingDelayExit;
					
					if (((UiScanActivity)scanFragment.getActivity()).rootingDelayExit > 0) 
						((UiScanActivity)scanFragment.getActivity()).runOnUiThread(rootDelayRunnable);
					
					// The returned code must parse as an integer, since each check below calls
					// Integer.parseInt. rootingSet[0] is also read below.
					String tmpResultCode = scanner.queryEngineWithRetry(((UiScanActivity)scanFragment.getActivity()).scanPath,rootingSet);
					
					
					// A result below 1 can be replaced when checkSuPackage is on and bit 2 of
					// checkSuFileFlags is set. For example, flags 3 gives 3 & 2 = 2 and passes,
					// while 1 gives 0 and skips. The replacement then also needs suPackageName to
					// pass PackageChecker.
					if(Integer.parseInt(tmpResultCode) < 1 && ((UiScanActivity)scanFragment.getActivity()).checkSuPackage && (((UiScanActivity)scanFragment.getActivity()).checkSuFileFlags & 2) == 2) {
						if(PackageChecker.isValidPackage(((UiScanActivity)scanFragment.getActivity()).suPackageName))
							tmpResultCode = StringDecoder.decode((Object) "");
					}

					// A zero result with a delay exit configured posts malwareRunnable (code
					// 9002).
					if(Integer.parseInt(tmpResultCode) == 0 && ((UiScanActivity)scanFragment.getActivity()).rootingDelayExit > 0) {
						((UiScanActivity)scanFragment.getActivity()).runOnUiThread(malwareRunnable);}
					
					if(Global.checkRootProcess == false)  {
						
						if(CheckRemoteOption.decode("").equals(tmpResultCode))	 
							tmpResultCode = StringDecoder.decode((Object) "");													
					}
					
					// A non-empty name from the engine becomes rootAppName.
					if((rootingSet[0].isEmpty() || rootingSet[0].equals("")) == false) {
						rootAppName = rootingSet[0];
						if(Global.debug) Log.d(scanFragment.logTag, CheckRemoteOption.decode("") + rootAppName);
					}
					
					// For this code, the name is looked up through findRootingAppName; a null
					// result replaces the code.
					if(StringDecoder.decode((Object) "").equals(tmpResultCode)) {
						// 루팅앱이름 찾을수 없다면
						 
						rootAppName = CommonUtil.findRootingAppName(appContext, rootAppName);
						
						if(null == rootAppName) {
							tmpResultCode = CheckRemoteOption.decode("");
						}
					}
					resultText = tmpResultCode + StringDecoder.decode((Object) "") + rootAppName;
					// Code 3 posts rootRunnable and stops. Code 4 posts a dialog, with or without
					// the app name, and stops. Other positive codes stop with rootedRunnable when
					// blocking, or else post a warning or notice and leave scanState at
					// stateRunning. Zero or negative codes set stateDone.
					if(Integer.parseInt(tmpResultCode) > 0) {
						if(Integer.parseInt(tmpResultCode) == 3) {
							((UiScanActivity)scanFragment.getActivity()).runOnUiThread(rootRunnable);
							return;
						} else if(Integer.parseInt(tmpResultCode) == 4) {
							if(((UiScanActivity)scanFragment.getActivity()).showRootingAppName) {
								messageRunnable = createRunnable(resultDialogCode, rootAppName 
										+ CheckRemoteOption.decode("") 
										+ appContext.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""), CheckRemoteOption.decode(""))));
							} else {
								messageRunnable = createRunnable(resultDialogCode, appContext.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""), CheckRemoteOption.decode(""))));
							}
							
							((UiScanActivity)scanFragment.getActivity()).runOnUiThread(messageRunnable);
							return;
						}
						
						if(((UiScanActivity)scanFragment.getActivity()).blockOnRooting) {										
							((UiScanActivity)scanFragment.getActivity()).runOnUiThread(rootedRunnable);												
							return;
						}
						
						if(((UiScanActivity)scanFragment.getActivity()).warnOnRooting) {
							((UiScanActivity)scanFragment.getActivity()).runOnUiThread(warnRunnable);									
						} else if (((UiScanActivity)scanFragment.getActivity()).notifyOnRooting) {
							((UiScanActivity)scanFragment.getActivity()).runOnUiThread(dismissRunnable);
						}
					} else {
						scanState = stateDone;
					}
				} else {
					scanState = stateDone;
				}
			} else {
				scanState = stateDone;
			}
				
			// Polls once a second. After a warning or notice, scanState stays stateRunning until
			// another thread changes it.
			while (scanState == stateRunning) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			VLog.log(scanFragment.logTag,StringDecoder.decode((Object) ""));

			if (scanState == stateCancelled) {
				return;
			}
			
			// Scanning starts only with scanOnStart on and the task not cancelled. It uses
			// resume() without mirror, or startScan with the activity's pendingTask.
			if(((UiScanActivity)scanFragment.getActivity()).scanOnStart) {
				VLog.log(scanFragment.logTag,CheckRemoteOption.decode("") + this.isCancelled());
				if (this.isCancelled()) return;
					
				if(!((UiScanActivity)scanFragment.getActivity()).useMirror) {
					scanner.resume();
				} else {
					scanner.setPendingTask(((UiScanActivity)scanFragment.getActivity()).pendingTask);
					scanner.startScan();
				}
			}
			
			
		} else {
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(emptyRunnable);
			return;
		}
		
		// 스캐닝이 끝났는가 판단
		while (scanner.isPaused()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Performs the updates prepareUpdate chose, posting runnables around each. When no update was
	 * triggered, it shows a toast of the last update result.
	 */
	private void finishScan() {
		VLog.log(scanFragment.logTag, StringDecoder.decode((Object) ""));
		
		if (((UiScanActivity)scanFragment.getActivity()).showUpdateResult && hasResults)
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(refreshRunnable);

		// The updater gets uiHandler before any download below starts.
		updater.setHandler(uiHandler);


		if(((UiScanActivity)scanFragment.getActivity()).useMirror) {
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(refreshRunnable);
			updater.isMirrorEnabled();
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(finishRunnable);
		}
		
		// finishRunnable is still posted after a NetworkNotAvailableException is printed.
		if(needsUpdate) {
			try {
				updater.downloadUpdate();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(finishRunnable);
		}
		if(needsDownload) {
			try {
				updater.isNetworkUpdateNeeded();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(finishRunnable);
		}
		
		if (((UiScanActivity)scanFragment.getActivity()).showUpdateResult && hasResults)
			((UiScanActivity)scanFragment.getActivity()).runOnUiThread(finishRunnable);
		
		try {

			// Toasts appear only when no update ran, showUpdateResult is on, the matching update
			// type is enabled and the last result differs from a decoded value.
			if (!hasResults && ((UiScanActivity)scanFragment.getActivity()).showUpdateResult && ((UiScanActivity)scanFragment.getActivity()).updateEngine) {
				// 업데이트 상태 표시
				if(!Util.getLastUpdateResult().equals(CheckRemoteOption.decode("")))
					Global.ToastMessage(appContext, 13);
			}

			if (!hasResults && ((UiScanActivity)scanFragment.getActivity()).showUpdateResult && ((UiScanActivity)scanFragment.getActivity()).updateSignature) {
				// 업데이트 상태 표시
				if(!Util.getLastUpdateResult().equals(StringDecoder.decode((Object) "")))
					Global.ToastMessage(appContext, 9);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		VLog.log(scanFragment.logTag, CheckRemoteOption.decode(""));
	}

	/**
	 * Must pair with the lock() call in prepareUpdate.
	 */
	private void releaseLocks() {
		UiScanActivity.scanLock.unlock();
		CommonUtil.isRunFromUiScanActivity = false;
	}


	/**
	 * The private factories bind runnables to this task; the static wrappers let UiScanListener
	 * request them.
	 */
	private Runnable createRunnable(final int runnableCode, final int resultNumber, final int[] resultCodes) {
		return new ActionRunnable(this, runnableCode, resultNumber, resultCodes);
	}

	private Runnable createRunnable(final int runnableCode, final String message) {
		return new MessageRunnable(this, runnableCode, message);
	}

	public static Runnable createRunnable(UiScanTask task, int runnableCode, int resultNumber, int[] resultCodes) {
		return task.createRunnable(runnableCode, resultNumber, resultCodes);
	}

	public static Runnable createRunnable(UiScanTask task, int runnableCode, String message) {
		return task.createRunnable(runnableCode, message);
	}

	/**
	 * publishProgress is protected in AsyncTask, so this wrapper lets UiScanListener publish;
	 * onProgressUpdate then gets the values on the UI thread.
	 */
	public static void postProgress(UiScanTask task, Integer[] values) {
		task.publishProgress(values);
	}

	/**
	 * The title is a resource name resolved through getStringResId. Each button is added only when
	 * its listener is non-null, and setCancelable(false) stops the back key from dismissing the
	 * dialog.
	 */
	private AlertDialog buildDialog(Activity activity, String title, String message,
									DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {	

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(appContext.getString(UiScanActivity.getStringResId(appContext, StringDecoder.decode((Object) ""), title))).setMessage(message).setCancelable(false);

		if (positiveListener != null) {
			builder.setPositiveButton(scanFragment.getString(UiScanActivity.getStringResId(appContext, CheckRemoteOption.decode(""), StringDecoder.decode((Object) ""))), positiveListener);
		}

		if( negativeListener != null) {
			builder.setNegativeButton(scanFragment.getString(UiScanActivity.getStringResId(appContext, CheckRemoteOption.decode(""), StringDecoder.decode((Object) ""))), negativeListener);
		}

		return builder.create();
	}

	public static AlertDialog buildDialog(UiScanTask task, Activity activity, String title, String message,
										  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		return task.buildDialog(activity, title, message, positiveListener, negativeListener);
	}

	/**
	 * Binds a dialog button to a result code through DialogClickListener.
	 */
	private DialogInterface.OnClickListener createClickListener(final int resultCode) {
		return new DialogClickListener(this, resultCode);
	}

	public static DialogInterface.OnClickListener createClickListener(UiScanTask task, int resultCode) {
		return task.createClickListener(resultCode);
	}

	/**
	 * Clears the three update flags; finishScan reads them, so this must run after it.
	 */
	private void resetFlags() {
		hasResults = false;
		needsUpdate = false;
		needsDownload = false;

	}
}
