/*
 * Lets the user choose a FIDO UAF authenticator for a registration ("Reg") or authentication
 * ("Auth") request, then reports the choice to the caller through a ResultReceiver taken from the
 * launching intent. onCreate reads the request type and receiver, and prepareAuthenticators loads
 * the candidate authenticator sets from UAFProcessor. With exactly one set, every authenticator in
 * it is requested through ASMRequester and no picker is shown; with more, initViews builds rows of
 * toggle buttons, one per group produced by the registry from DataManager. onClick keeps one
 * toggle checked and stores the chosen AuthenticatorInfo on it as a keyed tag, which
 * sendSelectedResult collects into an AAID list sent with RESULT_OK. Most error paths end in
 * finishWithError, which resets ASMManager and UAFProcessor, sends RESULT_CANCELED with a short
 * error code and finishes.
 */
package com.priretec.fido.client.asm.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.auth.crypto.SECP256K1;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.metadata.StatusReport;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.MatchCriteria;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.dalleria.common.error.OPResultCode;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.OPBaseActivity;
import com.dalleria.wellavik.onepass.sdk.OPClientListActivity;
import com.dalleria.wellavik.onepass.sdk.OPStringDecoder;
import com.dalleria.wellavik.onepass.sdk.common.OPAlertDialogBuilder;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorGroup;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorRegistry;
import com.dalleria.wellavik.onepass.sdk.structs.StructStringDecoder;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the two layout buttons and every generated group toggle share
 * the single onClick handler, which tells them apart by view id or by view class.
 */
public class AsmListActivity extends OPBaseActivity implements View.OnClickListener {

	private static final String CLASS_NAME = "AsmListActivity";

	/**
	 * Request kind read from the launch extras; code compares it against "Reg" and "Auth", and it
	 * is echoed back under "UAFIntentType" in error bundles.
	 */
	private String uafType;
	public static final String uiUAFType = "";
	public static final String uiUAFAppID = "";

	public static final String ERRORMSG = "ERRORMSG";
	public static final String ERRORCODE = "ERRORCODE";
	public static final String DATA = "DATA";
	/**
	 * Bundle key under which sendSelectedResult repeats Activity.RESULT_OK inside the success
	 * bundle.
	 */
	public static final String RESULT = "RESULT";

	static ExpandableListView expListView;
	static final String HeaderPrefix = "Choice ";
	/**
	 * Static, so it is shared by every instance of this activity; prepareAuthenticators resets it
	 * to 0 and then sets it to the number of authenticator sets.
	 */
	static int uiheaders;

	/**
	 * Outer array holds the candidate sets from UAFProcessor and each inner array holds that set's
	 * authenticators; inner entries may be null, and buildButtonLayout tolerates them by only
	 * logging.
	 */
	private AuthenticatorInfo[][] arrAuthenticatorInfo;
	/**
	 * Records every authenticator handed on, in the order added; prepareAuthenticators sizes it to
	 * the total number of inner entries, so adding more than that throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private AuthenticatorInfo[] arrSendAAID;
	/**
	 * Next free slot in arrSendAAID, advanced only by addSendAaid and never reset during the
	 * activity's life.
	 */
	private int indexSendAAID = 0;

	/**
	 * One toggle per displayed group, in layout order; it stays null until buildButtonLayout runs,
	 * which uncheckOthers checks for.
	 */
	ArrayList<ToggleButton> listTypeButton;
	/**
	 * Set in onPause and cleared in onResume; initViews returns early while it is true, so a
	 * configuration change received while paused does not rebuild the layout.
	 */
	private boolean isPaused = false;

	/**
	 * Channel back to the caller; each result path sends through it once and then calls finish,
	 * and onDestroy drops the reference.
	 */
	private ResultReceiver mResultReceiver = null;

