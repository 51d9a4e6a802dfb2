/*
 * Keeps authenticator data in an on-device SQLite database copied from a bundled asset, and reads
 * and writes it as model objects: authenticator rows, certificates, session and palette rows,
 * key-info rows and config rows. Before opening, the constructor migrates: when the asset's digest
 * differs from the one kept in default shared preferences and the asset's authenticator keys
 * differ from the stored ones, key-info and config rows are carried into a temporary copy of the
 * asset, which then replaces the main file. Most database accesses are bracketed by
 * truncateDbFile(false) before and truncateDbFile(true) on the way out, and the temporary file is
 * bracketed the same way by truncateTmpDbFile. Writers report failure by returning false and most
 * readers by returning null, while loadPalettes and loadAttestations throw TlvException. Callers
 * wanting atomic changes use beginTransaction, setTransactionSuccessful and endTransaction on the
 * one shared connection.
 */
package com.dalleria.oms.auth.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.priretec.fido.json.Payload;
import com.priretec.fido.json.SessionRecord;
import com.priretec.fido.json.ShortTriple;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.support.util.Hex;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.storage.SDReadWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance is shared through getInstance, and its db connection is opened once in the
 * constructor and reused by every data method. closeDb closes that connection without clearing
 * open or instance, so getInstance keeps returning the same object afterwards. Only getInstance is
 * synchronized; the data methods share db and the file bracketing without any locking of their
 * own.
 */
public class AuthDbHelper {

    private static final String TAG = "AuthDBHelper";
    private final String prefix = "";

    /**
     * File name, inside the app's database directory, of the scratch copy of the asset used during
     * migration. extractTmpDb creates it, restoreKeyInfos and updateConfigs write into it through
     * tempDb, and replaceDbWithTmp copies it over the main file, leaving it in place afterwards.
     */
    private final String tmpDbName = "auth_sw_tmp.db";

    boolean enabled = true;

    private final int version = 1;
    /**
     * Main connection, opened read-write in needsMigration during a migration check and again in
     * the constructor. Every read, insert, update, delete and the transaction methods go through
     * it, so writes made between beginTransaction and endTransaction join that transaction.
     */
    private SQLiteDatabase db;
    /**
     * Connection to the temporary copy, opened only by needsMigration and closed by
     * migrateIfNeeded. restoreKeyInfos, updateConfigs and loadTmpAuthenticators use it, so they
     * need needsMigration to have opened it first in the same instance.
     */
    private SQLiteDatabase tempDb;

    /**
     * Replaced by every getInstance call and set to null by releaseInstance. truncateDbFile, the
     * asset readers and the preference helpers all dereference it, so it must be set whenever any
     * method runs; getInstance sets it again after a release.
     */
    private Context context = null;
    private static AuthDbHelper instance;

    /**
     * Becomes true only when the constructor's first truncateDbFile(false) succeeds and the main
     * database opens. getInstance discards any instance whose flag is false, and closeDb does not
     * reset it.
     */
    private boolean open = false;


    /**
     * Migration and asset extraction run before anything is opened, so the main file exists by the
     * time of the first truncateDbFile(false). If that call finds no file or cannot write, the
     * header check and open are skipped and db stays null with open false. Exceptions from
     * openDatabase or execSQL are not caught here and propagate out of getInstance.
     */
    private AuthDbHelper(Context context) {
        OnePassLogger.d(TAG, "AuthDBHelper", SDReadWriter.decodeString(""));

        this.context = context;
        migrateIfNeeded();


        // truncateDbFile returns false when the file is missing or its write throws; that result
        // is what decides whether this instance is usable.
        if (this.truncateDbFile(false)) {
            checkDbHeader();

            // The same name is resolved through getDatabasePath here, in truncateDbFile and in
            // migrateIfNeeded, so all of them refer to one file in the app's database directory.
            String path = context.getDatabasePath("").getPath();
            // Opened without the create flag, so this relies on migrateIfNeeded having already
            // placed the file; a missing file would throw out of the constructor.
            this.db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);

            // A statement from RandomKeyGenerator.unscramble is run on the fresh connection before
            // it is marked open, as needsMigration does on each connection it opens.
            db.execSQL(RandomKeyGenerator.unscramble(""));

            this.open = true;

        } else {
            this.open = false;
        }

        OnePassLogger.i(TAG, "AuthDBHelper", new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(open).toString());
        // Called with true whether or not the open succeeded, closing the bracket begun by the
        // false call above; when the file is missing both calls return false and do nothing.
        truncateDbFile(true);

