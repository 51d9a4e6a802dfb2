package com.dalleria.oms.asm.storage;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import java.util.ArrayList;

public class AuthenticatorDbHelper {

	private final String tableName;
	private SQLiteDatabase isdb;

	public AuthenticatorRecord[] getRecords() {
		return getRecords(false);
	}

	public AuthenticatorRecord[] getRecords(boolean includeAll) {
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

		Cursor c = null;
		AuthenticatorRecord[] arr = null;

		ArrayList<AuthenticatorRecord> records;

		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + includeAll);

		try {
			writeMarker(false);

			c = isdb.query("", null, null, null, null, null, "");

			if (c.getCount() > 0) {
				records = new ArrayList<AuthenticatorRecord>();

				c.moveToFirst();

				do {
					AuthenticatorRecord currRecords = readRecord(c);

					// Unless all records are requested, keep only those listed in ALLOWED_AAID_LIST
					if(!includeAll && ASMProcessorActivity.ALLOWED_AAID_LIST != null && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0){
						String pattern = new String(currRecords.getDescription());

						for (int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
	                        if (ASMProcessorActivity.ALLOWED_AAID_LIST[i].equalsIgnoreCase(pattern)) {
	                        	records.add(currRecords);
	                            break;
	                        }
	                    }
	                    
	                    if(ASMProcessorActivity.ALLOWED_AAID_LIST.length == records.size()) {
	                        break;
	                    }
					}
					else{
						records.add(currRecords);
					}
					
				} while (c.moveToNext());

				arr = records.toArray(new AuthenticatorRecord[records.size()]);
			} else {
				OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
			}

			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} catch (Exception e) {
			arr = null;
			OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + e.getMessage());
			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} finally {
			if (c != null) {
				c.close();
			}

			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		}

		return arr;
	}

	public String[] findStrings(String aaid, String userId, String cred) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

		Cursor c = null;
		String[] arr = null;

		OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + aaid + ShortValueHolder.xorDecode("") + userId + LocalFailCountContext.decode("") + cred);

		try {
			writeMarker(false);

			StringBuilder qry = new StringBuilder();
			qry.append(ShortValueHolder.xorDecode("") + aaid + LocalFailCountContext.decode("") + "");
			qry.append(ShortValueHolder.xorDecode("") + userId + LocalFailCountContext.decode(""));
			qry.append(ShortValueHolder.xorDecode("") + cred + LocalFailCountContext.decode(""));

			String[] args = new String[1];
			args[0] = "";
			c = isdb.query(true, "", args, qry.toString(), null, null, null, null, null);

			if (c.moveToFirst()) {
				arr = new String[c.getCount()];

				int i = 0;
				do {
					String appId = RegisterInfoReader.getAppId(c);

					arr[i++] = appId;
				} while (c.moveToNext());
			} else {
				OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			}

			writeMarker(true);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		} catch (Exception e) {
			arr = null;
			OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
			writeMarker(true);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		} finally {
			if (c != null) {
				c.close();
			}

			writeMarker(true);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		}

		return arr;
	}

	private AuthenticatorRecord readRecord(Cursor c) {
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

		AuthenticatorRecord record = new AuthenticatorRecord();

		writeMarker(false);
		record.setDescription(AuthenticatorInfoReader.getAaid(c));
		record.setAttachmentHint(AuthenticatorInfoReader.getAuthenticatorIndex(c));
		record.setAuthenticatorType(AuthenticatorInfoReader.getAsmVersions(c));
		record.setUserEnrolled(AuthenticatorInfoReader.getUserEnrolled(c));
		record.setSecondFactorOnly(AuthenticatorInfoReader.getHasSettings(c));
		record.setIcon(AuthenticatorInfoReader.getAssertionScheme(c));
		record.setAuthenticationAlg(AuthenticatorInfoReader.getAuthenticationAlg(c));
		record.setSupportedExtensionIds(AuthenticatorInfoReader.getSupportedExtensionIds(c));
		record.setUserEnrolled(AuthenticatorInfoReader.getUserVerification(c));
		record.setAuthenticatorIndex(AuthenticatorInfoReader.getKeyProtection(c));
		record.setTcDisplay(AuthenticatorInfoReader.getMatcherProtection(c));
		record.setUserVerification((int) AuthenticatorInfoReader.getAttachmentHint(c));
		record.setHasSettings(AuthenticatorInfoReader.getIsSecondFactorOnly(c));
		record.setRoamingAuthenticator(AuthenticatorInfoReader.getIsRoamingAuthenticator(c));
		record.setTcContentType(AuthenticatorInfoReader.getSecondFactorOnlyFlag(c));
		record.setKeyProtection(AuthenticatorInfoReader.getTcDisplay(c));
		record.setAaid(AuthenticatorInfoReader.getTcContentType(c));
		record.setAssertionScheme(AuthenticatorInfoReader.getColumnWithEmptyName(c));
		record.setTitle(AuthenticatorInfoReader.getTitle(c));
		record.setAttestationTypes(AuthenticatorInfoReader.getDescription(c));
		record.setAsmVersions(AuthenticatorInfoReader.getIcon(c));

		writeMarker(true);
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

		return record;
	}

	public AuthenticatorRecord getRecord(short authenticatorIndex) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

		AuthenticatorRecord record = null;
		Cursor c = null;

		try {
			writeMarker(false);

			String selection = ShortValueHolder.xorDecode("") + authenticatorIndex;
			c = isdb.query("", null, selection, null, null, null, null);

			if (c.getCount() == 1) {
				c.moveToFirst();
				record = readRecord(c);
			} else {
				OnePassLogger.w("", LocalFailCountContext.decode(""), authenticatorIndex + ShortValueHolder.xorDecode(""));
			}

			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} catch (Exception e) {
			record = null;
			OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + e.getMessage());
			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} finally {
			if (c != null) {
				c.close();
			}

			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		}

		return record;
	}

	public void endTransaction2() {
		
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		writeMarker(false);

		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + isdb.inTransaction());

		if (isdb.inTransaction()) {
			isdb.endTransaction();
		}

		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + isdb.inTransaction());

		writeMarker(true);
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
	}

}
