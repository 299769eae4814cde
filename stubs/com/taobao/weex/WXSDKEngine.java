/* Stand-in for the Weex SDK's WXSDKEngine (a renderer, not rebuilt here): it keeps the configuration and the module and component tables, and runs no JavaScript. */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
	private static final Map<String, Class<? extends WXModule>> modules = new LinkedHashMap<>();
	private static final Map<String, Class<? extends WXComponent>> components = new LinkedHashMap<>();

	public static void initialize(Application application, InitConfig config) {
		WXEnvironment.sApplication = application;
		WXSDKManager.getInstance().config = config;
	}

	/**
	 * Returns nothing in this stub, while the Weex SDK's registerModule and registerComponent
	 * return a boolean.
	 */
	public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
		if (name == null || moduleClass == null) {
			throw new WXException("module name and class are required");
		}
		modules.put(name, moduleClass);
	}

	public static void registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
		if (type == null || componentClass == null) {
			throw new WXException("component type and class are required");
		}
		components.put(type, componentClass);
	}

	public static Map<String, Class<? extends WXModule>> getModules() {
		return modules;
	}

	public static Map<String, Class<? extends WXComponent>> getComponents() {
		return components;
	}
}
