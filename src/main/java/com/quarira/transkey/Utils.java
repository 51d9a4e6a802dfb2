/*
 * Static helpers for a keypad: storing lists of dummy-key indexes in SharedPreferences as
 * delimited strings, dp/pixel conversion, vibration, parsing a text-size string and hex/byte
 * conversion. Preference file names, keys and separators all come from StringCodec.decode or
 * KeyDerivation.unmaskText calls. A saved list can only be loaded again when the save and load
 * paths resolve to the same file, key and separator.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.quarira.transkey.pattern.zhanghai.StringCodec;
import com.quarira.transkey.pbkdf.KeyDerivation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utils {

	/**
	 * Saves the index list together with the dummy count; loadDummySymbolIndexList returns that
	 * list only when the caller passes the same count, so a changed count yields an empty list.
	 */
	public static void saveDummySymbolIndexList(Context context, List<Integer> indexes, int dummyCharCount)
    {
		Utils.saveIntListPrefs(StringCodec.decode((Object) ""), context, indexes);
	    Utils.saveIntPrefs(KeyDerivation.unmaskText(""), context, dummyCharCount);
	}
	
	public static void saveDummyNumberIndexList(Context context, List<Integer> indexes) {
		Utils.saveIntListPrefs(StringCodec.decode((Object) ""), context, indexes);
	}
	
	public static void saveDummyTextIndexList(Context context, List<Integer> indexes) {
		Utils.saveIntListPrefs(KeyDerivation.unmaskText(""), context, indexes);
	}
	
	private static int readIntPref(String key, Context context)
	  {
	    // Returns -1 when the key is absent.
	    return context.getSharedPreferences(StringCodec.decode((Object) ""), Context.MODE_PRIVATE).getInt(key, -1);
	  }
	
	public static void saveIntPrefs(String key, Context context, int value)
	  {
	    SharedPreferences.Editor localEditor = context.getSharedPreferences(KeyDerivation.unmaskText(""), Context.MODE_PRIVATE).edit();
	    localEditor.putInt(key, value);
	    // commit() writes to disk synchronously on the calling thread; its boolean result is
	    // ignored.
	    localEditor.commit();
	  }
	
	/**
	 * Each value is followed by the separator, the last one included; a list [3, 7] becomes "3",
	 * separator, "7", separator, and an empty list stores "".
	 */
	public static void saveIntListPrefs(String key, Context context, List<Integer> values)
	  {
	    SharedPreferences localSharedPreferences = context.getSharedPreferences(StringCodec.decode((Object) ""), Context.MODE_PRIVATE);
	    String joined = "";
	    Iterator<Integer> localIterator = values.iterator();
	    while (true)
	    {
	      if (!localIterator.hasNext())
	      {
	        localSharedPreferences.edit();
	        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
	        localEditor.putString(key, joined);
	        localEditor.commit();
	        return;
	      }
	      // insert(0, joined) puts the accumulated text first, so this appends the next value and
	      // a separator; the whole string is rebuilt on each pass.
	      joined = new StringBuilder().insert(0, joined).append(localIterator.next()).append(KeyDerivation.unmaskText("")).toString();
	    }
	  }
	
	public static ArrayList<Integer> readIntArrayPrefs(String key, Context context)
	  {
	    String stored = context.getSharedPreferences(KeyDerivation.unmaskText(""), Context.MODE_PRIVATE).getString(key, "");
	    // StringTokenizer skips empty tokens, so the trailing separator adds no element and a
	    // missing key ("") gives an empty list; a non-numeric token throws NumberFormatException.
	    StringTokenizer localStringTokenizer = new StringTokenizer(stored, StringCodec.decode((Object) ""));
	    ArrayList<Integer> localArrayList = new ArrayList<Integer>();
	    while (true)
	    {
	      if (!localStringTokenizer.hasMoreTokens()) {
	        return localArrayList;
	      }
	      localArrayList.add(Integer.valueOf(Integer.parseInt(localStringTokenizer.nextToken())));
	    }
	  }
	
	public static ArrayList<Integer> loadDummySymbolIndexList(Context context, int dummyCharCount)
	  {
		ArrayList<Integer> localArrayList = null;
	    // Any count other than the stored one, including the -1 returned for a missing key, leaves
	    // the list null and falls through to an empty list.
	    if(dummyCharCount == readIntPref(StringCodec.decode((Object) ""),context)) {
	    	localArrayList = readIntArrayPrefs(KeyDerivation.unmaskText(""), context); 
	    }
	    
	    if (localArrayList == null) localArrayList = new ArrayList<Integer>();
	    return localArrayList;
	  }
	  
	public static ArrayList<Integer> loadDummyNumberIndexList(Context context)
	  {
		ArrayList<Integer> localArrayList = readIntArrayPrefs(StringCodec.decode((Object) ""), context);
	    if (localArrayList == null) localArrayList = new ArrayList<Integer>();
	    return localArrayList;
	  }
	  
	public static ArrayList<Integer> loadDummyTextIndexList(Context context)
	  {
	    ArrayList<Integer> localArrayList = readIntArrayPrefs(KeyDerivation.unmaskText(""), context);
	    if (localArrayList == null) localArrayList = new ArrayList<Integer>();
	    return localArrayList;
	  }
	
	public static float convertDpToPixel(float dp, Context context)
	  {
	    Resources localResources = context.getResources();
	    DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
	    // densityDpi / 160 is the pixels-per-dp factor; at 480 dpi, 10 dp gives 30 px.
	    return dp * (localDisplayMetrics.densityDpi / 160.0F);
	  }
	
	public static void vibrate(Context context, int amplitude, int duration) {
		//Clamp amplitude between -1 and 255
	    if(amplitude < -1) amplitude = -1;
	    if(amplitude > 255) amplitude = 255;
	    //Clamp duration to at least 0
	    if(duration < 0) duration = 0;
		
	   //Try to get a vibrator 
	    Vibrator vibrator = (Vibrator)context.getSystemService(KeyDerivation.unmaskText(""));
	    if(vibrator==null)return;
	    
	    //what version are we on
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	    	//the one-shot effect refuses a zero amplitude or duration: neither vibrates
	    	if(amplitude != 0 && duration > 0) vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
	    }else { vibrator.vibrate(duration);}
		
	}
	
	/**
	 * Returns one {key, value} row per entry in insertion order; {5=2, 1=9} becomes [[5,2],[1,9]];
	 * a null value throws NullPointerException on unboxing.
	 */
	public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> linkedHashMap) {
		if(linkedHashMap == null) return new int[0][0];
		
	    int[][] ret = new int[linkedHashMap.size()][2];
	    int i = 0;
	    
	    for (Map.Entry<Integer, Integer> line: linkedHashMap.entrySet()) {
	         ret[i][0] = line.getKey();
	         ret[i++][1] = line.getValue();
	    }

	    return ret;
	}
	
	public static float convertPixelsToDp(float px, Context context)
	  {
	    Resources localResources = context.getResources();
	    DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
	    // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
	    return px / (localDisplayMetrics.densityDpi / 160.0F);
	  }
	
	/**
	 * end is exclusive; end < start throws NegativeArraySizeException and bounds past original
	 * throw from System.arraycopy.
	 */
	public static byte[] copyOfRange(byte[] original, int start, int end) {
	    byte[] copy = new byte[end-start];
	    
	    System.arraycopy(original, start, copy, 0, end-start);
	    return copy;
	}
	
	public static void setTextSizeFromString(EditText editText, String editTextSize) {
		if (editText == null || editTextSize == null)
			return;
		
		int units = TypedValue.COMPLEX_UNIT_PX;
		// Lowercasing first makes suffix matching case-insensitive.
		String value = editTextSize.toLowerCase();
		int endIndex = value.length();

		if (value.endsWith(StringCodec.decode((Object) ""))) {
			units = TypedValue.COMPLEX_UNIT_PX;
			endIndex = value.indexOf(KeyDerivation.unmaskText(""));
		} else if (value.endsWith(StringCodec.decode((Object) ""))) {
			units = TypedValue.COMPLEX_UNIT_DIP;
			endIndex = value.indexOf(KeyDerivation.unmaskText(""));
		} else {
			// A string without any matched suffix is parsed whole and treated as sp.
			if (value.endsWith(StringCodec.decode((Object) ""))) {
				endIndex = value.indexOf(KeyDerivation.unmaskText(""));
			}
			// sp
			units = TypedValue.COMPLEX_UNIT_SP;
		}

		// The number is the text before the index found above; malformed text throws
		// NumberFormatException, and zero or negative sizes leave the text size unchanged.
		float number = Float.parseFloat(value.substring(0, endIndex));
		if (number > 0)
			editText.setTextSize(units, number);
	}

	/**
	 * Each pair of hex digits becomes one byte, so an odd trailing digit is dropped; "0aff" gives
	 * {10, -1}, since 255 cast to byte is -1.
	 */
	public static byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() == 0)
			return null;

		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}

		return ba;
	}
	
	public static String byteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0)
			return null;
	
		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			// Masking with 0xff turns a signed byte into 0–255, so a negative byte does not
			// produce a sign-extended hex string; only the last two characters of the prefixed
			// digits are appended.
			hexNumber = StringCodec.decode((Object) "") + Integer.toHexString(0xff & ba[x]);
			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}
		
}
