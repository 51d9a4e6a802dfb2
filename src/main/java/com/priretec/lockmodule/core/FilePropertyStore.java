/*
 * Keeps pattern records as one JSON object stored under a single key of a java.util.Properties
 * file. The constructor reads that key once into the in-memory `patterns` object. savePattern,
 * removePattern and clear change that object and then rewrite its whole serialized form through
 * writeProperty, while loadPattern and size read only memory. Records are keyed by their index
 * written as a decimal string. The other methods rely on the constructor having received a
 * non-empty path, because only that branch sets `filePath`, `properties` and `patterns`.
 */
package com.priretec.lockmodule.core;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.model.PatternRecord;
import com.dalleria.common.logger.OnePassLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

/**
 * File based property store for pattern records.
 */
public class FilePropertyStore {
    /**
     * Set only by the constructor's non-empty branch and read by both file helpers.
     */
    private String filePath = null;
    /**
     * Shared by readProperty and writeProperty; each call loads the file into it again, so it
     * gathers every key the file has held.
     */
    private Properties properties = null;
    /**
     * In-memory map from index string to record JSON. Reads are served from here, and every write
     * serializes all of it.
     */
    private JSONObject patterns;
    /**
     * Single property name under which the whole JSON map is stored, so one file write always
     * replaces every record at once.
     */
    private static final String dataKey = "P_DATA";
    private final String tag = "FileProperty";

    public FilePropertyStore(String propertiesFile) {
        OnePassLogger.d(tag, tag, decodeString(""));

        // With an empty path none of the fields are assigned, so the instance holds no data.
        if (propertiesFile.equals("") || propertiesFile == null) {
            OnePassLogger.w(tag, tag, PatternManager.decode(""));
            OnePassLogger.d(tag, tag, decodeString(""));
        } else {
            OnePassLogger.i(tag, tag, PatternManager.decode("") + propertiesFile);
            filePath = propertiesFile;
            properties = new Properties();
            try {
                // readProperty returns null both when the key is absent and when the file had to
                // be created, and either case starts an empty map.
                String pattern = readProperty(dataKey);
                if (pattern != null) {
                    patterns = new JSONObject(pattern);
                } else {
                    patterns = new JSONObject();
                }
            } catch (Exception e) {
                OnePassLogger.e(tag, tag, decodeString("") + e.getMessage());
                OnePassLogger.e(tag, tag, "파일 로딩에 실패했습니다");
                patterns = new JSONObject();
            }
            OnePassLogger.d(tag, tag, PatternManager.decode(""));
        }
    }

    /**
     * Saves a pattern record to the data file.
     *
     * @return true on success
     */
    public boolean savePattern(PatternRecord record) {
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
        try {
            if (record == null) {
                OnePassLogger.w(tag, decodeString(""), PatternManager.decode(""));
                OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                return false;
            }
            // JSONObject.put replaces any entry under the same key, so saving index 3 twice keeps
            // only the second record.
            patterns.put("" + record.getIndex(), record.toJson());
            // The map is changed before the write, so if the write fails the record still stays in
            // memory and loadPattern still returns it.
            boolean result = writeProperty(dataKey, patterns.toString());
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return result;
        } catch (Exception e) {
            OnePassLogger.e(tag, decodeString(""), e.getMessage());
            OnePassLogger.e(tag, PatternManager.decode(""), "파일 저장에 실패했습니다");
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return false;
        }
    }

    /**
     * Removes a pattern record from the data file.
     *
     * @return true on success
     */
    public boolean removePattern(int index) {
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
        try {
            // Negative indexes are rejected before anything is touched, because no record is ever
            // keyed by them.
            if (index < 0) {
                OnePassLogger.w(tag, decodeString(""), PatternManager.decode(""));
                OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                return false;
            } else {
                OnePassLogger.i(tag, decodeString(""), PatternManager.decode("") + index);
                // Removing an index that was never stored changes nothing, but the map is still
                // rewritten and the write result is returned.
                patterns.remove(index + "");
                boolean result = writeProperty(dataKey, patterns.toString());
                OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                return result;
            }
        } catch (Exception e) {
            OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return false;
        }
    }

