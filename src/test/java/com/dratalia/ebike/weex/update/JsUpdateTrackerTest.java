/*
 * Checks that JsUpdateTracker.reportEvent sends exactly one AVAnalytics event per call. The
 * event's first field is the version, and its label is built from the event type and the extra
 * argument. AVAnalytics keeps the sent events in a list that is cleared first, so only these six
 * calls are compared, in order.
 */
package com.dratalia.ebike.weex.update;

import com.avos.avoscloud.AVAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dratalia.ebike.weex.update.JsUpdateTracker.UpdateEvent.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsUpdateTrackerTest {
	@Test
	public void eachStepSendsOneLabelledEvent() {
		AVAnalytics.getEvents().clear();
		JsUpdateTracker.reportEvent(XC_JSFile_NeedUpdate, "1.2.0", "1.1.0");
		JsUpdateTracker.reportEvent(XC_JSFile_Start_DownLoad, "1.2.0");
		// The extra argument does not appear in this event's label.
		JsUpdateTracker.reportEvent(XC_JSFile_Success_DownLoad, "1.2.0", "ignored");
		JsUpdateTracker.reportEvent(XC_JSFile_Fail_DownLoad, "1.2.0", "timeout");
		JsUpdateTracker.reportEvent(XC_JSFile_Success_Delete, "1.2.0");
		// With no extra argument, the label ends in the text null, so a missing extra is joined as
		// null.
		JsUpdateTracker.reportEvent(XC_JSFile_Fail_Delete, "1.2.1");
		List<String> sent = new ArrayList<>();
		for (String[] event : AVAnalytics.getEvents()) {
			sent.add(event[0] + " " + event[1]);
		}
		assertEquals(List.of("1.2.0 find new version,pre veison is 1.1.0",
			"1.2.0 start download new File",
			"1.2.0 success download new File",
			"1.2.0 fail to downLoad file timeout",
			"1.2.0 success to delete file",
			"1.2.1 fail to delete file null"), sent);
	}
}