	@Override
	protected void onResume() {
		super.onResume();
		
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		// No toggle can have id -1 (generated ids start at 1000), so every toggle is unchecked and
		// loses its chosen authenticator on each resume; on the first resume the list is still
		// null and the call just returns.
		uncheckOthers(-1);
		isPaused = false;
		
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));

		isPaused = true;

		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		// getExtras returns null when the intent carries no extras, so the launcher must always
		// supply them or the next line throws NullPointerException.
		Bundle bd = getIntent().getExtras();
		uafType = bd.getString(uiUAFType);
		// Must be read before prepareAuthenticators, because that method's failure paths call
		// finishWithError, which sends through this receiver.
		mResultReceiver = getIntent().getParcelableExtra(OPClientListActivity.decodeString(""));
		// Returns the number of authenticator sets, or -1 after the activity has already been
		// finished with an error; in the -1 case arrAuthenticatorInfo stays null, so initViews
		// returns at its null check.
		int headers = prepareAuthenticators();
		
		// A single set leaves nothing to choose: for input [[A, B]], processAuthenticators
		// requests A and then B and the activity returns without building any views.
		if (headers == 1) {
			String[] aaids = new String[1];
			aaids[0] = new String(UAFContext.decodeString(""));
			try {
				processAuthenticators(arrAuthenticatorInfo[0]);
			} catch (UAFException e) {
				OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + e.getMessage());
				// The exception code is narrowed to short because the result bundle carries the
				// error code as a short.
				finishWithError((short) e.getExceptionCode());
			}
			
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}

		// Two or more sets reach here, so the user picks one through the button layout.
		initViews();
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}
	
	@Override
	public void onTimeout() {
		super.onTimeout();
		
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		
		// Code 3 is the same code the cancel paths in onClick send, so the caller receives
		// identical results for a timeout and a user cancel.
		finishWithError((short) 3);
		
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		
	}

	private void initViews() {
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));

		if (isPaused) {
			OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + isPaused);
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}

		if (arrAuthenticatorInfo == null) {
			OnePassLogger.w(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}

		// Orientation selects one of two layout resources here and also the number of buttons per
		// row inside buildButtonLayout.
		int orient = getResources().getConfiguration().orientation;
		if (orient == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		}
		else {
			setContentView(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		}
		// buildButtonLayout must run after setContentView because it looks up the container layout
		// by id in the view just set.
		setTheme(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		buildButtonLayout(arrAuthenticatorInfo, orient);
		Button firstButton = (Button) findViewById(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		Button secondButton = (Button) findViewById(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		// Either button may be absent from the chosen layout, so each is null-checked before it
		// gets the shared listener; onClick recognises them by comparing ids against two resource
		// lookups.
		if (firstButton != null) {
			OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + firstButton.getId());
			firstButton.setOnClickListener(this);
		}
		if (secondButton != null) {
			OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + secondButton.getId());
			secondButton.setOnClickListener(this);
		}

		TextView firstTextView = (TextView) findViewById(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		if(firstTextView !=null){
			RaonUtil.setGlobalFont(this, firstTextView, true);
			
			// Only registration keeps the layout's own text; any other request type replaces it
			// with a looked-up string resource.
			if(!uafType.equals("Reg")){
				firstTextView.setText(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
			}
		}			
		
		TextView secondTextView = (TextView) findViewById(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
		if (secondTextView != null) {
			RaonUtil.setGlobalFont(this, secondTextView, false);
		}
        
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));

		// Releases the toggle list and the receiver so the destroyed activity no longer holds
		// views or the caller's channel.
		if (listTypeButton != null) {
			listTypeButton = null;
		}

		mResultReceiver = null;

		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	/**
	 * Sends one request per authenticator in the given set, recording each in arrSendAAID first;
	 * the callback value cb comes from the launch extras and is passed unchanged to every
	 * ASMRequester call.
	 */
	private void processAuthenticators(AuthenticatorInfo[] arrAuthenticatorInfo) throws UAFException {
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		String cb = bd.getString("");

		/****************************
		 * 타임로그
		 *****************************/
		RaonUtil.checkTimeEnd(UAFContext.decodeString(""));

		RaonUtil.checkTimeStart(OPClientListActivity.decodeString(""));
		for (AuthenticatorInfo a : arrAuthenticatorInfo) {
			if (arrAuthenticatorInfo == null) {
				finishWithError((short) 3);
				OnePassLogger.w(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
				OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
				return;
			}

			// The type is tested per element, so an unknown type throws INVALID_UAFTYPE on the
			// first element before any request is sent; an empty set skips the loop and never
			// throws.
			if (uafType.equals("Reg")) {
				addSendAaid(a);
				ASMRequester.requestRegister(this, cb, a);
			}
			else if (uafType.equals("Auth")) {
				addSendAaid(a);
				ASMRequester.requestAuthenticate(this, cb, a);
			}
			else {
				OnePassLogger.e(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
				OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
				throw new UAFException(ErrorCode.INVALID_UAFTYPE);
			}

		}
		
		// Empty hook called after every processing path that completes without error.
		onProcessingDone();

		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	private void processByAaid(String aaid) throws UAFException {
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		String cb = bd.getString("");

		/****************************
		 * 타임로그
		 *****************************/
		RaonUtil.checkTimeEnd(OPClientListActivity.decodeString(""));

		RaonUtil.checkTimeStart(UAFContext.decodeString(""));

		if ((aaid == null) || aaid.isEmpty()) {
			OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			finishWithError((short) 3);
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}
		for (AuthenticatorInfo[] arrAuthenticatorinfo : arrAuthenticatorInfo) {
			for (AuthenticatorInfo a : arrAuthenticatorinfo) {
				if(a == null){
					continue;
				}
				if (a.getAaid().equalsIgnoreCase(aaid)) {
					if (uafType.equals("Reg")) {
						addSendAaid(a);
						ASMRequester.requestRegister(this, cb, a);
					}
					else if (uafType.equals("Auth")) {
						addSendAaid(a);
						ASMRequester.requestAuthenticate(this, cb, a);
					}
					else {
						OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
						OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
						throw new UAFException(ErrorCode.INVALID_UAFTYPE);
					}
				}
			}
		}
		onProcessingDone();
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	/**
	 * Collects the authenticators chosen on checked toggles; the AuthenticatorInfo is read from
	 * the toggle's keyed tag, which onClick sets only once a concrete authenticator is known.
	 */
	private void sendSelectedResult() throws UAFException {
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		bd.getString("");

		/****************************
		 * 타임로그
		 *****************************/
		RaonUtil.checkTimeEnd(OPClientListActivity.decodeString(""));

		RaonUtil.checkTimeStart(UAFContext.decodeString(""));
		ArrayList<String> listRet = new ArrayList<String>();

		int checkCount = 0;
		// uncheckOthers keeps at most one toggle checked, so this loop normally contributes one
		// AAID.
		for (int i = 0; i < listTypeButton.size(); i++) {
			ToggleButton button = listTypeButton.get(i);

			if (!button.isChecked()) {
				continue;
			}

			AuthenticatorInfo authInfo = (AuthenticatorInfo) button.getTag(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
			// A toggle can be checked without a chosen authenticator, for instance while its
			// multi-member dialog is still open; confirming at that moment ends the activity with
			// ERROR_NO_AAIDINFO.
			if (authInfo == null) {
				OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
				finishWithError(OPResultCode.ERROR_NO_AAIDINFO);
				OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
				return;
			}

			checkCount++;
			OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + authInfo.getAaid());
			// Both known types record the authenticator and add its AAID in the same way; only an
			// unknown type differs, by throwing INVALID_UAFTYPE.
			if (uafType.equals("Reg")) {
				addSendAaid(authInfo);
				listRet.add(authInfo.getAaid());
			}
			else if (uafType.equals("Auth")) {
				addSendAaid(authInfo);
				listRet.add(authInfo.getAaid());
			}
			else {
				OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
				OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
				throw new UAFException(ErrorCode.INVALID_UAFTYPE);
			}
		}
		onProcessingDone();

		// With a selection the result goes out as RESULT_OK with the AAID list; with none, a toast
		// is shown and the activity stays open so the user can still choose.
		if (checkCount > 0) {
			Bundle sendBundle = new Bundle();
			sendBundle.putInt(RESULT, Activity.RESULT_OK);
			sendBundle.putStringArrayList(OPClientListActivity.decodeString(""), listRet);

			mResultReceiver.send(Activity.RESULT_OK, sendBundle);

			finish();
		}
		else {
			Toast.makeText(this, RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this), Toast.LENGTH_SHORT).show();
			OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + checkCount);
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}

		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	/**
	 * Clears the shared state of both ASMManager and UAFProcessor first, then sends the
	 * cancellation result and finishes the activity.
	 */
	private void finishWithError(short erCode) {
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString("") + erCode);

		ASMManager.reset();
		
		UAFProcessor.reset();
		
		sendErrorResult(erCode);
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	private void sendErrorResult(short erCode) {
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString("") + erCode);

		// The caller receives the request type under "UAFIntentType" and the code under
		// "errorCode", with RESULT_CANCELED as the result code.
		Bundle bundle = new Bundle();
		bundle.putString("UAFIntentType", uafType);
		bundle.putShort("errorCode", erCode);

		mResultReceiver.send(Activity.RESULT_CANCELED, bundle);

		finish();
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	private void sendResultBundle(Bundle sendBundle) {
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString("") + sendBundle);

		mResultReceiver.send(Activity.RESULT_CANCELED, sendBundle);

		finish();
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	private void onProcessingDone() {
	}

	/**
	 * Uses the sets from UAFProcessor when present: for [[A, B], [C]] uiheaders becomes 2, nCount
	 * becomes 3 and arrSendAAID gets three slots, and 2 is returned.
	 */
	private int prepareAuthenticators() {
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));

		uiheaders = 0;

		if ((UAFProcessor.getAuthenticatorInfos() != null) && (UAFProcessor.getAuthenticatorInfos().length != 0)) {
			arrAuthenticatorInfo = UAFProcessor.getAuthenticatorInfos();
			uiheaders = arrAuthenticatorInfo.length;
			int nCount = 0;
			for (AuthenticatorInfo arrAuthenticatorinfo[] : arrAuthenticatorInfo) {
				// Null inner entries are counted too, so arrSendAAID capacity equals the total
				// array length, not the number of real authenticators.
				for (AuthenticatorInfo authenticatorinfo : arrAuthenticatorinfo) {
					nCount++;
				}
			}
			arrSendAAID = new AuthenticatorInfo[nCount];
			OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString("") + uiheaders);

			OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
			return uiheaders;
		}

		// With no sets available, a registration whose policy has a non-empty excluded-criteria
		// list ends with code 8; every other case ends with NO_SUITABLE_AUTHENTICATOR, and both
		// return -1.
		if (uafType.equals("Reg")) {
			RegistrationRequest registrationRequest = UAFProcessor.getRegistrationRequest();
			if (registrationRequest != null) {
				Policy policy = registrationRequest.getPolicy();
				if (policy != null) {
					ArrayList<MatchCriteria> exArray = policy.getExcludedCriteria();
					if (exArray != null) {
						if (exArray.size() > 0) {
							OnePassLogger.e(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
							finishWithError((short) 8);
							OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
							return -1;
						}
					}
				}
			}
		}
		finishWithError(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		return -1;
	}

	/**
	 * Groups the authenticators through the registry from DataManager and lays out one toggle per
	 * group in rows, at most 8 per row in landscape and 4 otherwise.
	 */
	public void buildButtonLayout(AuthenticatorInfo[][] arrAuthenticatorInfo, int orientCode) {
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));

		OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString("") + orientCode);
		int exposureCount;
		if (orientCode == Configuration.ORIENTATION_LANDSCAPE)
			exposureCount = 8;
		else
			exposureCount = 4;

		// A new list replaces the old one, so after a rebuild only the freshly inflated toggles
		// are tracked and earlier selections are gone.
		listTypeButton = new ArrayList<ToggleButton>();
		
		
		LinearLayout overallLayout = (LinearLayout) findViewById(RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this));
		LayoutInflater inflater = (LayoutInflater) getSystemService(UAFContext.decodeString(""));
		// Generated toggle ids start at 1000 and increase by one per added button; uncheckOthers
		// relies on these ids to identify the clicked toggle.
		int toggleButtonId = 1000;
		AuthenticatorRegistry fidoPolicy = DataManager.getFidoPolicy();
		if(fidoPolicy==null){
			OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			// A missing registry ends the activity with code 6082 before any button is created.
			finishWithError((short) 6082);
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}
		OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		// flush runs before routing so groups left over from an earlier build are not counted
		// again; null entries are routed as well, after being logged.
		fidoPolicy.flush();
		for (AuthenticatorInfo arrAuthenticatorInfo1[] : arrAuthenticatorInfo) {
			for (AuthenticatorInfo o : arrAuthenticatorInfo1) {
				if(o== null){
					OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
				}
				fidoPolicy.routeInfo(o);
			}
		}
		OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		int totlen = fidoPolicy.countGroups();
		if(totlen <= 0 ){
			OnePassLogger.e(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			finishWithError(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}
		// Row math for 10 groups in portrait (limit 4): rowCount 2 with remainder 2 gives 3 rows,
		// and widthCount is 10 / 3 = 3 rounded up to 4; for 3 groups rowCount is 0, giving one row
		// of 3.
		int rowCount = totlen / exposureCount;
		int row = 0;
		int widthCount;
        if (rowCount > 0) {
            if (totlen % exposureCount != 0) {
                row = 1;
            }

            row += rowCount;
            widthCount = totlen / row;
            if (totlen % row != 0) {
                widthCount += 1;
            }
        } else {
            row = 1;
            widthCount = totlen;
        }
        int currentButtonIndex = 0;
		// Rewinds the registry so nextGroup hands out groups from the first one again after
		// countGroups.
		fidoPolicy.rewind();
		for (int j = 0; j < row; j++) {
			LinearLayout rowLayout = (LinearLayout) inflater.inflate(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this), null);
			LinearLayout buttonRow = (LinearLayout) rowLayout.findViewById(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));
			for (int i = 0; i < widthCount; i++) {
				View optionSelection = inflater.inflate(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this), null);
				ToggleButton button = (ToggleButton) optionSelection.findViewById(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this));

				final AuthenticatorGroup items = fidoPolicy.nextGroup();
				// When the registry runs out of groups, the inflated view is dropped and the slot
				// is skipped without advancing currentButtonIndex.
				if(items == null){
					OnePassLogger.w(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
					continue;
				}
				// The group's icon is the only visible content, because the text is cleared for
				// both the on and off states.
				button.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), items.iconResId, null));
				button.setText(""); 
				button.setTextOff("");
				button.setTextOn("");
				// The untagged slot holds the whole group; the chosen AuthenticatorInfo is later
				// stored under a separate keyed tag, so the two never overwrite each other.
				button.setTag(items);
				button.setId(toggleButtonId++);

				buttonRow.addView(optionSelection);
				listTypeButton.add(button);
				currentButtonIndex++;
				button.setOnClickListener(this);
			}
            // Width of the next row: with 10 groups in rows of 4, 6 remain after row one, and 6 /
            // 4 > 0 resets the width to 4; after row two, 2 remain and 2 / 4 is 0, so the last row
            // holds exactly the 2 left over.
            widthCount = totlen - currentButtonIndex;
            if (widthCount / exposureCount > 0) {
                widthCount = totlen / row;
                if (totlen % row != 0) {
                    widthCount += 1;
                }
            }
			overallLayout.addView(rowLayout);
		}
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	/**
	 * Used by the one-touch paths; turns a UAFException from sendSelectedResult into
	 * finishWithError so the caller still receives a cancellation.
	 */
	private void submitSelection() {
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		try {
			sendSelectedResult();
		}
		catch (UAFException e) {
			finishWithError((short) e.getExceptionCode());
			OnePassLogger.e(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString("") + e.getMessage());
		}
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString("") + id);
		// First layout button: submits the current selection exactly as submitSelection does,
		// finishing with the exception's code on failure.
		if (v.getId() == RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this)) {
			OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
				try {
					sendSelectedResult();
				}
				catch (UAFException e) {
					e.printStackTrace();
					finishWithError((short) e.getExceptionCode());
				}
		}
		else if (v.getId() == RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this)) {
			OnePassLogger.i(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
			// Second layout button: cancels with code 3, asking for confirmation first when
			// ServerConfig enables the popup.
			if (ServerConfig.isCancelPopupEnabled()) {
				OPAlertDialogBuilder builder = new OPAlertDialogBuilder(this);
				String s = getString(RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this));

				builder.setTitle(DataManager.getAppTitle(this)).setMessage(s).setNegativeButton(getString(RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnePassLogger.i(CLASS_NAME, MetadataStatement.decodeString(""), SECP256K1.decodeString(""));
						// Declining only closes the dialog, so the picker stays open with its
						// selection intact.
						dialog.dismiss();
					}
				}).setPositiveButton(getString(RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this)), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnePassLogger.i(CLASS_NAME, StatusReport.decodeString(""), StructStringDecoder.decodeString(""));
						dialog.dismiss();
						// Confirming the cancel sends code 3 through finishWithError, which also
						// finishes the activity.
						finishWithError((short) 3);

					}
				});
				builder.show();
			}
			else {
				finishWithError((short) 3);
			}

		}
		else if (v.getClass() == ToggleButton.class) { // Group Button Click

			ToggleButton tb = (ToggleButton) v;

			if (tb.isChecked()) {
				final AuthenticatorGroup items = (AuthenticatorGroup) tb.getTag();
				int totlen = items.getCount();

				// Unchecks every other toggle and clears its chosen authenticator, keeping a
				// single selection.
				uncheckOthers(tb.getId());
				// A group with one member needs no further choice, so that member is stored at
				// once; in one-touch mode the selection is also submitted immediately.
				if (totlen == 1) {
					tb.setTag(RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this), items.authenticators.get(0));
					if (DataManager.isOneTouch()) {
						submitSelection();
					}
				}
				else {
					// Several members: each dialog entry combines the authenticator's description
					// and AAID, and the tapped index picks the same position in
					// items.authenticators.
					String[] authStr = new String[totlen];
					for (int idx = 0; idx < authStr.length; idx++) {
						authStr[idx] = items.getAuthenticator(idx).getDescription() + UAFContext.decodeString("")
								+  items.getAuthenticator(idx).getAaid()
								+ OPClientListActivity.decodeString("") ;
					}
					OPAlertDialogBuilder b = new OPAlertDialogBuilder(this);
					b.setItems(authStr, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AuthenticatorInfo info = items.authenticators.get(which);
							tb.setTag(RaonUtil.getResourceID(OPStringDecoder.decodeString(""), UAFContext.decodeString(""), AsmListActivity.this), info);
							if (DataManager.isOneTouch()) {
								submitSelection();
							}
							
						}
					});
					// Dismissing the dialog without a pick unchecks the toggle, so it does not
					// remain checked without a chosen authenticator.
					b.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							tb.setChecked(false);
							
						}
					});
					
					b.create();
					b.show();
				}
			}
			else {
				 
				// Unchecking a toggle clears its chosen authenticator, so sendSelectedResult will
				// not pick it up.
				tb.setTag(RaonUtil.getResourceID(UAFContext.decodeString(""), OPClientListActivity.decodeString(""), this), null);
			}

		}

		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	/**
	 * Unchecks every toggle whose id differs from checkedId and clears the keyed authenticator tag
	 * on each; the group stored in the untagged slot is kept for later clicks.
	 */
	private void uncheckOthers(int checkedId) {
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		if (listTypeButton == null) {
			OnePassLogger.w(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
			return;
		}
 
		for (int idx = 0; idx < listTypeButton.size(); idx++) {
			ToggleButton b = listTypeButton.get(idx);

			if (b.getId() == checkedId) {
				continue;
			}

			b.setChecked(false);
			b.setTag(RaonUtil.getResourceID(OPClientListActivity.decodeString(""), UAFContext.decodeString(""), this), null);
		}
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	private String getAaidAt(int requestCode){
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		
		// the index is the id minus its 0x4000 or 0x2000 flag
		int offset = 0x4000;
		int index;
		if ((requestCode & 0x4000) != 0x4000) {
			offset = 0x2000;
			if ((requestCode & 0x2000) != 0x2000) {
				index = -1;
			}
			else {
				index = requestCode - offset;
			}
		}
		else {
			index = requestCode - offset;
		}
		String aaid = "";
		if((arrSendAAID.length+1) > index && arrSendAAID[index] != null ){
			aaid = arrSendAAID[index].getAaid();
		}
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		return aaid;
	}

	/**
	 * Stores at the current index and then advances it; callers add once per authenticator that is
	 * requested or returned.
	 */
	private void addSendAaid(AuthenticatorInfo info){
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
		arrSendAAID[indexSendAAID++] = info;
		OnePassLogger.d(CLASS_NAME, OPClientListActivity.decodeString(""), UAFContext.decodeString(""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			initViews();
		}
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
	}

	private String getCallerName(Activity activity){
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		String cb = "";
		if (activity == null || activity.getComponentName() == null) {
			cb = getPackageName();
		}else{
			cb = activity.getComponentName().flattenToString();
		}
		OnePassLogger.d(CLASS_NAME, UAFContext.decodeString(""), OPClientListActivity.decodeString(""));
		return cb;
	}
}
