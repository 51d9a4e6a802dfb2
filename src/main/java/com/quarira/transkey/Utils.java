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

	public static void saveDummySymbolIndexList(Context paramContext, List<Integer> paramList, int paramInt)
    {
		Utils.saveIntListPrefs(StringCodec.decode((Object) ""), paramContext, paramList);
	    Utils.saveIntPrefs(KeyDerivation.unmaskText(""), paramContext, paramInt);
	}
	
	public static void saveDummyNumberIndexList(Context paramContext, List<Integer> paramList) {
		Utils.saveIntListPrefs(StringCodec.decode((Object) ""), paramContext, paramList);
	}
	
	public static void saveDummyTextIndexList(Context paramContext, List<Integer> paramList) {
		Utils.saveIntListPrefs(KeyDerivation.unmaskText(""), paramContext, paramList);
	}
	
	private static int readIntPref(String key, Context paramContext)
	  {
	    return paramContext.getSharedPreferences(StringCodec.decode((Object) ""), Context.MODE_PRIVATE).getInt(key, -1);
	  }
	
	public static void saveIntPrefs(String paramString, Context paramContext, int paramInt)
	  {
	    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(KeyDerivation.unmaskText(""), Context.MODE_PRIVATE).edit();
	    localEditor.putInt(paramString, paramInt);
	    localEditor.commit();
	  }
	
	public static void saveIntListPrefs(String paramString, Context paramContext, List<Integer> paramList)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(StringCodec.decode((Object) ""), Context.MODE_PRIVATE);
	    String str = "";
	    Iterator<Integer> localIterator = paramList.iterator();
	    while (true)
	    {
	      if (!localIterator.hasNext())
	      {
	        localSharedPreferences.edit();
	        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
	        localEditor.putString(paramString, str);
	        localEditor.commit();
	        return;
	      }
	      str = new StringBuilder().insert(0, str).append(localIterator.next()).append(KeyDerivation.unmaskText("")).toString();
	    }
	  }
	
	public static ArrayList<Integer> readIntArrayPrefs(String paramString, Context paramContext)
	  {
	    String str = paramContext.getSharedPreferences(KeyDerivation.unmaskText(""), Context.MODE_PRIVATE).getString(paramString, "");
	    StringTokenizer localStringTokenizer = new StringTokenizer(str, StringCodec.decode((Object) ""));
	    ArrayList<Integer> localArrayList = new ArrayList<Integer>();
	    while (true)
	    {
	      if (!localStringTokenizer.hasMoreTokens()) {
	        return localArrayList;
	      }
	      localArrayList.add(Integer.valueOf(Integer.parseInt(localStringTokenizer.nextToken())));
	    }
	  }
	
	public static ArrayList<Integer> loadDummySymbolIndexList(Context paramContext, int paramInt)
	  {
		ArrayList<Integer> localArrayList = null;
	    if(paramInt == readIntPref(StringCodec.decode((Object) ""),paramContext)) {
	    	localArrayList = readIntArrayPrefs(KeyDerivation.unmaskText(""), paramContext); 
	    }
	    
	    if (localArrayList == null) localArrayList = new ArrayList<Integer>();
	    return localArrayList;
	  }
	  
	public static ArrayList<Integer> loadDummyNumberIndexList(Context paramContext)
	  {
		ArrayList<Integer> localArrayList = readIntArrayPrefs(StringCodec.decode((Object) ""), paramContext);
	    if (localArrayList == null) localArrayList = new ArrayList<Integer>();
	    return localArrayList;
	  }
	  
	public static ArrayList<Integer> loadDummyTextIndexList(Context paramContext)
	  {
	    ArrayList<Integer> localArrayList = readIntArrayPrefs(KeyDerivation.unmaskText(""), paramContext);
	    if (localArrayList == null) localArrayList = new ArrayList<Integer>();
	    return localArrayList;
	  }
	
	public static float convertDpToPixel(float paramFloat, Context paramContext)
	  {
	    Resources localResources = paramContext.getResources();
	    DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
	    return paramFloat * (localDisplayMetrics.densityDpi / 160.0F);
	  }
	
	public static void vibrate(Context paramContext, int amplitude, int duration) {
		//Clamp amplitude between -1 and 255
	    if(amplitude < -1) amplitude = -1;
	    if(amplitude > 255) amplitude = 255;
	    //Clamp duration to at least 0
	    if(duration < 0) duration = 0;
		
	   //Try to get a vibrator 
	    Vibrator vibrator = (Vibrator)paramContext.getSystemService(KeyDerivation.unmaskText(""));
	    if(vibrator==null)return;
	    
	    //what version are we on
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	    	vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
	    }else { vibrator.vibrate(duration);}
		
	}
	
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
	
	public static float convertPixelsToDp(float paramFloat, Context paramContext)
	  {
	    Resources localResources = paramContext.getResources();
	    DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
	    return paramFloat / (localDisplayMetrics.densityDpi / 160.0F);
	  }
	
	public static byte[] copyOfRange(byte[] original, int start, int end) {
	    byte[] copy = new byte[end-start];
	    
	    System.arraycopy(original, start, copy, 0, end-start);
	    return copy;
	}
	
	public static void setTextSizeFromString(EditText editText, String editTextSize) {
		if (editText == null || editTextSize == null)
			return;
		
		int units = TypedValue.COMPLEX_UNIT_PX;
		String value = editTextSize.toLowerCase();
		int endIndex = value.length();

		if (value.endsWith(StringCodec.decode((Object) ""))) {
			units = TypedValue.COMPLEX_UNIT_PX;
			endIndex = value.indexOf(KeyDerivation.unmaskText(""));
		} else if (value.endsWith(StringCodec.decode((Object) ""))) {
			units = TypedValue.COMPLEX_UNIT_DIP;
			endIndex = value.indexOf(KeyDerivation.unmaskText(""));
		} else {
			if (value.endsWith(StringCodec.decode((Object) ""))) {
				endIndex = value.indexOf(KeyDerivation.unmaskText(""));
			}
			// sp
			units = TypedValue.COMPLEX_UNIT_SP;
		}

		float number = Float.parseFloat(value.substring(0, endIndex));
		if (number > 0)
			editText.setTextSize(units, number);
	}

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
			hexNumber = StringCodec.decode((Object) "") + Integer.toHexString(0xff & ba[x]);
			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}
		
}
