/*
 * Shows the outcome of a scan and reacts when the user returns from follow-up screens. onCreate
 * loads either the vaccine list or the malware list from DBManager, depending on the host
 * activity's vaccineMode, and refreshes it against the installed packages into scanResults.
 * onCreateView builds the screen from that list. onActivityResult later prunes uninstalled
 * packages from the database and asks UiScanActivity to switch to fragment 9003. The host must be
 * a UiScanActivity, and onCreate must run before onCreateView, because it sets context and
 * scanResults.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.XorStrings;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.KeyStrings;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.Map;

public final class UiScanResultFragment extends Fragment {

    public final String tag = "";
    public ArrayList<Map<String, String>> pendingItems;
    public Context context;
    public ArrayList<Map<String, String>> scanResults;
    public DBManager dbManager;

    // Counts entries whose package is no longer installed and drops those entries from the database.
    private int removeTargetPackages(ArrayList<Map<String, String>> items) {
        // Starts at the full size and drops by one for each package that still resolves, so 5 rows
        // with 3 installed returns 2.
        int count = items.size();
        if (items.size() < 1)
            return 0;

        PackageManager manager = context.getPackageManager();
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> row = items.get(i);
            String packageName = row.get(KeyStrings.decode(""));
            // getPackageInfo throws when the package is not installed, so reaching the catch is
            // what marks a row as missing; its key is then removed from the database, while the
            // list itself is left unchanged.
            try {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                if (info != null) {
                    count--;
                }
            } catch (Exception ignored) {
                String packageKey = row.get(XorStrings.decode(""));
                dbManager.deleteVList(packageKey);
            }

        }

        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        VLog.log(tag, KeyStrings.decode("") + requestCode);

        // Acts only on the result whose request code equals the last index of pendingItems; with 3
        // pending items, only request code 2 continues, and a null or empty list stops here.
        if (pendingItems == null || pendingItems.size() <= 0 || requestCode != pendingItems.size() - 1)
            return;

        int missingCount = removeTargetPackages(scanResults);
        // Because the missing rows stay in scanResults, this is the number of still-installed
        // entries: 5 results with 2 missing gives 3.
        int remainCount = scanResults.size() - missingCount;

        VLog.log(tag, XorStrings.decode("") + pendingItems.size());
        VLog.log(tag, KeyStrings.decode("") + missingCount);
        VLog.log(tag, XorStrings.decode("") + remainCount);

        // The first value is always 0; the other two carry the counts just computed.
        int[] args = new int[]{0, missingCount, remainCount};
        // Mode 2 is chosen while any flagged package remains installed, and mode 1 once none do.
        if (remainCount > 0) {
            ((UiScanActivity) getActivity()).setFragment(9003, 2, args);
        } else {
            ((UiScanActivity) getActivity()).setFragment(9003, 1, args);
        }

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Holds the application context rather than the activity for the database and package
        // lookups.
        this.context = getActivity().getApplicationContext();
        this.dbManager = DBManager.getInstance(context, KeyStrings.decode(""), null, 2);
        PackageManager manager = context.getPackageManager();
        ArrayList<Map<String, String>> items;
        if (((UiScanActivity) getActivity()).vaccineMode) {
            items = dbManager.getVList();
        } else {
            items = dbManager.getMalwareList();
        }
        scanResults = dbManager.renewalVList(manager, items);

        // Starts empty, so onActivityResult returns early until this list gains items.
        this.pendingItems = new ArrayList<Map<String, String>>();
        // Permissions are requested only when the refreshed list has at least one entry.
        if (scanResults.size() > 0) {
            ResultHelper.requestPermissions(getActivity(), 1001,
                    new String[]{});
        }

        VLog.log(tag, XorStrings.decode("") + scanResults.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle state) {
        // Layout and view ids are resolved by name at runtime through getResourceId instead of
        // compiled resource constants.
        View view = inflater.inflate(UiScanActivity.getResourceId(context, KeyStrings.decode(""), XorStrings.decode("")), container, false);

        TextView label = view.findViewById(UiScanActivity.getResourceId(context, KeyStrings.decode(""), XorStrings.decode("")));
        ListView listView = view.findViewById(UiScanActivity.getResourceId(context, KeyStrings.decode(""), XorStrings.decode("")));
        LinearLayout btnScanResult = view.findViewById(UiScanActivity.getResourceId(context, KeyStrings.decode(""), XorStrings.decode("")));
        CheckBox autoScanCheckbox = view.findViewById(UiScanActivity.getResourceId(context, KeyStrings.decode(""), XorStrings.decode("")));

        // The label's format string receives the number of refreshed results.
        label.setText(UiScanActivity.toDisplayText(context.getString(UiScanActivity.getResourceId(context, KeyStrings.decode(""), XorStrings.decode("")), scanResults.size())));

        ResultAdapter resultAdapter = new ResultAdapter(this);
        listView.setAdapter(resultAdapter);
        // The checkbox listener gets the same adapter instance that backs the list.
        autoScanCheckbox.setOnCheckedChangeListener(new CheckChangeListener(this, resultAdapter));
        ((UiScanActivity) getActivity()).scanButton.setOnClickListener(new ScanButtonListener(this));

        btnScanResult.setOnClickListener(new ResultClickListener(this));
        return view;
    }
}
