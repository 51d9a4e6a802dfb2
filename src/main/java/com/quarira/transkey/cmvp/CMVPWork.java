/*
 * Adapts a BackWork_Type to BaseWorkHandler: the inherited doWork and updateGUI hooks forward to
 * the held work object. That object must be supplied through the two-argument constructor or
 * setWork before either hook runs. After the work returns, doWork posts message 0 to the inherited
 * handler.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

public class CMVPWork extends BaseWorkHandler {

    BackWork_Type work = null;
    public Boolean running = false ;

    @Override
    public void doWork() {
        running = false ;
        work.doWork();
        // Message 0 is only posted after work.doWork() returns normally, and doHandleMsg takes no
        // action on it.
        handler.sendEmptyMessage(0);
    }

    public CMVPWork(Context context, BackWork_Type bwt) {
        super( context);
        work = bwt;
    }

    public void setWork(BackWork_Type nw)
    {
        work = nw;
    }

    public CMVPWork(Context context) {
        super(context);
    }

    @Override
    public void updateGUI() {
        work.updateGUI();
    }

    @Override
    public void doHandleMsg(Message msg) {
        switch ( msg.what )
        {
            case 0:
                break;
            default:
        }
    }

    @Override
    public void StartWork(boolean modalDlg) {
        super.StartWork(modalDlg);

    }
}