        OnePassLogger.d(TAG, "AuthDBHelper", RandomKeyGenerator.unscramble(""));
    }

    public String getDbName() {
        return "";
    }

    /**
     * A new instance is built only while none is stored. If the stored instance is not open it is
     * dropped and null is returned, so the next call retries construction from scratch, migration
     * included. Otherwise the caller's context replaces the old one, which is how a context
     * cleared by releaseInstance is put back. Callers must check for null.
     */
    public static synchronized AuthDbHelper getInstance(Context context) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        if (instance == null) {
            instance = new AuthDbHelper(context);
        }

        // A failed open is never cached: clearing instance here is what makes the next call run
        // the constructor again instead of handing back a closed object.
        if (instance == null || !instance.isOpen()) {
            instance = null;
        } else {
            instance.setContext(context);
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return instance;
    }

    // Overwrites the start of the database file with one of two byte patterns; false if the file is missing or the write fails.
    private boolean truncateDbFile(boolean open){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + open);
        // The file is looked up through the context on each call, so this throws if
        // releaseInstance has cleared the context and getInstance has not set it again.
        File file = new File(context.getDatabasePath("").getPath());
        byte[] emptyData = new byte[]{};
        byte[] emptyString = new byte[]{};
        if(file.exists()){
            try {
                // A freshly opened RandomAccessFile has its file pointer at offset zero, so the
                // chosen bytes overwrite the start of the file in place and every byte beyond them
                // is left unchanged.
                RandomAccessFile f = new RandomAccessFile(file, SDReadWriter.decodeString(""));
                // Callers pass false before they open or query the database and true once they are
                // done, so the two branches alternate around each access; the constructor alone
                // acts on the result.
                if(open){
                    f.write(emptyString);
                }else{
                    f.write(emptyData);
                }
                f.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                // Returning false here makes the constructor skip opening the database; every
                // other caller ignores the result and goes on regardless.
                return false;
            }
        }else{
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return false;
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        return true;
    }

    // Same as truncateDbFile, for the temporary database file.
    private void truncateTmpDbFile(boolean open){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + open);
        // Resolves the temporary file by tmpDbName in the same database directory that
        // extractTmpDb and replaceDbWithTmp use.
        File file = new File(context.getDatabasePath(tmpDbName).getPath());
        byte[] emptyData = new byte[]{};
        byte[] emptyString = new byte[]{};
        if(file.exists()){
            try {
                RandomAccessFile f = new RandomAccessFile(file, SDReadWriter.decodeString(""));
                if(open){
                    f.write(emptyString);
                }else{
                    f.write(emptyData);
                }
                f.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            }
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
    }

    // Reads the first 15 bytes of the database file; the bytes are not used further.
    private void checkDbHeader(){
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        File f = new File(context.getDatabasePath("").getPath());
        FileInputStream in = null;
        byte[] header = new byte[15];
        if(f.exists()){
            // Any IOException here is only logged, and the constructor goes on to open the
            // database whatever this read returned.
            try {
                in = new FileInputStream(f);
                in.read(header);
            } catch (IOException e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            } finally{
                if(in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                    }
            }
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
    }

    public void setContext(Context context){
        this.context = context;
    }

    public boolean isOpen(){
        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + open);
        return open;
    }

    // Copies the bundled asset database to the temporary database file.
    boolean extractTmpDb(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        String [] name = {tmpDbName};

        File dir = new File(context.getDatabasePath(name[0]).getParent());
        // mkdirs makes sure the database directory exists before a file is created in it, which
        // matters before anything has ever been copied there.
        dir.mkdirs();
        File file = new File(dir, name[0]);
        if(file.exists()){
            file.delete();
        }

        InputStream is = null;
        try {
            is = context.getAssets().open("");
        } catch (IOException e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }
        if(is == null){
            return false;
        }
        FileOutputStream fos = null;
        byte[] buf = new byte[4096];
        try {
            fos = new FileOutputStream(file);
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream; the len >
            // 0 test also stops on a zero-length read. An asset of 10000 bytes is written as 4096,
            // 4096 and 1808 bytes.
            int len = is.read(buf, 0, 4096);
            while(len > 0){
                fos.write(buf, 0, len);
                len = is.read(buf, 0, 4096);
            }
            fos.flush();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }finally{
            try {
                if(is != null)
                    is.close();
                if(fos != null)
                    fos.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            }
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    // Replaces the main database file with a copy of the temporary one.
    boolean replaceDbWithTmp(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        File dir = new File(context.getDatabasePath("").getParent());
        File dstFile = new File(dir, "");
        // Both files live in the directory that holds the main database, so the copy never crosses
        // storage locations.
        File srcFile = new File(dir, tmpDbName);
        if(dstFile.exists()){
            dstFile.delete();
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
        } catch (IOException e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }

        if(fis == null){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }

        FileOutputStream fos = null;
        byte[] buf = new byte[4096];
        try {
            fos = new FileOutputStream(dstFile);
            int len = fis.read(buf, 0, 4096);
            // Same chunked copy as extractTmpDb; a failure partway is logged and still returns
            // true, leaving a partial main file.
            while(len > 0){
                fos.write(buf, 0, len);
                len = fis.read(buf, 0, 4096);
            }
            fos.flush();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }finally{
            try {
                if(fis != null)
                    fis.close();
                if(fos != null)
                    fos.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            }
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    // True when the asset database changed and its authenticators differ from the stored ones.
    boolean needsMigration(){
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        // isAssetHashUnchanged also writes the new digest into preferences when it differs, so by
        // the time this method goes on, the next start will see the hash as unchanged.
        if(isAssetHashUnchanged()){
            OnePassLogger.i(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return false;
        }
        truncateDbFile(false);
        truncateTmpDbFile(false);
        extractTmpDb();
        // The temporary file is marked again after extraction because extractTmpDb deletes it and
        // writes it anew from the asset.
        truncateTmpDbFile(false);

        // Flags 0 equal SQLiteDatabase.OPEN_READWRITE, the same mode the constructor opens with.
        db = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, 0);
        db.execSQL(RandomKeyGenerator.unscramble(""));


        // This connection stays open after the method returns; migrateIfNeeded closes both
        // connections once migration is done or skipped.
        tempDb = SQLiteDatabase.openDatabase(context.getDatabasePath(tmpDbName).getPath(), null, 0);
        tempDb.execSQL(SDReadWriter.decodeString(""));

        KeyRecord[] oAuths = null;
        KeyRecord[] tmpOAuths = null;

        // Passing true skips the allow-list filter, so every stored row takes part in the
        // comparison, matching loadTmpAuthenticators, which never filters.
        oAuths = loadAuthenticatorsFiltered(true);
        tmpOAuths = loadTmpAuthenticators();
        // Both loaders return null for an empty table or on error. Turning null into an empty
        // array lets two empty tables compare equal, so the method then ends with false.
        if (oAuths == null) {
            oAuths = new KeyRecord[0];
        }
        if (tmpOAuths == null) {
            tmpOAuths = new KeyRecord[0];
        }

        // A different number of rows means the asset brings a different set of authenticators, for
        // example 3 stored rows against 4 in the asset copy.
        if (tmpOAuths.length != oAuths.length) {
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                    SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return true;
        }

        // Each asset key must equal at least one stored key byte for byte; with equal counts and
        // no duplicate keys that makes the two sets equal. Stored {A, B} against asset {A, C}: C
        // finds no match, so the method returns true.
        for (int i = 0; i < tmpOAuths.length; i++) {
            boolean valid = false;
            for (int j = 0; j < oAuths.length; j++) {
                if (Arrays.equals(tmpOAuths[i].getKey(), oAuths[j].getKey())) {
                    valid = true;
                }
            }
            if (!valid) {
                OnePassLogger.i(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString(""));
                if (tmpOAuths.length != oAuths.length) {
                    OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                            SDReadWriter.decodeString(""));
                    OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                    return true;
                }
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return true;
            }
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        // Reaching here means every asset key was found among the stored keys, so the existing
        // database is kept as it is.
        return false;
    }

    /**
     * Reads every config row from db into DataBlock objects; null stands for an empty table or a
     * failure, never an empty list. The early returns call truncateDbFile(true) and the finally
     * block calls it again, so every exit marks the file at least once.
     */
    public ArrayList<DataBlock> loadConfigs(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        ArrayList<DataBlock> dataBlockList = null;
        Cursor c = null;
        try {
            truncateDbFile(false);
            c = db.query("configtble", null, null, null, null, null, null);
            // The count is checked before moveToFirst so the do-while below, which reads one row
            // before testing, never runs on an empty cursor.
            if (c.getCount() == 0) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return null;
            }
            dataBlockList = new ArrayList<DataBlock>();
            c.moveToFirst();
            do {
                DataBlock dataBlock = new DataBlock();
                // Column pairs are aaid to payload, userverify to channel, tokenlifetime to
                // revision, passcode to digest, tokencreationtime to timestamp and tokenvalue to
                // tail; updateConfig and updateConfigs write the same pairs back.
                dataBlock.setPayload(TokenTable.readAaid(c));
                dataBlock.setChannel(TokenTable.readUserVerify(c));
                dataBlock.setRevision(TokenTable.readTokenLifetime(c));
                dataBlock.setDigest(TokenTable.readPasscode(c));
                dataBlock.setTimestamp(TokenTable.readTokenCreationTime(c));
                dataBlock.setTail(TokenTable.readTokenValue(c));
                dataBlockList.add(dataBlock);
            } while (c.moveToNext());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return dataBlockList;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Reads every key-info row from db. During migration it runs while db still points at the old
     * main file, so it returns the rows that restoreKeyInfos then carries into the asset copy.
     * null means no rows or a failure.
     */
    public ArrayList<KeyRecord2> loadKeyInfos(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        Cursor cursor = null;
        try{
            truncateDbFile(false);
            cursor = db.query("keyinfotbl", null, null, null, null, null,null);
            if(cursor.getCount() == 0){
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return null;
            }
            ArrayList<KeyRecord2> keyRecords = new ArrayList<KeyRecord2>();
            cursor.moveToFirst();
            do {
                KeyRecord2 keyRecord = new KeyRecord2();
                // Column pairs are aaid to publicKey, keyid to keyHandle, khaccesstoken to
                // attestation and signcounter to counter, the same pairs restoreKeyInfos,
                // insertKeyInfo and updateKeyInfo write.
                keyRecord.setPublicKey(KeyInfoTable.getAaid(cursor));
                keyRecord.setKeyHandle(KeyInfoTable.getKeyId(cursor));
                keyRecord.setAttestation(KeyInfoTable.getKhAccessToken(cursor));
                keyRecord.setCounter(KeyInfoTable.getSignCounter(cursor));
                keyRecords.add(keyRecord);
            } while (cursor.moveToNext());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return keyRecords;
        }catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }finally{
            if(cursor != null)
                cursor.close();
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }
    /**
     * Inserts into tempDb, the fresh asset copy, not into db; migrateIfNeeded calls it with what
     * loadKeyInfos returned. Null or empty input returns false without touching tempDb, which is
     * what happens when the old database had no key-info rows. It stops at the first failed
     * insert, and rows already written stay because no transaction wraps the loop.
     */
    public boolean restoreKeyInfos(ArrayList<KeyRecord2> keyRecords){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        if(keyRecords == null){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        if(keyRecords.size() == 0){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }

        truncateTmpDbFile(false);
        for(int i=0; i<keyRecords.size(); i++){
            ContentValues cv = new ContentValues();

            cv.put("aaid", keyRecords.get(i).getPublicKey());
            cv.put("keyid", keyRecords.get(i).getKeyHandle());
            cv.put("khaccesstoken", keyRecords.get(i).getAttestation());
            cv.put("signcounter", keyRecords.get(i).getCounter());

            try {

                // insertOrThrow reports a rejected row by throwing SQLException, handled below,
                // and the -1 test covers its return value as well; either way the method stops.
                if (tempDb.insertOrThrow("keyinfotbl", null,
                        cv) == -1) {
                    OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    truncateTmpDbFile(true);
                    OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return false;
                }

            }catch(SQLException e){
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateTmpDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            } catch (Exception e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateTmpDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        }
        truncateTmpDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Updates, rather than inserts, config rows in tempDb, so the asset copy must already hold a
     * row for each aaid, and every update must touch exactly one row. If a stored block has an
     * aaid the new asset lacks, update returns 0, the method returns false, and the blocks after
     * it are not written.
     */
    public boolean updateConfigs(ArrayList<DataBlock> dataBlocks){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        if(dataBlocks == null){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        if(dataBlocks.size() == 0){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }

        truncateTmpDbFile(false);
        for(int i=0; i<dataBlocks.size(); i++){
            // The aaid bytes are hex-encoded and placed between two helper strings to form the
            // WHERE clause, as most of the single-row methods here do; the aaid column itself is
            // only matched, never written.
            String aaidString = Hex.encodeHex(dataBlocks.get(i).getPayload());
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).toString();
            try {
                ContentValues cv = new ContentValues();
                cv.put("userverify", dataBlocks.get(i).getChannel());
                cv.put("tokenlifetime", dataBlocks.get(i).getRevision());
                cv.put("passcode", dataBlocks.get(i).getDigest());
                cv.put("tokencreationtime", dataBlocks.get(i).getTimestamp());
                cv.put("tokenvalue", dataBlocks.get(i).getTail());
                // A result of 0 or of 2 or more both count as failure, so duplicate aaid rows in
                // the asset copy also end the loop.
                if (tempDb.update("configtble", cv, whereClause, null) != 1) {
                    OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    truncateTmpDbFile(true);
                    OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return false;
                }
            }catch(SQLException e){
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateTmpDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            } catch (Exception e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateTmpDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        }
        truncateTmpDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }


    // Migrates stored data into a fresh copy of the asset database when needed, then copies the asset database if none exists.
    private void migrateIfNeeded(){
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));

        String [] name = {""};

        File dir = new File(context.getDatabasePath(name[0]).getParent());
        dir.mkdirs();
        File file = new File(dir, name[0]);

        // Only a database already present can be migrated; on a first install this block is
        // skipped and the asset is copied below.
        if(file.exists()){
            OnePassLogger.i(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));

            // needsMigration can leave both connections open even when it returns false, for
            // example when the hash changed but every authenticator key matches, so the else
            // branch closes whichever of them is non-null.
            if(needsMigration()){
                // Key-info rows are read from the old file and inserted into the asset copy first,
                // then config rows; configs are updated rather than inserted, so they land only on
                // rows the asset copy already holds.
                ArrayList<KeyRecord2> keyRecords = loadKeyInfos();
                restoreKeyInfos(keyRecords);
                ArrayList<DataBlock> dataBlocks = loadConfigs();
                updateConfigs(dataBlocks);


                // Both connections are closed before the file copy, and db is opened again later
                // by the constructor.
                db.close();
                tempDb.close();

                replaceDbWithTmp();
                // The digest stored here equals the one isAssetHashUnchanged already wrote when it
                // found a change, since both compute it from the same asset.
                storeAssetHash();
            }else{
                if(db != null)
                    db.close();
                if(tempDb != null)
                    tempDb.close();
            }
        }

        // Covers a first install and also the case where replaceDbWithTmp deleted the main file
        // but could not copy the temporary one. If the asset cannot be opened the method returns
        // with no database, and the constructor's truncateDbFile(false) then fails, leaving the
        // instance closed.
        if(!file.exists()){
            InputStream is = null;
            try {
                is = context.getAssets().open(name[0]);
            } catch (IOException e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            }

            if(is == null){
                return;
            }

            FileOutputStream fos = null;
            byte[] buf = new byte[4096];
            try {
                fos = new FileOutputStream(file);
                int len = is.read(buf, 0, 4096);
                while(len > 0){
                    fos.write(buf, 0, len);
                    len = is.read(buf, 0, 4096);
                }
                fos.flush();
            } catch (Exception e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            }finally{
                try {
                    if(is != null)
                        is.close();
                    if(fos != null)
                        fos.close();
                } catch (IOException e) {
                    OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                }
            }
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
    }

    /**
     * Starts a non-exclusive transaction on the shared connection only when none is active, so
     * calling it twice does not nest. Every write method that uses db, including
     * registerAuthenticator's inserts, joins it until endTransaction; the listener is constructed
     * with this helper.
     */
    public void beginTransaction(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);

        if(!db.inTransaction()){
            if(!db.inTransaction())
                db.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
        }

        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Closes db without resetting open or instance, so getInstance keeps handing out this object;
     * later queries on it fail, and most of them catch that and return null or false.
     */
    public void closeDb() {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        db.close();
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Builds the in-memory record from registration data without touching the database. Length is
     * forced to zero and the length parameter goes into identifier; since insertAuthenticator
     * stores length in regcounter, every new row starts with regcounter 0.
     */
    private KeyRecord buildAuthenticator(Payload payload, byte[] salt, byte[] iv, short tag, byte version, short length) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        KeyRecord kr = new KeyRecord();

        // Key and nonce are the bytes of the token and uuid strings in the platform's default
        // charset, and readAuthenticator later cuts keys longer than 9 bytes.
        kr.setKey(payload.getToken().getBytes());
        kr.setSalt(salt);
        kr.setIv(iv);
        kr.setLength(0);
        kr.setTag(tag);
        kr.setVersion(version);
        kr.setIdentifier(length);

        // Weight and priority both come from getRank, so a new record always has the two equal
        // until one of them is changed.
        kr.setWeight(payload.getRank());
        kr.setPriority(payload.getRank());
        kr.setTimeout(payload.getKind());
        kr.setSpan(payload.getCode());
        kr.setRank(payload.getSize());
        kr.setGrade(payload.getLevel());
        kr.setNonce(payload.getUuid().getBytes());

        short[] status = payload.getValues();
        if (status == null) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        // Each status entry must be one of the two accepted codes: [15879] sets only valid,
        // [15879, 15880] sets both, and [15879, 7] returns null. An empty array passes and leaves
        // both flags false.
        for (int i = 0; i < status.length; i++) {
            switch (status[i]) {
                case 15879:
                    kr.setValid(true);
                    break;
                case 15880:
                    kr.setLocked(true);
                    break;
                default:
                    OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + status[i]);
                    OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return null;
            }
        }

        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return kr;
    }

    public boolean deleteAuthenticator(byte[] aaid){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        try {
            String aaidStr = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidStr).append(RandomKeyGenerator.unscramble("")).toString();


            // The number of deleted rows is ignored, so an aaid with no row still returns true;
            // certificate, palette, key-info and config rows for it are not touched here.
            db.delete("authenticatortbl", whereClause, null);

            truncateDbFile(true);
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Both ids are required. The WHERE clause joins two hex matches, the second on the literal
     * column name keyid, and a delete that removes nothing still returns true.
     */
    public boolean deleteKeyInfoById(byte[] aaid, byte[] keyid){

        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        if(aaid == null){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        if(keyid == null){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        try {
            truncateDbFile(false);
            String aaidStr = Hex.encodeHex(aaid);
            String keyidStr = Hex.encodeHex(keyid);
            String whereClause = SDReadWriter.decodeString("") 
                    + aaidStr 
                    + RandomKeyGenerator.unscramble("") 
                    + "keyid" 
                    + SDReadWriter.decodeString("") 
                    + keyidStr 
                    + RandomKeyGenerator.unscramble("");
            db.delete("keyinfotbl", whereClause, null);
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }




    /**
     * Ends the transaction begun by beginTransaction; SQLite commits only if
     * setTransactionSuccessful ran in between and otherwise rolls back. There is no file
     * bracketing here, unlike beginTransaction and setTransactionSuccessful.
     */
    public void endTransaction(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        if(db.inTransaction())
            db.endTransaction();
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Returns the allow-list view; only needsMigration asks for the unfiltered list here.
     */
    public KeyRecord[] loadAuthenticators() {
        return loadAuthenticatorsFiltered(false);
    }

    /**
     * Reads authenticator rows in aaid order. null means an empty table or an error, while rows
     * that exist but all miss the allow-list give an empty array instead.
     */
    public KeyRecord[] loadAuthenticatorsFiltered(boolean isPreDiscovery) {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        OnePassLogger.i(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + isPreDiscovery);

        truncateDbFile(false);

        Cursor c = null;
        try {
            c = db.query("authenticatortbl", null, null, null, null, null, "aaid");
            if (c.getCount() <= 0) {
                OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return null;
            }

            ArrayList<KeyRecord> arrayList = new ArrayList<KeyRecord>();
            c.moveToFirst();
            do {
                KeyRecord keyRecord = readAuthenticator(c);
                // The filter applies only when isPreDiscovery is false and the allow-list has
                // entries; otherwise every row is kept.
                if ((!isPreDiscovery) && ASMProcessorActivity.ALLOWED_AAID_LIST != null
                        && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0) {

                    // The key, already cut to 9 bytes by readAuthenticator, becomes a string in
                    // the default charset and is compared with each list entry ignoring case; a
                    // row matching two entries is added twice.
                    String aaid = new String(keyRecord.getKey());
                    for (int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
                        if (ASMProcessorActivity.ALLOWED_AAID_LIST[i].equalsIgnoreCase(aaid)) {
                            arrayList.add(keyRecord);
                        }
                    }

                    // Scanning stops once the kept count equals the list length. With the list {A,
                    // B} and rows A, B, C in that order, A and B are kept and C is never read.
                    if (ASMProcessorActivity.ALLOWED_AAID_LIST.length == arrayList.size()) {
                        break;
                    }

                } else {
                    arrayList.add(keyRecord);
                }
            } while (c.moveToNext());

            KeyRecord[] auths = arrayList.toArray(new KeyRecord[arrayList.size()]);
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return auths;
        } catch (Exception e) {
            OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        }
    }

    /**
     * Same unfiltered read as loadAuthenticatorsFiltered(true) but against tempDb, so it needs the
     * connection needsMigration opened; rows still go through readAuthenticator and its 9-byte
     * cut.
     */
    public KeyRecord[] loadTmpAuthenticators() {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        truncateTmpDbFile(false);    

        Cursor c = null;
        try {
            c = tempDb.query("authenticatortbl", null, null,
                    null, null, null, "aaid");
            int size = c.getCount();
            if (!(size > 0)) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateTmpDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return null;
            }

            ArrayList<KeyRecord> keyRecordList = new ArrayList<KeyRecord>();
            c.moveToFirst();
            do {
                KeyRecord keyRecord = readAuthenticator(c);
                keyRecordList.add(keyRecord);
            } while (c.moveToNext());
            // The array passed in is sized from the cursor count, which equals the list size, so
            // toArray fills and returns it.
            KeyRecord[] auths = keyRecordList
                    .toArray(new KeyRecord[size]);
            truncateTmpDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return auths;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""),
                    RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateTmpDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Returns every certificate for the aaid as raw bytes, in seq order. insertCerts numbers them
     * 0, 1, 2 in the order given, so they come back in registration order; null for a null aaid,
     * no rows or an error.
     */
    public byte[][] loadCerts(byte[] aaid) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        truncateDbFile(false);
        Cursor c = null;

        try {
            String aaidStr = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidStr).append(RandomKeyGenerator.unscramble("")).toString();
            c = db.query("certtble", null, whereClause, null, null,
                    null, "seq");
            int size = c.getCount();

            if (!(size > 0)) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""), new StringBuilder().insert(0, Hex.encodeHex(aaid)).append(RandomKeyGenerator.unscramble("")).toString());
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return null;
            }

            // The array is sized from getCount and the do-while fills one slot per row, so i ends
            // equal to size with no empty slots.
            byte[][] certs = new byte[size][];
            int i = 0;
            c.moveToFirst();
            do {
                byte[] cert = CertTable.readCert(c);
                certs[i++] = cert;
            } while (c.moveToNext());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return certs;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Returns the single config row for the aaid. Zero or several matches both give null, as does
     * an error, and refreshConfig relies on that null to report failure.
     */
    public DataBlock loadConfig(byte[] aaid) {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        if (aaid == null) {
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return null;
        }
        truncateDbFile(false);
        Cursor c = null;
        try {
            String aaidString = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(aaidString).append(SDReadWriter.decodeString("")).toString();
            c = db.query("configtble", null, whereClause, null,
                    null, null, null);

            if (!(c.getCount() == 1)) {
                OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString(""));
                return null;
            }
            DataBlock dataBlock = new DataBlock();
            c.moveToFirst();
            dataBlock.setPayload(TokenTable.readAaid(c));
            dataBlock.setChannel(TokenTable.readUserVerify(c));
            dataBlock.setRevision(TokenTable.readTokenLifetime(c));
            dataBlock.setDigest(TokenTable.readPasscode(c));
            dataBlock.setTimestamp(TokenTable.readTokenCreationTime(c));
            dataBlock.setTail(TokenTable.readTokenValue(c));
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return dataBlock;
        } catch (Exception e) {
            OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        }
    }

    /**
     * Needs the query to match exactly one authenticator row; no match or several both return
     * null, as does an error, and the row goes through readAuthenticator like every other
     * authenticator loader.
     */
    public KeyRecord loadAuthenticatorByIndex(byte id) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        Cursor c = null;
        try {
            truncateDbFile(false);
            byte[] index = new byte[] {};
            String indexString = Hex.encodeHex(index);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(indexString).append(RandomKeyGenerator.unscramble("")).toString();
            c = db.query("authenticatortbl", null, whereClause,
                    null, null, null, null);
            if (!(c.getCount() == 1)) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        id + RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                return null;
            }
            c.moveToFirst();
            KeyRecord auth = readAuthenticator(c);
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return auth;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Needs exactly one matching row. A miss is logged at info level rather than as a warning, and
     * null is returned for a miss, for a null aaid and on error alike.
     */
    public KeyRecord loadAuthenticatorByAaid(byte[] aaid) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        truncateDbFile(false);

        Cursor c = null;

        try {
            String aaidString = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).toString();
            c = db.query("authenticatortbl", null, whereClause,
                    null, null, null, null);
            if (!(c.getCount() == 1)) {
                OnePassLogger.i(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                return null;
            }
            OnePassLogger.i(TAG, SDReadWriter.decodeString(""),
                    RandomKeyGenerator.unscramble(""));
            c.moveToFirst();
            KeyRecord auth = readAuthenticator(c);
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return auth;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Maps one row to a KeyRecord and expects the cursor to be positioned already. Each
     * AuthenticatorTable getter feeds the setter whose getter insertAuthenticator writes to the
     * matching column; for example getWrapKey feeds setIv and insertAuthenticator writes getIv to
     * wrapkey.
     */
    private KeyRecord readAuthenticator(Cursor c) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        KeyRecord auth = new KeyRecord();

        // Keys that are not 9 bytes long are cut to their first 9 bytes.
        byte[] key = AuthenticatorTable.getAaid(c);
        byte[] aaid = new byte[9];
        // A key of exactly 9 bytes is used as read, without a copy.
        if (key.length != 9) {
            System.arraycopy(key, 0, aaid, 0, 9);
            key = aaid;
        }

        auth.setKey(key);
        auth.setSalt(AuthenticatorTable.getAttestPrivKey(c));
        auth.setIv(AuthenticatorTable.getWrapKey(c));
        auth.setLength(AuthenticatorTable.getRegCounter(c));
        auth.setMode(AuthenticatorTable.getAuthenticatorIndex(c));

        auth.setTimeout(AuthenticatorTable.getAuthenticatorVersion(c));
        auth.setTag(AuthenticatorTable.getAuthenticatorType(c));
        auth.setVersion(AuthenticatorTable.getMaxKeyHandles(c));
        
        auth.setIdentifier(AuthenticatorTable.getUserVerification(c));
        auth.setWeight(AuthenticatorTable.getKeyProtection(c));
        auth.setPriority(AuthenticatorTable.getMatcherProtection(c));

        auth.setSpan(AuthenticatorTable.getTcDisplay(c));

        auth.setRank(AuthenticatorTable.getAuthenticationAlg(c));
        auth.setGrade(AuthenticatorTable.getPublicKeyAlg(c));
        auth.setNonce(AuthenticatorTable.getContentType(c));

        // Only a stored value of 1 sets a flag; insertAuthenticator writes 1 or 0, and any other
        // value also reads as false.
        if (AuthenticatorTable.getAttestFull(c) == 1) {
            auth.setValid(true);
        } else {
            auth.setValid(false);
        }
        if (AuthenticatorTable.getAttestSurrogate(c) == 1) {
            auth.setLocked(true);
        } else {
            auth.setLocked(false);
        }

        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return auth;
    }

    /**
     * Needs exactly one row matching both ids. publicKey and keyHandle are set from the arguments
     * rather than read back, and only attestation and counter come from the row.
     */
    public KeyRecord2 loadKeyInfo(byte[] aaid, byte[] keyId) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }
        if (keyId == null) {
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        truncateDbFile(false);
        Cursor c = null;

        try {
            String aaidString = Hex.encodeHex(aaid);
            String keyIdString = Hex.encodeHex(keyId);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).append("keyid").append(SDReadWriter.decodeString("")).append(keyIdString).append(RandomKeyGenerator.unscramble("")).toString();
            c = db.query("keyinfotbl", null,
                    whereClause, null, null, null, null);
            if (!(c.getCount() == 1)) {
                String temp = new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(Hex.encodeHex(aaid)).append(SDReadWriter.decodeString("")).append(Hex.encodeHex(keyId)).append(RandomKeyGenerator.unscramble("")).toString();
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""), temp);
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return null;
            }

            KeyRecord2 auth = new KeyRecord2();
            c.moveToFirst();
            auth.setPublicKey(aaid);
            auth.setKeyHandle(keyId);
            auth.setAttestation(KeyInfoTable.getKhAccessToken(c));
            auth.setCounter(KeyInfoTable.getSignCounter(c));
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return auth;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Counts key-info rows by running a full query and taking the cursor's count; 0 is returned
     * both for an empty table and on error.
     */
    public int countKeyInfos(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        try{
            truncateDbFile(false);
            Cursor c = db.query("keyinfotbl", null, null, null, null, null, null);
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return c.getCount();
        }catch(Exception e){
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return 0;
        }
    }

    /**
     * Unlike most readers it throws TlvException for a null aaid and for any query failure, yet
     * still returns null when no rows match. The seq number is appended to the WHERE clause, so
     * one call returns one session's rows. insertPalettes gives seq the session's position, so seq
     * 2 returns the triples of the third session.
     */
    public AuthenticatorInfo2[] loadPalettes(byte[] aaid, int seq) throws TlvException {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            throw new TlvException(RandomKeyGenerator.unscramble(""));
        }

        truncateDbFile(false);
        Cursor c = null;

        try {
            String aaidString = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).append("seq").append(SDReadWriter.decodeString("")).append(seq).toString();
            c = db.query("pallettetbl", null,
                    whereClause, null, null, null, "seq");
            int size = c.getCount();

            if (!(size > 0)) {
                OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + size);
                truncateDbFile(true);
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return null;
            }

            AuthenticatorInfo2[] authInfo = new AuthenticatorInfo2[size];
            int i = 0;
            c.moveToFirst();
            do {
                AuthenticatorInfo2 o = new AuthenticatorInfo2();
                o.setAaid(aaid);
                // The cast keeps only the low 16 bits of the seq value, and it is stored as the
                // algorithm while the three short readers fill counter, version and protection.
                o.setAlgorithm((short) PaletteTable.readSeq(c));
                o.setRegCounter(PaletteTable.readThirdShortValue(c));
                o.setVersion(PaletteTable.readAltShortValue(c));
                o.setProtection(PaletteTable
                        .readShortValue(c));
                authInfo[i++] = o;
            } while (c.moveToNext());
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return authInfo;
        } catch (Exception e) {
            OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            throw new TlvException(RandomKeyGenerator.unscramble(""));
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        }
    }

    /**
     * Reads one row per session for the aaid in seq order, with the same null and exception rules
     * as loadPalettes. The ImageHeaderTable readers are named after the columns insertPalettes
     * fills with a session's count, total, status, mode, type code, channel and level.
     */
    public ImageInfo[] loadAttestations(byte[] aaid) throws TlvException {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            throw new TlvException(SDReadWriter.decodeString(""));
        }

        truncateDbFile(false);
        Cursor c = null;

        try {
            String aaidString = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(aaidString).append(SDReadWriter.decodeString("")).toString();
            c = db.query("", null, whereClause, null,
                    null, null, "seq");
            int size = c.getCount();

            if (!(size > 0)) {
                OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString("") + size);
                truncateDbFile(true);
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString(""));
                return null;
            }

            // Sized from the row count, so the array index of each entry follows the seq order of
            // the query.
            ImageInfo[] evOs = new ImageInfo[size];
            int i = 0;
            c.moveToFirst();
            do {
                ImageInfo o = new ImageInfo();
                o.setData(aaid);
                o.setSize(ImageHeaderTable.readSeq(c));
                o.setOffset(ImageHeaderTable.readWidth(c));
                o.setCount(ImageHeaderTable.readHeight(c));
                o.setCode(ImageHeaderTable.readBitDepth(c));
                o.setMode(ImageHeaderTable.readColorType(c));
                o.setLevel(ImageHeaderTable.readCompression(c));
                o.setFlags(ImageHeaderTable.readFilter(c));
                o.setKind(ImageHeaderTable.readInterlace(c));
                evOs[i++] = o;
            } while (c.moveToNext());
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return evOs;
        } catch (Exception e) {
            OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            throw new TlvException(RandomKeyGenerator.unscramble(""));
        } finally {
            if (c != null) {
                c.close();
            }
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        }
    }

    /**
     * Writes one certtble row per certificate with seq equal to its array position.
     * registerAuthenticator rejects a null array before calling, since certs.length is read
     * outside any try. It stops at the first failure, and rows already written stay unless a
     * surrounding transaction is rolled back.
     */
    private boolean insertCerts(SQLiteDatabase tempDb, byte[] aaid, byte[][] certs) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        for (int i = 0; i < certs.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("aaid", aaid);
            cv.put("seq", i);
            cv.put("cert", certs[i]);

            try {
                if (tempDb.insertOrThrow("certtble", null,
                        cv) == -1) {
                    OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                            RandomKeyGenerator.unscramble(""));
                    truncateDbFile(true);
                    OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return false;
                }

            } catch (SQLException e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            } catch (Exception e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * The connection is a parameter despite its name; registerAuthenticator passes db, so the row
     * joins any transaction open on it. Only the failure paths end with truncateDbFile(true) here.
     */
    private boolean insertAuthenticator(SQLiteDatabase tempDb, KeyRecord auth) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        ContentValues cv = new ContentValues();

        truncateDbFile(false);
        cv.put("aaid", auth.getKey());
        // authenticatorindex and maxkeyhandles are stored as one-byte blobs from the record's mode
        // and version bytes; updateAuthenticatorIndex writes the index in the same form.
        byte[] b = new byte[] { auth.getMode() };
        cv.put("authenticatorindex", b);
        cv.put("attestprivkey", auth.getSalt());
        cv.put("wrapkey", auth.getIv());
        cv.put("regcounter", auth.getLength());
        cv.put("authenticatorversion", auth.getTimeout());
        cv.put("authenticatortype", auth.getTag());
        b = new byte[] { auth.getVersion() };
        cv.put("maxkeyhandles", b);
        cv.put("userverification", auth.getIdentifier());
        cv.put("keyprotection", auth.getWeight());
        cv.put("matcherprotection", auth.getPriority());
        cv.put("tcdisplay", auth.getSpan());
        cv.put("authenticationalg", auth.getRank());
        cv.put("publickeyalg", auth.getGrade());
        cv.put("contenttype", auth.getNonce());
        // Flags are stored as 1 or 0, the values readAuthenticator tests for.
        if (auth.isValid()) {
            cv.put("attestfull", 1);
        } else {
            cv.put("attestfull", 0);
        }
        if (auth.isLocked()) {
            cv.put("attestsurrogate", 1);
        } else {
            cv.put("attestsurrogate", 0);
        }

        try {
            if (tempDb.insertOrThrow("authenticatortbl", null,
                    cv) == -1) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                return false;
            }
        } catch (SQLException e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""),
                    RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * The steps run in a fixed order: build the record, insert the authenticator row, insert
     * certificates when the record is valid, then insert palette rows when the payload has
     * entries. Each failure returns false, but rows written by earlier steps stay in db unless the
     * caller wrapped the call in beginTransaction and ends it without setTransactionSuccessful.
     */
    public boolean registerAuthenticator(Payload payload, byte[] salt, byte[][] trustPems, byte[] iv, short tag,
            byte version, short length) {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));

        KeyRecord auth = buildAuthenticator(payload, salt, iv, tag, version, length);
        if (auth == null) {
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                    SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return false;
        }
        truncateDbFile(false);
        if (insertAuthenticator(db, auth)){
        } else {
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                    SDReadWriter.decodeString(""));
            truncateDbFile(true);
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return false;
        }

        byte[] aaid = auth.getKey();
        // Certificates are stored only for a valid record; a valid record with null trustPems
        // fails here after its authenticator row has already been inserted.
        if (auth.isValid()) {
            if (trustPems == null) {
                OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString(""));
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return false;
            }
            if (insertCerts(db, aaid, trustPems)){
            } else {
                OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                        SDReadWriter.decodeString(""));
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return false;
            }
        }

        // Short-circuit: insertPalettes runs only when entries is non-null; a null array means no
        // session or palette rows and still counts as success.
        if (payload.getEntries() != null
                && !insertPalettes(db, aaid, payload.getEntries())){
            OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                    SDReadWriter.decodeString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
            return false;

        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        return true;
    }

    /**
     * Inserts into db directly, so it joins an open transaction; any rejection from insertOrThrow
     * ends in false.
     */
    public boolean insertKeyInfo(KeyRecord2 keyRecord){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        ContentValues cv = new ContentValues();

        truncateDbFile(false);
        cv.put("aaid", keyRecord.getPublicKey());
        cv.put("keyid", keyRecord.getKeyHandle());
        cv.put("khaccesstoken", keyRecord.getAttestation());
        cv.put("signcounter", keyRecord.getCounter());

        try {
            if (db.insertOrThrow("keyinfotbl", null,
                    cv) == -1) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }

        } catch (SQLException e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * For each session it writes one row describing the session, then one pallettetbl row per
     * ShortTriple, all with the same aaid and with seq set to the session's position. Two
     * sessions, the first with three triples and the second with none, give two session rows with
     * seq 0 and 1 and three palette rows with seq 0.
     */
    private boolean insertPalettes(SQLiteDatabase tempDb, byte[] aaid, SessionRecord[] sessions) {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        truncateDbFile(false);
        for (int i = 0; i < sessions.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("aaid", aaid);
            cv.put("seq", i);

            cv.put("width", sessions[i].getCount());
            cv.put("height", sessions[i].getTotal());

            // Each status, mode, type code, channel and level byte is wrapped in a one-byte array,
            // so it is stored as a blob.
            cv.put("bitdepth", new byte[] { sessions[i]
                    .getStatus() });
            cv.put("colortype", new byte[] { sessions[i].getMode() });
            cv.put("compression", new byte[] { sessions[i].getTypeCode() });
            cv.put("filter", new byte[] { sessions[i].getChannel() });
            cv.put("interlace", new byte[] { sessions[i].getLevel() });

            try {
                if (tempDb.insertOrThrow("", null,
                        cv) == -1) {
                    OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                            SDReadWriter.decodeString(""));
                    truncateDbFile(true);
                    OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                truncateDbFile(true);
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return false;
            } catch (Exception e) {
                OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                truncateDbFile(true);
                OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                return false;
            }

            ShortTriple[] entries = sessions[i].getEntries();

            if (entries == null){
                // A session without triples keeps its own row; only its palette rows are skipped.
                continue;
            }

            for (int j = 0; j < entries.length; j++) {
                // A fresh ContentValues for each triple keeps the session columns written above
                // out of the palette row.
                cv = new ContentValues();
                cv.put("aaid", aaid);
                cv.put("seq", i);
                cv.put("",
                        entries[j].getFirst());
                cv.put("", entries[j].getSecond());
                cv.put("", entries[j].getThird());

                try {
                    if (tempDb.insertOrThrow("pallettetbl", null, cv) == -1) {
                        OnePassLogger.w(TAG, RandomKeyGenerator.unscramble(""),
                                SDReadWriter.decodeString(""));
                        truncateDbFile(true);
                        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                        return false;
                    }
                } catch (SQLException e) {
                    OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                    truncateDbFile(true);
                    OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                    return false;
                } catch (Exception e) {
                    OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString("") + e.getMessage());
                    truncateDbFile(true);
                    OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
                    return false;
                }
            }
        }

        truncateDbFile(true);
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        return true;
    }

    // Inserts a default config row for every stored authenticator.
    public boolean insertDefaultConfigs() {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        // One ContentValues is reused across rows because every row overwrites all three keys it
        // holds. Columns not put here are left out of the insert, so the table's defaults apply to
        // them.
        ContentValues cv = new ContentValues();
        // loadAuthenticators applies the allow-list, so only the authenticators it returns get a
        // config row.
        KeyRecord[] auths = loadAuthenticators();
        truncateDbFile(false);
        for (int i = 0; i < auths.length; i++) {
            cv.put("aaid", auths[i].getKey());
            cv.put("userverify", TokenTable.getVerifiedState());
            cv.put("tokenlifetime", TokenTable.getUnverifiedState());
            try {
                if (db.insertOrThrow("configtble", null, cv) == -1) {
                    OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                            RandomKeyGenerator.unscramble(""));
                    truncateDbFile(true);
                    OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return false;
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Runs the six statements returned by the table classes' getters, one per table, on the
     * connection passed in; upgradeTables calls it after running its own six statements.
     */
    public void createTables(SQLiteDatabase db) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        db.execSQL(AuthenticatorTable.getTableName());
        db.execSQL(CertTable.getLabel());
        db.execSQL(ImageHeaderTable.getLabel());
        db.execSQL(PaletteTable.getPlaceholder());
        db.execSQL(KeyInfoTable.getTableName());
        db.execSQL(TokenTable.getConfigName());
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * oldVersion and newVersion are not read: every call runs the same six statements and then
     * createTables on the connection passed in, not on the helper's own db.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        truncateDbFile(false);
        db.execSQL(RandomKeyGenerator.unscramble(""));
        db.execSQL(SDReadWriter.decodeString(""));
        db.execSQL(RandomKeyGenerator.unscramble(""));
        db.execSQL(SDReadWriter.decodeString(""));
        db.execSQL(RandomKeyGenerator.unscramble(""));
        db.execSQL(SDReadWriter.decodeString(""));
        createTables(db);
        truncateDbFile(true);
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
    }

    /**
     * Marks the open transaction for commit and does nothing when none is open, so it never
     * reaches SQLiteDatabase's check for a missing transaction; the commit itself happens in
     * endTransaction.
     */
    public void setTransactionSuccessful() {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + db.inTransaction());
        if(db.inTransaction()){
            db.setTransactionSuccessful();
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Writes the index as a one-byte blob, the same form insertAuthenticator uses, and needs
     * exactly one matching row. With several matches they are all updated before the method
     * returns false.
     */
    public boolean updateAuthenticatorIndex(byte[] aaid, byte index) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        String aaidString = Hex.encodeHex(aaid);
        String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).toString();
        try {
            ContentValues cv = new ContentValues();
            cv.put("authenticatorindex", new byte[] { index });
            if (db.update("authenticatortbl", cv, whereClause,
                    null) != 1) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Matches on both aaid and keyid and rewrites all four columns, writing the two matched
     * columns back with the values used to find the row, so only attestation and counter can
     * change. Exactly one row must match.
     */
    public boolean updateKeyInfo(KeyRecord2 keyRecord){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        String aaidString = Hex.encodeHex(keyRecord.getPublicKey());
        String keyIdString = Hex.encodeHex(keyRecord.getKeyHandle());
        String whereClause = SDReadWriter.decodeString("") 
                + aaidString 
                + RandomKeyGenerator.unscramble("") 
                + "keyid"
                + SDReadWriter.decodeString("") 
                + keyIdString
                + RandomKeyGenerator.unscramble("");

        truncateDbFile(false);
        try {
            ContentValues cv = new ContentValues();

            cv.put("aaid", keyRecord.getPublicKey());
            cv.put("keyid", keyRecord.getKeyHandle());
            cv.put("khaccesstoken", keyRecord.getAttestation());
            cv.put("signcounter", keyRecord.getCounter());
            if (db.update("keyinfotbl", cv, whereClause,
                    null) != 1) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * The caller supplies the new value and nothing is incremented here; readAuthenticator loads
     * this column into the record's length.
     */
    public boolean updateRegCounter(byte[] aaid, int counter) {
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        String aaidString = Hex.encodeHex(aaid);
        String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).toString();
        truncateDbFile(false);
        try {
            ContentValues cv = new ContentValues();
            cv.put("regcounter", counter);
            if (db.update("authenticatortbl", cv, whereClause,
                    null) != 1) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Writes every config column except aaid, which is only the match key. The row must already
     * exist, for example from insertDefaultConfigs, since zero updated rows return false.
     */
    public boolean updateConfig(DataBlock dataBlock){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));

        truncateDbFile(false);
        String aaidString = Hex.encodeHex(dataBlock.getPayload());
        String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidString).append(RandomKeyGenerator.unscramble("")).toString();
        try {
            ContentValues cv = new ContentValues();
            cv.put("userverify", dataBlock.getChannel());
            cv.put("tokenlifetime", dataBlock.getRevision());
            cv.put("passcode", dataBlock.getDigest());
            cv.put("tokencreationtime", dataBlock.getTimestamp());
            cv.put("tokenvalue", dataBlock.getTail());
            if (db.update("configtble", cv, whereClause, null) != 1) {
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""),
                        RandomKeyGenerator.unscramble(""));
                truncateDbFile(true);
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Resets a config row: channel and revision go back to the TokenTable states
     * insertDefaultConfigs writes, and digest, timestamp and tail become null, 0 and null. When
     * loadConfig finds no single row it returns null, the first setter then throws, and the catch
     * turns that into false.
     */
    public boolean refreshConfig(byte[] aaid){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        try{
            DataBlock dataBlock = loadConfig(aaid);
            dataBlock.setChannel(TokenTable.getVerifiedState());
            dataBlock.setRevision(TokenTable.getUnverifiedState());


            dataBlock.setDigest(null);
            dataBlock.setTimestamp(0L);
            dataBlock.setTail(null);

            if(!updateConfig(dataBlock)){
                OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
                return false;
            }
        }catch(Exception e){
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Deletes every key-info row for the aaid whatever its keyid, unlike deleteKeyInfoById; zero
     * matches still return true.
     */
    public boolean deleteKeyInfo(byte[] aaid){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        truncateDbFile(false);
        try{
            String aaidStr = Hex.encodeHex(aaid);
            String whereClause = new StringBuilder().insert(0, SDReadWriter.decodeString("")).append(aaidStr).append(RandomKeyGenerator.unscramble("")).toString();
            db.delete("keyinfotbl", whereClause, null);
            truncateDbFile(true);
        }catch(Exception e){
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            truncateDbFile(true);
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        truncateDbFile(true);
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Keeps the instance and its open connection but drops its context, and the next getInstance
     * puts a context back before returning it. It is not synchronized, unlike getInstance.
     */
    public static void releaseInstance(){
        if(instance != null)
            instance.clearContext();
    }
    private void clearContext(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        context = null;
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }

    // Hex digest of the bundled asset database, or null if it cannot be read.
    public String computeAssetHash(){
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), SDReadWriter.decodeString(""));
        byte[] digestedHash = null;

        try {
            InputStream is = context.getAssets().open("");
            byte[] byteBuff =  new byte[4096];
            // The algorithm name comes from a helper; an unknown name throws, the catch below logs
            // it, and the method returns null.
            MessageDigest messageDigest = MessageDigest.getInstance(RandomKeyGenerator.unscramble(""));
            int len = 0;
            // Reads until -1. A zero-length read adds nothing to the digest and the loop just
            // reads again.
            do {
                len = is.read(byteBuff);
                if(len > 0){
                    messageDigest.update(byteBuff,0,len);
                }
            } while (len != -1);

            is.close();
            digestedHash = messageDigest.digest();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }

        if(digestedHash == null){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return null;
        }

        StringBuffer hexString = new StringBuffer();
        for (int i=0; i<digestedHash.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading one, giving
            // two digits per byte with its leading zero kept: 0x0a becomes 0x10a, then "10a", then
            // "0a"; the mask turns a byte of -1 into 255, giving "ff".
            hexString.append(Integer.toString((digestedHash[i]&0xff) + 0x100, 16).substring(1));
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return hexString.toString();
    }

    // Compares the stored asset hash with the current one; stores the new hash when they differ.
    private boolean isAssetHashUnchanged(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String hashedKey = prefs.getString("", "");
        String calculatedHash = computeAssetHash();

        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + hashedKey);
        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + calculatedHash);
        // A null digest from computeAssetHash never equals the stored string, so an asset that
        // cannot be read always counts as changed.
        if(!hashedKey.equals(calculatedHash)){
            OnePassLogger.w(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("", calculatedHash);
            // commit writes synchronously before any data is moved, so a later start compares
            // against this new value whether or not the migration that follows finishes.
            editor.commit();
            OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
            return false;
        }
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Recomputes the digest and stores it unconditionally with a synchronous commit;
     * migrateIfNeeded calls it right after replaceDbWithTmp.
     */
    private void storeAssetHash(){
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        String calculatedHash = computeAssetHash();
        OnePassLogger.i(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble("") + calculatedHash);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("", calculatedHash);
        editor.commit();
        OnePassLogger.d(TAG, SDReadWriter.decodeString(""), RandomKeyGenerator.unscramble(""));
    }
}
