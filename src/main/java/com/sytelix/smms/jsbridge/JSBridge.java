/*
 * Dispatches calls from page scripts to public static Java methods by name. A static block maps
 * exposed names to bridge classes; registration reflects over each class and caches its matching
 * methods under the exposed name. callJava parses a JSON request on a new thread, looks up the
 * class and method in that cache and invokes the method with the WebView, the params object and a
 * JSCallBack bound to the request's callback port. Lookups only succeed after register or
 * registerAllJSBridge has filled the cache.
 */
package com.sytelix.smms.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.sytelix.smms.javascript.CameraJavaScript;
import com.sytelix.smms.javascript.DeviceJavaScript;
import com.sytelix.smms.javascript.GalleryJavaScript;
import com.sytelix.smms.javascript.HttpUtilsJavaScript;
import com.sytelix.smms.javascript.NativeUIJavaScript;
import com.sytelix.smms.javascript.NetJavaScript;
import com.sytelix.smms.javascript.SqliteJavaScript;
import com.sytelix.smms.jsbridge.model.JSCallModel;
import com.sytelix.smms.utils.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 参数str在callJava(WebView webView, String jsCallStr)中接收
 * 其中str为JSON数据
 * 	类名称为className
 * 	方法名称为methodName
 * 	参数为params
 * 	回调函数名为callBackPort
 *
 * @ClassName : JSBridge
 * @Description Java与HTML通信
 */
public class JSBridge {
	/**
	 * 放置暴露给HTML使用的方法
	 */
	public static Map<String, Class<? extends IBridge>> exposedClasses = new HashMap<String, Class<? extends IBridge>>();
	/**
	 * 从IBridge反射而来，用于JS掉用Java的方法类
	 */
	private static Map<String, HashMap<String, Method>> exposedMethods;

	/**
	 * Adds a class's methods under exposeName only the first time; a later call with the same name
	 * keeps the first class. If reflection throws, nothing is stored for that name.
	 */
	public static void register(String exposeName,
			Class<? extends IBridge> injectClass) {
		// 注册需要暴露给HTML的方法
		if (!exposedMethods.containsKey(exposeName)) {
			try {
				exposedMethods.put(exposeName, getAllMethod(injectClass));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Registers every entry of exposedClasses that is not yet cached; an exception stops the loop
	 * and leaves the remaining names unregistered.
	 */
	public static void registerAllJSBridge() {
		try {
			Set<String> jsbridgeKeySet = exposedClasses.keySet();
			for (String jsbridgeName : jsbridgeKeySet) {
				if(!exposedMethods.containsKey(jsbridgeName)) {
					register(jsbridgeName, exposedClasses.get(jsbridgeName));
				}
			}
		} catch (Exception e) {
			LogUtil.e("register all JSBridge Error", e);
		}
	}

	static {
		// These keys are the className values scripts must send; e.g. "sqlite" routes to
		// SqliteJavaScript.
		exposedClasses.put("camera", CameraJavaScript.class);
		exposedClasses.put("device", DeviceJavaScript.class);
		exposedClasses.put("gallery", GalleryJavaScript.class);
		exposedClasses.put("nativeUI", NativeUIJavaScript.class);
		exposedClasses.put("net", NetJavaScript.class);
		exposedClasses.put("sqlite", SqliteJavaScript.class);
		exposedClasses.put("httputil", HttpUtilsJavaScript.class);

		// 方法集合
		exposedMethods = new HashMap<String, HashMap<String, Method>>();
	}

	private static HashMap<String, Method> getAllMethod(Class injectedCls)
			throws Exception {
		HashMap<String, Method> mMethodsMap = new HashMap<String, Method>();
		Method[] methods = injectedCls.getDeclaredMethods();
		String name = null;
		Class<?>[] parameters = null;

		// Only methods declared on the class itself count, not inherited ones. Modifiers must
		// equal public plus static exactly, so a method that is also final or synchronized is
		// skipped.
		for (Method method : methods) {
			// 满足public static的方法
			if (method.getModifiers() != Modifier.PUBLIC + Modifier.STATIC) {
				continue;
			}

			name = method.getName();
			if (name == null) {
				continue;
			}

			// 满足参数(WebView webView,JSONObject param,JSCallBack
			// callBack)的方法
			parameters = method.getParameterTypes();
			if (parameters != null
					&& parameters.length == 3
					&& parameters[0] == WebView.class
					&& parameters[1] == JSONObject.class
					&& parameters[2] == JSCallBack.class) {
				mMethodsMap.put(name, method);
			}
		}

		return mMethodsMap;
	}

	/**
	 * @param webView
	 * @param jsCallStr
	 *             形式：{"methodName":"","className":"","callBackPort":"","params":{}}
	 */
	public static void callJava(final WebView webView, final String jsCallStr) {

		// Java方法执行回调
		new Thread(new Runnable() {

			@Override
			public void run() {
				String methodName = "";
				String className = "";
				JSONObject param = new JSONObject();
				String port = "";
				try {
					// Without both className and methodName in the text the fields stay empty
					// strings, so the lookup below normally finds nothing and no callback is sent.
					if (TextUtils.isEmpty(jsCallStr)
							|| !jsCallStr.contains(JSCallModel.CLASSNAME)
							|| !jsCallStr.contains(JSCallModel.METHODNAME)) {

					} else {
						JSONObject callJsJsonObj = new JSONObject(jsCallStr);
						className = callJsJsonObj.getString(JSCallModel.CLASSNAME);
						methodName = callJsJsonObj.getString(JSCallModel.METHODNAME);
						// params is optional and may leave param null, which then reaches the
						// invoked method; callBackPort is required, and its absence throws to the
						// outer catch while port is still empty, so no error callback is sent.
						param = callJsJsonObj.optJSONObject(JSCallModel.PARAMS);
						port = callJsJsonObj.getString(JSCallModel.CALLBACKPORT);
					}

					// An unknown className is dropped with no callback and no log.
					if (exposedMethods.containsKey(className)) {

						HashMap<String, Method> methodHashMap = exposedMethods
								.get(className);
						if (methodHashMap == null
								|| methodHashMap.size() == 0
								|| !methodHashMap.containsKey(methodName)) {
							if (!TextUtils.isEmpty(port)) {
								callErrorCallBack(webView, port);
							}
							LogUtil.e("callJava Has No Method");
						} else {
							Method method = methodHashMap.get(methodName);
							// 调用对应方法
							if (method != null) {
								try {
									// Invoked with a null receiver because exposed methods are
									// static; exceptions thrown inside the method surface here,
									// while methods that start their own thread report errors
									// through the callback instead.
									method.invoke(null, webView, param,
											new JSCallBack(webView, port));
								} catch (Exception e) {
									if (!TextUtils.isEmpty(port)) {
										callErrorCallBack(webView, port);
									}
									LogUtil.e("callJava Method Invoke Exception");
								}
							}
						}
					}

				} catch (Exception e) {
					if (!TextUtils.isEmpty(port)) {
						callErrorCallBack(webView, port);
					}
					LogUtil.e("callJava Method");
				}

			}
		}).start();

	}

	/**
	 * 调用错误的回调函数
	 * 
	 * @param webView
	 * @param port
	 */
	private static void callErrorCallBack(WebView webView, String port) {
		// Sends a failure model with no result to the given callback port.
		new JSCallBack(webView, port).apply(new JSResultUtil()
				.createErrorNormalModel().model2JsonStr());
	}
}