    /**
     * Remove all pattern information.
     *
     * @return true on success
     */
    public boolean clear() {
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
        try {
            // The empty map serializes as "{}", two characters, so it passes writeProperty's
            // empty-value check and really overwrites the file.
            patterns = new JSONObject();
            boolean result = writeProperty(dataKey, patterns.toString());
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return result;
        } catch (Exception e) {
            OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return false;
        }
    }

    /**
     * Loads a pattern record from the data file.
     *
     * @return PatternRecord, or null if none is stored under the index
     */
    public PatternRecord loadPattern(int index) {
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
        PatternRecord record = null;

        if (index < 0) {
            OnePassLogger.w(tag, decodeString(""), PatternManager.decode("") + index);
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return null;
        }
        OnePassLogger.i(tag, decodeString(""), PatternManager.decode("") + index);
        try {
            // JSONObject.get throws when no entry has this key, and the catch below turns that
            // into a null return.
            JSONObject json = (JSONObject) patterns.get("" + index);
            // Each of the six fields read here must be present with a usable type; a missing one
            // throws and the whole load yields null.
            int patternIndex = json.getInt("PATTERN_INDEX");
            String id = json.getString("PATTERN_ID");
            int wrong = json.getInt("PATTERN_WRONG");
            String hash = json.getString("PATTERN_HASH");
            String sequence = json.getString("PATTERN_SR");
            String time = json.getString("PATTERN_TIME");
            String resolve1 = json == null ? decodeString("") : json.getString("PATTERN_RESOLVE1");
            String resolve2 = json == null ? PatternManager.decode("") : json.getString("PATTERN_RESOLVE2");
            String resolve3 = json == null ? decodeString("") : json.getString("PATTERN_RESOLVE3");
            // The constructor takes the hash before the sequence and the wrong count after it,
            // which is not the order the fields are read above.
            record = new PatternRecord(patternIndex, id, hash, sequence, wrong, time, resolve1, resolve2, resolve3);

            // Logging (the hash itself is not written to the log)
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString(""));
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + sequence);
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + wrong);
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + time);
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + resolve1);
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + resolve2);
            OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + resolve3);


        } catch (Exception e) {
            OnePassLogger.e(tag, PatternManager.decode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(tag, PatternManager.decode(""), "등록된 데이터가 없습니다");
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return null;
        }
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
        return record;
    }

    /**
     * Returns the number of stored patterns.
     *
     * @return number of patterns
     */
    public int size() {
        // Counts top-level keys, which means distinct stored indexes.
        OnePassLogger.i(tag, decodeString(""), PatternManager.decode("") + patterns.length());
        return patterns.length();
    }

    /**
     * Write pattern data to the data file.
     *
     * @param strKey     property name
     * @param strProperty serialized pattern data
     * @return true : success, false : fail
     */
    private boolean writeProperty(String strKey, String strProperty) {
        // Nonzero only after the file was found missing, which sends control to the append
        // fallback below.
        int nTry = 0; // if not exist, make it, So try again
        boolean bReturn = false;
        OnePassLogger.d(tag, PatternManager.decode(""), decodeString(""));

        OnePassLogger.i(tag, PatternManager.decode(""), decodeString("") + strKey);
        // The stored pattern data is not written to the log
        OnePassLogger.i(tag, PatternManager.decode(""), decodeString(""));

        if (filePath.equals("") || filePath == null) {
            OnePassLogger.w(tag, PatternManager.decode(""), decodeString(""));
            OnePassLogger.d(tag, PatternManager.decode(""), decodeString(""));
            return false;
        } else if (strKey.equals("") || strKey == null) {
            OnePassLogger.w(tag, PatternManager.decode(""), decodeString(""));
            OnePassLogger.d(tag, PatternManager.decode(""), decodeString(""));
            return false;
        } else if (strProperty.equals("") || strProperty == null) {
            OnePassLogger.w(tag, PatternManager.decode(""), decodeString(""));
            OnePassLogger.d(tag, PatternManager.decode(""), decodeString(""));
            return false;
        } else {
            FileInputStream fis = null;

            try {
                // Loading the current file first means the later store keeps the file's other keys
                // and does not write only this one.
                fis = new FileInputStream(filePath);
                properties.load(fis);
                fis.close();

                // Save properties
                properties.setProperty(strKey, strProperty);

                // Opening the output stream truncates the file, and store then writes every
                // property held in `properties`.
                FileOutputStream fos = new FileOutputStream(filePath);
                properties.store(fos, null);
                fos.close();

                bReturn = true;
                nTry = 0; // success
            } catch (FileNotFoundException e) {
                OnePassLogger.e(tag, PatternManager.decode(""), decodeString("") + e.getMessage());
                OnePassLogger.e(tag, PatternManager.decode(""), "데이터 파일이 존재하지 않습니다");
                bReturn = false;
                nTry = 1;
            } catch (Exception e) {
                OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());
                bReturn = false;
                OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                return bReturn;
            }
        }

        // The append mode creates the file if needed and adds one line: the key, a separator
        // string, the value, and a terminator looked up from system properties.
        if (nTry != 0) {
            FileWriter fw = null;

            try {
                // The data file is missing: create it by appending the entry
                fw = new FileWriter(filePath, true);
                // Save properties
                fw.write(strKey + decodeString("") + strProperty + System.getProperty(PatternManager.decode("")));
            } catch (IOException e) {
                OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());
                bReturn = false;
                OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                return bReturn;
            } finally {
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                    OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());
                    bReturn = false;
                    OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                    return bReturn;
                }
            }
        }
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
        // On the fallback path `bReturn` keeps the false set in the FileNotFoundException catch,
        // so the caller sees false even when the append succeeds.
        return bReturn;
    }

    /**
     * Reads a property value from the data file.
     *
     * @param strKey property name
     * @return property value, or null
     */
    private String readProperty(String strKey)
    {
        OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));

        String strReturn = null;

        if (filePath.equals("") || filePath == null) {
            OnePassLogger.w(tag, decodeString(""), PatternManager.decode(""));
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return null;
        } else if (strKey.equals("") || strKey == null) {
            OnePassLogger.w(tag, decodeString(""), PatternManager.decode(""));
            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return null;
        } else {
            OnePassLogger.i(tag, decodeString(""), PatternManager.decode("") + strKey);
            FileInputStream fis = null;
            try {
                // The inner try handles read errors, and the outer finally closes the stream on
                // every path, including the early return for a missing file.
                try {
                    fis = new FileInputStream(filePath);
                    // Fills the shared `properties` object, so keys from this file stay in it for
                    // later writes.
                    properties.load(fis);
                    // getProperty returns null when the key is absent, which the constructor
                    // treats as no saved patterns.
                    strReturn = properties.getProperty(strKey);
                } catch (FileNotFoundException e) {
                    //New Pattern File( create the file)
                    File file = new File(filePath);
                    try {
                        // A missing file is created empty so that later reads find it. A failure
                        // to create it is only logged, and null is still returned.
                        file.createNewFile();
                    } catch (IOException e1) {
                        OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e1.getMessage());
                    }
                    OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
                    return null;
                } catch (Exception e) {
                    OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    OnePassLogger.e(tag, decodeString(""), PatternManager.decode("") + e.getMessage());

                }
            }

            OnePassLogger.d(tag, decodeString(""), PatternManager.decode(""));
            return strReturn;
        }
    }

    /**
     * Decodes an obfuscated string: characters are XORed with 0x46 and 0x68
     * alternately, starting from the last character.
     */
    public static String decodeString(String encoded) {
        // Works backwards in pairs: the last character uses the first constant and the one before
        // it uses the second. For length 3, index 2 gets the first, index 1 the second, index 0
        // the first, and then the loop stops when prev becomes -1.
        int length = encoded.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (encoded.charAt(i) ^ 0x46);
            int prev = i - 1;
            // Stops an odd-length input from reading index -1 once the first character has been
            // handled alone.
            if (prev < 0) {
                break;
            }
            chars[prev] = (char) (encoded.charAt(prev) ^ 0x68);
            i -= 2;
        }
        return new String(chars);
    }
}
