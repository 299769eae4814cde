/*
 * Reports JS-file update steps to AVAnalytics, passing the version and a fixed English label
 * chosen per UpdateEvent.
 */
package com.dratalia.ebike.weex.update;

import android.content.Context;

import com.avos.avoscloud.AVAnalytics;
import com.dratalia.ebike.Application.App;

public class JsUpdateTracker {

    /**
     * Passes no value, so the NeedUpdate and failure labels end in "null".
     */
    public static void reportEvent(UpdateEvent event, String version) {
        reportEvent(event, version, null);
    }

    /**
     * value appears only in the NeedUpdate and failure labels and is ignored otherwise; a null
     * value prints as "null". Constants without a case return without sending anything.
     */
    public static void reportEvent(UpdateEvent event, String version, String value) {
        Context ctx = App.getAppContext();
        String label = "";
        // Example: XC_JSFile_Fail_DownLoad with value "404" sends the label "fail to downLoad file
        // 404".
        switch (event) {
            case XC_JSFile_NeedUpdate:
                label = "find new version,pre veison is "+value;
                break;
            case XC_JSFile_Start_DownLoad:
                label = "start download new File";
                break;
            case XC_JSFile_Success_DownLoad:
                label = "success download new File";
                break;
            case XC_JSFile_Fail_DownLoad:
                label = "fail to downLoad file "+value;
                break;
            case XC_JSFile_Success_Delete:
                label = "success to delete file";
                break;
            case XC_JSFile_Fail_Delete:
                label = "fail to delete file "+value;
                break;
            default:
                return;

        }
        AVAnalytics.onEvent(ctx, version, label);
    }

    /**
     * Each of these six constants has a label case in reportEvent.
     */
    public static enum UpdateEvent {
        XC_JSFile_NeedUpdate,
        XC_JSFile_Start_DownLoad,
        XC_JSFile_Success_DownLoad,
        XC_JSFile_Fail_DownLoad,
        XC_JSFile_Success_Delete,
        XC_JSFile_Fail_Delete
    }
}
