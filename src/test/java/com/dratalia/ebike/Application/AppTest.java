/*
 * Checks what App sets up when Robolectric creates it from the manifest. This covers the static
 * app context, Weex's application, the image loader, and the exact Weex modules and components
 * registered. Both registries are copied into LinkedHashMaps before comparing, and map equality
 * compares entries regardless of order. The test therefore pins each name and its class, not the
 * registration order. The last step stores an ANDROID_ID and runs onCreate again to see App
 * publish it as the devId custom option.
 */
package com.dratalia.ebike.Application;

import android.provider.Settings;

import com.alibaba.weex.amap.component.*;
import com.alibaba.weex.amap.module.WXMapModule;
import com.dratalia.aliyun_oss.WXAliyunOSSModule;
import com.dratalia.ebike.weex.Module.*;
import com.dratalia.ebike.weex.Module.bluetoothgatt.WXBluetoothModule;
import com.dratalia.ebike.weex.Module.pay.WXWechatPayModule;
import com.dratalia.ebike.weex.Module.share.WxShareSdkModule;
import com.dratalia.ebike.weex.image.ImageLoaderAdapter;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void onCreateRegistersWeexNamesAndPublishesDevId() {
		// The cast holds only when the application Robolectric built from the manifest is App.
		App app = (App) RuntimeEnvironment.getApplication();
		assertSame(app, App.getAppContext());
		assertSame(app, WXEnvironment.getApplication());
		// instanceof checks the adapter's class, so any subclass of ImageLoaderAdapter also
		// passes.
		assertTrue(WXSDKManager.getInstance().getIWXImgLoaderAdapter() instanceof ImageLoaderAdapter);

		Map<String, Class<?>> modules = new LinkedHashMap<>();
		modules.put("HTTPModule", WXHttpModule.class);
		modules.put("xcToast", WXToastModule.class);
		modules.put("event", WXEventModule.class);
		modules.put("Bluetooth", WXBluetoothModule.class);
		modules.put("amap", WXMapModule.class);
		modules.put("weChatPay", WXWechatPayModule.class);
		modules.put("weex-xc-scanner", WXScannerModule.class);
		modules.put("nat/media/image", ImagePickerModule.class);
		modules.put("nat/communication", Communication.class);
		modules.put("aliyunOss", WXAliyunOSSModule.class);
		modules.put("weexShareSdk", WxShareSdkModule.class);
		modules.put("aliPay", WXAliPayModule.class);
		modules.put("bleTool", WXBluetoothToolModule.class);
		modules.put("xcAnalysis", WXAnalysisModule.class);
		// A missing, extra or remapped name fails this comparison, while a different registration
		// order does not.
		assertEquals(modules, new LinkedHashMap<>(WXSDKEngine.getModules()));

		Map<String, Class<?>> components = new LinkedHashMap<>();
		components.put("weex-amap", WXMapViewComponent.class);
		components.put("weex-amap-marker", WXMapMarkerComponent.class);
		components.put("weex-amap-info-window", WXMapInfoWindowComponent.class);
		components.put("weex-amap-polyline", WXMapPolyLineComponent.class);
		components.put("weex-amap-circle", WXMapCircleComponent.class);
		components.put("weex-amap-polygon", WXMapPolygonComponent.class);
		components.put("weex-scanner", WXScannerComponent.class);
		assertEquals(components, new LinkedHashMap<>(WXSDKEngine.getComponents()));

		// The host's device has no ANDROID_ID until one is set; App publishes the one it finds.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// onCreate runs a second time on the same App, after the value exists, so the devId
		// checked next comes from this call.
		app.onCreate();
		assertEquals("9774d56d682e549c", WXEnvironment.getCustomOptions().get("devId"));
	}
}
