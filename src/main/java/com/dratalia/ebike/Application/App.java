/*
 * Sets up the app process when it starts: it keeps the application context in a static field,
 * prepares WeexHelper, then starts the Weex engine and registers the native modules and view
 * components that Weex pages call by name. After that it puts the device id into Weex's global
 * options, initializes LeanCloud with debug logging tied to AppConfig.DEBUG, and asks LeanCloud
 * for online configuration. onCreate fixes the order: Weex is ready before any page loads, and
 * LeanCloud is initialized before analytics uses it.
 */
package com.dratalia.ebike.Application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.alibaba.weex.amap.component.WXMapCircleComponent;
import com.alibaba.weex.amap.component.WXMapInfoWindowComponent;
import com.alibaba.weex.amap.component.WXMapMarkerComponent;
import com.alibaba.weex.amap.component.WXMapPolyLineComponent;
import com.alibaba.weex.amap.component.WXMapPolygonComponent;
import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXMapModule;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVOnlineConfigureListener;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.dratalia.aliyun_oss.WXAliyunOSSModule;
import com.dratalia.ebike.AppConfig;
import com.dratalia.ebike.Utils.DeviceUtils;
import com.dratalia.ebike.weex.Module.Communication;
import com.dratalia.ebike.weex.Module.ImagePickerModule;
import com.dratalia.ebike.weex.Module.WXAliPayModule;
import com.dratalia.ebike.weex.Module.WXAnalysisModule;
import com.dratalia.ebike.weex.Module.WXBluetoothToolModule;
import com.dratalia.ebike.weex.Module.WXEventModule;
import com.dratalia.ebike.weex.Module.WXHttpModule;
import com.dratalia.ebike.weex.Module.WXToastModule;
import com.dratalia.ebike.weex.Module.bluetoothgatt.WXBluetoothModule;
import com.dratalia.ebike.weex.Module.pay.WXWechatPayModule;
import com.dratalia.ebike.weex.Module.share.WxShareSdkModule;
import com.dratalia.ebike.weex.Utils.WeexHelper;
import com.dratalia.ebike.weex.image.ImageLoaderAdapter;

import org.json.JSONObject;

public class App extends MultiDexApplication {
	/**
	 * Assigned in onCreate from getApplicationContext, so getAppContext returns null until the
	 * Application has been created.
	 */
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}


	/**
	 * 注册模块
	 */
	private void initWeexModules() {
		// The engine must be initialized before the registrations below. Weex image loading is
		// handed to ImageLoaderAdapter.
		WXSDKEngine.initialize(this, new InitConfig.Builder().setImgAdapter(new ImageLoaderAdapter()).build());
		// Each string here is the name a Weex page uses to reach that module or component. A
		// WXException from one call skips every registration after it, but devId below is still
		// added.
		try {
			//通用模块注册
			WXSDKEngine.registerModule("HTTPModule", WXHttpModule.class);
			WXSDKEngine.registerModule("xcToast", WXToastModule.class);
			WXSDKEngine.registerModule("event", WXEventModule.class);
			WXSDKEngine.registerModule("Bluetooth", WXBluetoothModule.class);
			WXSDKEngine.registerModule("amap", WXMapModule.class);
			//支付
			WXSDKEngine.registerModule("weChatPay", WXWechatPayModule.class);
			WXSDKEngine.registerModule("weex-xc-scanner", WXScannerModule.class);
			
			//app特定模块注册

			//选择照片
			WXSDKEngine.registerModule("nat/media/image", ImagePickerModule.class);
			//获取通信录
			WXSDKEngine.registerModule("nat/communication", Communication.class);
			//上传到阿里oss
			WXSDKEngine.registerModule("aliyunOss", WXAliyunOSSModule.class);
			//第三方分享
			WXSDKEngine.registerModule("weexShareSdk", WxShareSdkModule.class);

			//阿里支付
			WXSDKEngine.registerModule("aliPay", WXAliPayModule.class);
			//注册组件
			WXSDKEngine.registerComponent("weex-amap", WXMapViewComponent.class);
			WXSDKEngine.registerComponent("weex-amap-marker", WXMapMarkerComponent.class);
			WXSDKEngine.registerComponent("weex-amap-info-window", WXMapInfoWindowComponent.class);
			WXSDKEngine.registerComponent("weex-amap-polyline", WXMapPolyLineComponent.class);
			WXSDKEngine.registerComponent("weex-amap-circle", WXMapCircleComponent.class);
			WXSDKEngine.registerComponent("weex-amap-polygon", WXMapPolygonComponent.class);
			WXSDKEngine.registerComponent("weex-scanner", WXScannerComponent.class);

		    //蓝牙工具
			WXSDKEngine.registerModule("bleTool", WXBluetoothToolModule.class);

			//leancloud埋点分析
			WXSDKEngine.registerModule("xcAnalysis", WXAnalysisModule.class);
		}catch (WXException e) {
			e.printStackTrace();
		}
		//将全局变量添加到全局数据中
		WXEnvironment.addCustomOptions("devId", DeviceUtils.getDeviceId(this));
	}

	/**
	 * 将leancloud 统计的线上参数与本地整合
	 */
	public void initAnalytics() {
		AVAnalytics.setOnlineConfigureListener(new AVOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
			}
		});
		// Asks LeanCloud for online parameters, so AVOSCloud.initialize must already have run;
		// onCreate calls this method after it.
		AVAnalytics.updateOnlineConfig(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stores the application context rather than this instance, so static callers get a
		// context that lives as long as the process.
		appContext = getApplicationContext();
		WeexHelper.getInstance().init(this);
		initWeexModules();
		AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
		//是否是开发模式
		AVOSCloud.setDebugLogEnabled(AppConfig.DEBUG);
		// Runs last because it depends on the AVOSCloud initialization just above.
		initAnalytics();
	}
}
