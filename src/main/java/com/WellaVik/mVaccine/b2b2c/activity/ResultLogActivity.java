/*
 * Shows a list of flagged package entries read from DBManager, either the vaccine list or the
 * malware list depending on an intent flag, and lets the user start an external activity for each
 * marked entry. onCreate reads its options from the launching intent, loads rows through getVList
 * or getMalwareList and renewalVList, fills each row map with package details through loadBaseInfo
 * and binds a ResultAdapter; onResume reloads the list the same way. cureApp starts one activity
 * per marked row, using the row index as request code, and onActivityResult checks whether each
 * package is still installed, deleting the row and rebuilding the list when it is gone. Results go
 * back to the caller only through setResultWithLog with fixed codes, and two status notifications
 * (ids 12345 and 123456) are posted or cancelled as the list changes. The DBManager is a static
 * field shared by every instance; onCreate creates it when null and onDestroy closes it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.XorStrings;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.solrelia.smartmedic.VLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class ResultLogActivity extends Activity {
    /**
     * Index of the marked row that onActivityResult waits for; -1 means no marked row was found by
     * the last cureApp call.
     */
    public int selectedIndex;
    /**
     * Set to 100 in the constructor; once a list reaches this size the limited queries are used,
     * and lists larger than it are filled without icons.
     */
    public final int maxItems;
    public static String TAG = "";
    /**
     * Shared by all instances of the activity; created only when null in onCreate and closed in
     * onDestroy.
     */
    public static DBManager dbManager;
    public ListView listView;
    /**
     * Row maps from renewalVList; positions in this list serve as request codes and are stored in
     * cureIndexes, so removing a row shifts the positions of every later row.
     */
    public ArrayList itemList;
    public NotificationManager notificationManager;
    public static final String EMPTY_ACTION = "";
    
    public String action;
    public boolean showVaccineOption;
    public boolean showScanOption;
    public boolean scanAllowed;
    public boolean showDetail;
    public boolean isVaccineList;
    public boolean showCureOption;
    public boolean backgroundScan;
    public boolean forceScan;
    public boolean vibrateEnabled;
    public boolean showAlarm;
    public boolean soundEnabled;
    public boolean showRescan;
    public boolean showRetry;
    public boolean showIgnore;
    public boolean autoFinish;
    public boolean isSingleMode;
    public boolean showSound;
    /**
     * String forms of the row indexes started by the last cureApp call, in descending order
     * because that loop runs from the end of the list.
     */
    public ArrayList cureIndexes;
    public boolean clearOnStart;
    public Button cureButton;
    public Button cancelButton;
    public AlertDialog cureDialog;
    public boolean showSummary;
    public String extraMessage;
    public boolean notifyOnFinish;
    public static final int RESULT_CODE_DEFAULT = 777;
    /**
     * Notification id for the notification that opens BackgroundScan; runResultLogNotification
     * cancels it.
     */
    public static final int NOTI_ID_START = 12345;
    /**
     * Notification id for the notification that reopens this activity; clearNotifications and
     * runStartNotification cancel it.
     */
    public static final int NOTI_ID_RESULT = 123456;

    /**
     * Reads a class-path resource whose name is a fixed prefix plus the given name and decodes it
     * into a BitmapDrawable.
     */
    public static Drawable loadDrawable(Class clazz, String name)
    {
        InputStream stream = clazz.getResourceAsStream(XorStrings.decode("") + name);
        BitmapDrawable drawable = new BitmapDrawable(stream);
        // The BitmapDrawable constructor has already read the stream, so it can be closed here; a
        // missing resource gives a null stream, which is skipped.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
    
    /**
     * Always removes the result notification; the start notification is posted again only when
     * neither of the first two conditions holds and notifyOnFinish is set.
     */
    private void clearNotifications() {
    	NotificationHelper.cancel(getApplicationContext(), NOTI_ID_RESULT);
    	
    	// The first two branches are empty on purpose: they only keep those cases from reaching
    	// runStartNotification.
    	if (XorStrings.decode("").equals(action) && !extraMessage.equalsIgnoreCase(CheckRemoteOption.decode(""))) {
    		;
    	} else if (isSingleMode) {
    		;
    	} else if (notifyOnFinish) {
    		runStartNotification();
    	}
    }

    /**
     * Every result code goes through here so it is logged by ResultHelper before setResult stores
     * it for the caller.
     */
    private void setResultWithLog(int resultCode) {
    	ResultHelper.log(getApplicationContext(), resultCode, new String[0]);
    	setResult(resultCode);
    }
    
    private void sendResultBroadcast(String value) {
        // Sends only when the launch action matches and Global.useBroadcast is on; the callers in
        // this class test useBroadcast as well.
        if (XorStrings.decode("").equals(action) && Global.useBroadcast == true) {
        	Intent intent = new Intent();
		    intent.setAction("");
		    intent.putExtra(CheckRemoteOption.decode(""),value );
	
            sendBroadcast(intent);
        }
    }

    /**
     * Starts with no row selected (-1) and a row limit of 100; extraMessage starts empty until
     * onCreate reads it from the intent.
     */
    public ResultLogActivity() {
        super();
        this.showRescan = false;
        this.showRetry = false;
        this.showIgnore = false;
        this.showSound = false;
        this.clearOnStart = false;
        this.showSummary = false;
        this.extraMessage = "";
        this.maxItems = 100;
        this.selectedIndex = -1;
    }

    /**
     * Static getters and forwarders that take the activity as argument; setResultOf and
     * sendResultBroadcastOf give code outside the class a way to reach the two private helpers.
     */
    public static AlertDialog getCureDialog(ResultLogActivity activity)
    {
        return activity.cureDialog;
    }

    public static String getAction(ResultLogActivity activity)
    {
        return activity.action;
    }

    public static String getExtraMessage(ResultLogActivity activity)
    {
        return activity.extraMessage;
    }

    public static ArrayList getItemList(ResultLogActivity activity)
    {
        return activity.itemList;
    }

    public static String getTag()
    {
        return TAG;
    }

    public static boolean isAutoFinish(ResultLogActivity activity)
    {
        return activity.autoFinish;
    }

    public static boolean isNotifyOnFinish(ResultLogActivity activity)
    {
        return activity.notifyOnFinish;
    }

    public static boolean isSingleModeOf(ResultLogActivity activity)
    {
        return activity.isSingleMode;
    }

    public static void setResultOf(ResultLogActivity activity, int resultCode)
    {
        activity.setResultWithLog(resultCode);
    }

    public static void sendResultBroadcastOf(ResultLogActivity activity, String value)
    {
        activity.sendResultBroadcast(value);
    }

    /*
     * 큐어 시작하는 부분.
     */
    public void cureApp()
    {
        int noSelection = -1;
        if (Global.debug) {
          Log.d(ResultLogActivity.TAG, XorStrings.decode(""));
        }

        // Clears any selection left by an earlier call before searching again.
        this.selectedIndex = noSelection;
        int index =  (this.itemList.size() -1);
        // The loop runs from the last row to the first and keeps overwriting, so the lowest
        // matching index wins; with matches at rows 0 and 2 it visits 2, then 0, and ends with
        // selectedIndex 0.
        for (; index >= 0; index--) {
            if (((String) ((Map) this.itemList.get(index)).get(CheckRemoteOption.decode(""))).equals("")) {
                this.selectedIndex = index;
            }
        }
       
        try{
           
            // Nothing matched, so a short message is shown; the try catches a lookup failure,
            // since getString throws when getResourceId returns 0.
            if(this.selectedIndex == noSelection){
            	String toast_msg = getString(getResourceId(XorStrings.decode(""), CheckRemoteOption.decode("")));
            	Toast.makeText(getApplicationContext(), toast_msg, Toast.LENGTH_SHORT).show();
        	}
        }
        catch(Exception ie)
        {
        	ie.printStackTrace();
        }
	   
	    // Rebuilt on every call so onActivityResult checks only the rows started this time.
	    this.cureIndexes = new ArrayList();
	    int i=0;
        for (i=(this.itemList.size() - 1); i >= 0; i--) {
            Map item = ((Map) this.itemList.get(i));
            if (((String) item.get(XorStrings.decode(""))).equals("")) {
                String packageName = ((String) item.get(CheckRemoteOption.decode("")));
                if (Global.debug) {
                    Log.d("", XorStrings.decode("") + packageName);
                }
                
                this.cureIndexes.add(String.valueOf(i));
                Intent intent = new Intent(CheckRemoteOption.decode(""));
                intent.setData(Uri.parse(XorStrings.decode("") + packageName));

                // The row index is the request code; onActivityResult acts only on the result
                // whose code equals selectedIndex, the lowest started index, and then checks every
                // row in cureIndexes.
                this.startActivityForResult(intent, i);
            }
        }
    }
    
    //주어진 Type의 리소스 ID 를 구함
    public int getResourceId(String type, String name)
    {
    	// Looks up a resource id by name and type in this package; getIdentifier returns 0 when
    	// nothing matches.
    	return this.getResources().getIdentifier(name, type, this.getPackageName());
    }
    
    // 각 리스트 아이템에 대해 정보 fetch.
    public boolean loadBaseInfo(Map map, boolean isValueNeeded)
    {
    	// Fills the row map with the APK path, the APK size in bytes as a string and the app
    	// label, plus the icon when requested; it returns false on any exception, such as a
    	// package that is no longer installed.
    	boolean isResult = true;

    	String packageName = ((String) map.get(XorStrings.decode("")));
    	try {
		android.content.pm.PackageInfo pInfo = this.getPackageManager().getPackageInfo(packageName, 0);
		ApplicationInfo app = pInfo.applicationInfo;
		FileInputStream apk = new FileInputStream(app.sourceDir);
		// The size comes from the file channel of the APK at sourceDir, so the file must be
		// readable for the row to count as valid.
		long size = apk.getChannel().size();
		
		map.put(CheckRemoteOption.decode(""), app.sourceDir);
		map.put(XorStrings.decode(""), String.valueOf(size));
		map.put(CheckRemoteOption.decode(""), app.loadLabel(this.getPackageManager()).toString());
				
		// Callers pass false once the list grows past 100 rows, so icons are not loaded for large
		// lists.
		if(isValueNeeded)
		{
			map.put(XorStrings.decode(""), app.loadIcon(this.getPackageManager()));
		}
		
		apk.close();
    	} catch (Exception e) {
    		isResult = false;
    	}
    	
    	return isResult;
    }
    
    
    /**
     * Removes one key from the map in place and returns the same map; onActivityResult runs it
     * over every row before loadBaseInfo fills the rows again.
     */
    public Map loadBaseInfo_noti(Map map) {

        String packageName = ((String) map.get(CheckRemoteOption.decode("")));
        try {
            map.remove(XorStrings.decode(""));
            return map;
        } catch (Exception ie) {
            ie.printStackTrace();
        }

        return map;
    }

    /*
     * 큐어 결과를 핸들링하는 부분. 
     * 큐어 후 앱이 지워졌는지 확인하고, 지워진 경우 디비에서 지운다. 
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        
    	if (Global.debug) {
          Log.d(ResultLogActivity.TAG, CheckRemoteOption.decode("") );
        }
    	
    	// Only the result of the lowest started row is handled; results of the other started rows,
    	// and any result after no row was marked, return here.
    	if ((this.selectedIndex <= -1) || (this.selectedIndex != requestCode)) {
    		return;
        }
    	
        if (Global.debug) {
          Log.d(ResultLogActivity.TAG, XorStrings.decode("") + this.selectedIndex);
        }
        
        if (Global.debug) {
          Log.d(ResultLogActivity.TAG, CheckRemoteOption.decode("") + requestCode);
        }
        

        PackageManager pm = this.getPackageManager();
        int i=0;
        
        // cureIndexes is in descending order, so removing a higher row first leaves the lower
        // stored indexes pointing at the same rows; with stored indexes 5 and 2, removing row 5
        // does not move row 2.
        for(i=0 ; i<this.cureIndexes.size();i++)
	    {
	        int index = Integer.parseInt((String)this.cureIndexes.get(i));
	        
	        if (Global.debug) {
	          Log.d(ResultLogActivity.TAG, XorStrings.decode("") + index);
	        }
	        
	        Map mvListItem = (Map) this.itemList.get(index);
	    
	        String packageName = ((String) mvListItem.get(CheckRemoteOption.decode("")));
	        if (Global.debug) {
	          Log.d(ResultLogActivity.TAG, XorStrings.decode("") + packageName);
	        }
	        
	        try{

	            // getPackageInfo throws when the package is not installed, and the null check
	            // sends that case to the catch as well; the catch block is the path for a removed
	            // package.
	            if (pm.getPackageInfo(packageName, 0) == null) {
	                throw new Exception();
	            }

	            // The package is still installed, so its row stays and only a broadcast is sent.
	            if(Global.useBroadcast == true)
	            	sendResultBroadcast(CheckRemoteOption.decode(""));
	        }
	        catch(Exception ie)
	        {
                String vListName = ((String) mvListItem.get(XorStrings.decode("")));
                // The row is removed by name from the database and by position from the list, so
                // both stay in step.
                dbManager.deleteVList(vListName);

                this.itemList.remove(index);

                int f;
                // In multi mode every remaining row is refreshed, first stripping one key and then
                // refilling the package details.
                if (!this.isSingleMode) {
                	
                    for (f = 0; f < this.itemList.size(); ++f) {
                        this.loadBaseInfo_noti(((Map) this.itemList.get(f)));
                    }
                    
                    for (f = 0; f < this.itemList.size(); ++f) {
                        // The literal 100 matches maxItems: longer lists are refilled without
                        // icons.
                        if (this.itemList.size() > 100) {
                            this.loadBaseInfo(((Map) this.itemList.get(f)), false);
                        } else {
                            this.loadBaseInfo(((Map) this.itemList.get(f)), true);
                        }
                    }
                }


                
                if(Global.useBroadcast == true)
	            	sendResultBroadcast(CheckRemoteOption.decode(""));
                
                // With no rows left the caller gets 1010 and the activity finishes; otherwise, in
                // multi mode with notifyOnFinish set, the result notification is posted again.
                if (this.itemList.size() < 1) {
                	this.setResultWithLog(1010);

                    this.finish();
                    this.clearNotifications();
                } else if ((!this.isSingleMode) && (this.notifyOnFinish)) {
                    this.runResultLogNotification();
                }
                
                // A new adapter is bound so the list view shows the list without the removed row.
                ResultAdapter adapter = new ResultAdapter(this, this, this.getResourceId(XorStrings.decode(""), CheckRemoteOption.decode("")), this.itemList);
                this.listView.setAdapter(adapter);
	        }
	    	}
    	    
    	
    }

    @Override
    public void onBackPressed() {
    	
    	
        // The dialog is dismissed before finishing or before a new one is created by
        // showIsCureDialog.
        if(Global.useBroadcast == true)
        	sendResultBroadcast(CheckRemoteOption.decode(""));
        
        if(this.cureDialog != null)
        {
        	this.cureDialog.dismiss();
        }

        if(this.isSingleMode)
        {
        	// Single mode ends at once with result 1230 when autoFinish is set, else 1100; multi
        	// mode asks through the confirmation dialog instead.
        	this.setResultWithLog(this.autoFinish ? 1230 : 1100);
            super.finish();
        }
        else
        {
        	this.showIsCureDialog();
        }  
    }

    /*
     * 화면 전환되는 경우 
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // The layout id is looked up by name through getResourceId rather than taken from a
        // generated R field.
        this.setContentView(this.getResourceId(XorStrings.decode(""),  CheckRemoteOption.decode("")));
        // Turns off the opening animation; onPause does the same for the transition away.
        this.overridePendingTransition(0, 0);
        
        // Created only once for all instances; later instances reuse the same manager.
        if (ResultLogActivity.dbManager == null) {
        	ResultLogActivity.dbManager = DBManager.getInstance(this.getApplicationContext(), XorStrings.decode(""), null, 2);
        }
        
        Intent intent = this.getIntent();
        
        // Options come from intent extras; the second argument of each getBooleanExtra is the
        // value used when the extra is absent, so single mode is on unless the caller turns it
        // off.
        this.action = intent.getStringExtra(CheckRemoteOption.decode(""));
        this.showVaccineOption = intent.getBooleanExtra(XorStrings.decode(""), true);
        this.showScanOption = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        this.scanAllowed = intent.getBooleanExtra(XorStrings.decode(""), true);
        this.showDetail = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        this.isVaccineList = intent.getBooleanExtra(XorStrings.decode(""), true);
        this.showCureOption = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        this.backgroundScan = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.forceScan = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);
        this.vibrateEnabled = intent.getBooleanExtra(XorStrings.decode(""), true);
        this.showAlarm = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);
        this.soundEnabled = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.showRescan = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);
        this.showRetry = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.showIgnore = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);
        this.autoFinish = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.isSingleMode = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        this.showSound = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.clearOnStart = intent.getBooleanExtra(CheckRemoteOption.decode(""), false);
        this.notifyOnFinish = intent.getBooleanExtra(XorStrings.decode(""), false);
        this.showSummary = intent.getBooleanExtra(CheckRemoteOption.decode(""), true);
        this.extraMessage = intent.getStringExtra(XorStrings.decode(""));
        
        PackageManager pm = this.getApplicationContext().getPackageManager();
        ArrayList storedRows = null;
        
        // The flag chooses which stored list is shown; renewalVList then builds the row maps using
        // the package manager.
        if (this.isVaccineList) {
        	storedRows = ResultLogActivity.dbManager.getVList();
        } else {
        	storedRows = ResultLogActivity.dbManager.getMalwareList();
        }
        
        this.itemList = ResultLogActivity.dbManager.renewalVList(pm, storedRows);
        // extraMessage may be absent from the intent; it is set to empty before clearNotifications
        // and the check at the else branch read it.
        if (extraMessage == null)	{
            this.extraMessage = "";
        }       
        
        if (Global.debug) {
          Log.d(ResultLogActivity.TAG, CheckRemoteOption.decode("") + this.itemList.size());
        }
        
        // An empty list gives result 1000 and removes the notifications, but the activity stays
        // open.
        if (this.itemList.size() < 1) {
            this.clearNotifications();
            this.setResultWithLog(1000);
        
        } else 
        {
            if ((extraMessage.equalsIgnoreCase(XorStrings.decode(""))) && (notifyOnFinish))
            {
                this.runResultLogNotification();
            }
        }

        this.listView = this.findViewById(android.R.id.list);
        // The count is taken before the list is cut down, so the texts below show the full number
        // of stored rows.
        int mvCnt = this.itemList.size();
        
        // RESULT 리스트 갯수 표시.
        if (mvCnt >= 10) {
            try {
            	TextView listShowText = this.findViewById(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
                listShowText.setText( (mvCnt + CheckRemoteOption.decode("")) );         
                listShowText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            	;
            }
        }
        
        // With 250 stored rows, mvCnt is 250, the list is reloaded through the limited query and
        // the summary text still shows 250.
        if (mvCnt >= maxItems) { 

            this.itemList = new ArrayList();

            if (this.isVaccineList) {
            	storedRows = ResultLogActivity.dbManager.getVListWithLimit(maxItems);
            } else {
            	storedRows = ResultLogActivity.dbManager.getMalwareListWithLimit(maxItems);
            }
            this.itemList = ResultLogActivity.dbManager.renewalVList(pm, storedRows);

        }

        // CURE 버튼 동작
        this.cureButton = this.findViewById(this.getResourceId(XorStrings.decode(""), CheckRemoteOption.decode("")));
        this.cureButton.setOnClickListener(new CureClickListener(this));
       
        this.cancelButton = this.findViewById(this.getResourceId(XorStrings.decode(""), CheckRemoteOption.decode("")));
        this.cancelButton.setOnClickListener(new CancelClickListener(this));

        if (this.itemList != null) {
            int i_count=0;

            for (i_count = 0; i_count < this.itemList.size(); i_count++) {
                boolean vaccine = false;

                // Lists larger than maxItems are filled without icons.
                if (this.itemList.size() > this.maxItems) {
                    vaccine = this.loadBaseInfo(((Map) this.itemList.get(i_count)), false);
                } else {
                    vaccine = this.loadBaseInfo(((Map) this.itemList.get(i_count)), true);
                }

                // A row whose package details cannot be read is dropped, and the index steps back
                // so the row that moved into its slot is not skipped: removing at 3 sets i_count
                // to 2 and the loop visits 3 again.
                if (!vaccine) {
                    this.itemList.remove(i_count);
                    --i_count;
                }
            }

            if (Global.debug) {
              Log.d(ResultLogActivity.TAG, XorStrings.decode("") + this.itemList.size());
            }

            ResultAdapter adapter = new ResultAdapter(this,  this, this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")), this.itemList);

            try {
                this.listView.setAdapter(adapter);
            } catch (Exception e) {
            	e.printStackTrace();
            }

        }

        // The summary joins a prefix, the full row count mvCnt and a resource string; it is
        // skipped if the view is not in the layout.
        TextView cureResultString = this.findViewById(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
        
        if (cureResultString != null) {
        	cureResultString.setText((CheckRemoteOption.decode("") + mvCnt + this.getString(this.getResourceId(XorStrings.decode(""), CheckRemoteOption.decode("")))));
        }
    }

    /*
     * 종료시 호출되는 메소드 
     */
    @Override
    public void onDestroy() {
        // The dialog is dismissed so its window does not outlive the activity.
        if(this.cureDialog != null)
        {
        	this.cureDialog.dismiss();
        }
        
        // Closes the database of the static manager shared by all instances of this activity.
        if(ResultLogActivity.dbManager != null) {
        	ResultLogActivity.dbManager.closeDatabase();
        }
        
        super.onDestroy();
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Ids 10 and 11 match the two items added in onPrepareOptionsMenu; item 11 does the
            // same as a back press but without the broadcast.
            case 10:
                {
                    this.cureApp();
                    handled = true;
                    break;
                }

            case 11:
                {
                    if(this.isSingleMode)
                    {
                    	this.setResultWithLog(1100);
                        this.finish();
                    }
                    else
                    {
                    	this.showIsCureDialog();
                    }
                }
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.overridePendingTransition(0, 0);
    }

    /*
     * 메뉴를 눌러 보여지는 부분. 
     */ 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        // The menu is cleared and rebuilt every time it is shown, so the two items are never added
        // twice.
        menu.clear();
        
        menu.add(1, 10, 1, this.getString(this.getResourceId(XorStrings.decode(""),  CheckRemoteOption.decode(""))));
        menu.add(1, 11, 1, this.getString(this.getResourceId(XorStrings.decode(""),  CheckRemoteOption.decode(""))));
        return true;
    }

    // 재시작 시 아무것도 하지 않는다. 
    @Override
    public void onRestart() {
        super.onRestart();
    }


    /*
     *리스트업. 
     */
    @Override
    public void onResume() {
    	if (Global.debug) {
          Log.d(ResultLogActivity.TAG, CheckRemoteOption.decode("") + this.itemList);
        }

        PackageManager pm = this.getApplicationContext().getPackageManager();
        ArrayList storedRows = null;
        // The limited query is used when the current list already has 100 rows or more; onResume
        // also runs right after onCreate, so the list is loaded a second time on start.
        if (this.itemList != null && this.itemList.size() >= maxItems) {
        	if(isVaccineList) {
        		storedRows = ResultLogActivity.dbManager.getVListWithLimit(maxItems);
        	} else {
        		storedRows = ResultLogActivity.dbManager.getMalwareListWithLimit(maxItems);
        	}        
        } else {
            if (this.isVaccineList) {
               storedRows = ResultLogActivity.dbManager.getVList();
            } else {
                storedRows = ResultLogActivity.dbManager.getMalwareList();
            }
        }
        
        this.itemList = ResultLogActivity.dbManager.renewalVList(pm, storedRows);
        if (Global.debug) {
          Log.d(ResultLogActivity.TAG, XorStrings.decode("") + this.itemList.size());
        }
        // As in onCreate, an empty list gives result 1000 and removes the notifications.
        if (this.itemList.size() < 1) {
            this.clearNotifications();
            this.setResultWithLog(1000);
        }
        int i = 0;
        if (this.itemList != null) {
            for (i = 0; i < this.itemList.size(); i++) {
            	
            	// Same rule as onCreate: no icons when the list is larger than maxItems.
            	if(this.itemList.size() > maxItems) {
                    this.loadBaseInfo(((Map) this.itemList.get(i)), false);
            	} else {
            		this.loadBaseInfo(((Map) this.itemList.get(i)), true);
            	}
            }

            ResultAdapter adapter = new ResultAdapter(this, this, this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")), this.itemList);
            this.listView.setAdapter(adapter);
        }

        // super.onResume is required by Activity and is called here after the list is rebuilt.
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /*
     * 결과 로그 
     */
    public void runResultLogNotification() {
    	// Title, text and bottom line of the notification are all resource strings found by name.
    	String notiTitle = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	String notiText = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	String bottomText = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	
    	// The notification reopens this activity; CLEAR_TOP with SINGLE_TOP brings back an
    	// existing instance instead of stacking a new one.
    	Intent intent = new Intent(this, ResultLogActivity.class);
    	
    	// Strips the same key from each row that onActivityResult strips before a refresh.
    	if (this.itemList != null) {
            int i = 0;
            for (; i < this.itemList.size(); i++) {
                this.loadBaseInfo_noti(((Map) this.itemList.get(i)));
            }
        }
    	
    	intent.putExtra(CheckRemoteOption.decode(""), this.action);
    	intent.putExtra(XorStrings.decode(""), false);
    	intent.putExtra(CheckRemoteOption.decode(""), this.isVaccineList);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	XorStrings.decode("");
    	String iconName = CheckRemoteOption.decode("");
    	
    	// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
    	// 0, and FLAG_IMMUTABLE gives the mutability flag newer Android versions require.
    	PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	
    	Notification noti = NotificationHelper.createNotification(this.getApplicationContext(), pi, notiText, notiTitle, bottomText, this.getResourceId(XorStrings.decode(""), iconName),	this.showSound, this.soundEnabled);

        this.notificationManager = ((NotificationManager) this.getSystemService(CheckRemoteOption.decode("")));
        // The start notification is cancelled so that only the result notification stays in the
        // bar.
        this.notificationManager.cancel(NOTI_ID_START);

        //알림이벤트 실행 (알림바에 고유ID를 붙여서 알림을 줌)
        this.notificationManager.notify(NOTI_ID_RESULT, noti);

        // The check runs after notify; without notification permission the caller gets result
        // 1300.
        if (CommonUtil.checkNotiPermission(this.getApplicationContext()) == false) {
            VLog.log(ResultLogActivity.TAG, XorStrings.decode("")); 
            this.setResultWithLog(1300);
        }
    }

    /*
     * 시작시 노티 발생.
     */
    public void runStartNotification() {
    
    	String notiTitle = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	String notiText = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	String bottomText = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	
    	// This notification opens BackgroundScan and forwards nearly every launch option, so that
    	// screen starts with the same settings.
    	Intent intent = new Intent(this, BackgroundScan.class);
    	
    	intent.putExtra(CheckRemoteOption.decode(""), this.action);
    	intent.putExtra(XorStrings.decode(""), false);
    	intent.putExtra(CheckRemoteOption.decode(""), this.showVaccineOption);
    	intent.putExtra(XorStrings.decode(""), this.showScanOption);
    	intent.putExtra(CheckRemoteOption.decode(""), this.scanAllowed);
    	intent.putExtra(XorStrings.decode(""), this.showDetail);
    	intent.putExtra(CheckRemoteOption.decode(""), this.isVaccineList);
    	intent.putExtra(XorStrings.decode(""), this.forceScan);
    	intent.putExtra(CheckRemoteOption.decode(""), this.showCureOption);
    	intent.putExtra(XorStrings.decode(""), this.backgroundScan);
    	intent.putExtra(CheckRemoteOption.decode(""), this.vibrateEnabled);
    	intent.putExtra(XorStrings.decode(""), this.soundEnabled);
    	intent.putExtra(CheckRemoteOption.decode(""), this.showAlarm);
    	intent.putExtra(XorStrings.decode(""), this.showRetry);
    	intent.putExtra(CheckRemoteOption.decode(""), this.showIgnore);
    	// Unlike the other extras, this value is a literal true rather than a field.
    	intent.putExtra(XorStrings.decode(""), true);
    	intent.putExtra(CheckRemoteOption.decode(""), this.showSummary);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	XorStrings.decode("");
    	String iconName = CheckRemoteOption.decode("");
    	
    	PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	
    	Notification noti = NotificationHelper.createNotification(this.getApplicationContext(), pi, notiText, notiTitle, bottomText, this.getResourceId(XorStrings.decode(""), iconName),	this.showSound, this.soundEnabled);

        this.notificationManager = ((NotificationManager) this.getSystemService(CheckRemoteOption.decode("")));
        
        //backgroundscan 결과 note
        this.notificationManager.notify(NOTI_ID_START, noti);
        // The result notification is removed after the start notification is posted, so only one
        // of the two is shown.
        this.notificationManager.cancel(NOTI_ID_RESULT);

        if (CommonUtil.checkNotiPermission(this.getApplicationContext()) == false) {
            VLog.log(ResultLogActivity.TAG, XorStrings.decode("")); 
            this.setResultWithLog(1300);
        }

        // With clearOnStart set, both notifications are cancelled, including the one just posted.
        if (this.clearOnStart)  {

            NotificationManager manager = ((NotificationManager) this.getSystemService(CheckRemoteOption.decode("")));
            this.notificationManager = manager;

            if (manager != null) {
            	manager.cancel(NOTI_ID_START);
            	manager.cancel(NOTI_ID_RESULT);
            }
        }

    }

    /*
     * 다이얼로그 보여지는 부분. 큐어 Yes / No
     */
    public void showIsCureDialog() {
    	String messageString = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	String positiveString = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	String negativeString = this.getString(this.getResourceId(CheckRemoteOption.decode(""), XorStrings.decode("")));
    	
    	// The dialog cannot be cancelled, so it closes only through its two buttons, whose
    	// listeners get this activity.
    	this.cureDialog = new AlertDialog.Builder(this).setTitle("").setMessage(messageString).setCancelable(false).setPositiveButton(positiveString, new ConfirmDialogListener(this)).setNegativeButton(negativeString, new DismissDialogListener(this)).create();
        
        // The dialog is shown only while the activity is not finishing, so no window is opened for
        // an activity that is going away.
        if (this.isFinishing()== false && this.cureDialog != null) {
            this.cureDialog.show();
        }
    }
}
