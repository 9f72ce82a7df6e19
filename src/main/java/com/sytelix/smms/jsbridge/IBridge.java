package com.sytelix.smms.jsbridge;

/**
 * @ClassName : IBridge
 * @Description 定义暴露给HTML使用的方法
 */
public interface IBridge {
	
	/**
	 * 在这里定义的方法要暴露给HTML使用的话，方法需要满足
	 * public static
	 * 参数类型为(WebView webView, JSONObject param, JSCallBack callback)
	 */
	
	/**
	 * 在新线程中实现自己的方法
	 * 将结果通过callback进行回调
	 */
	
	/**
	 * 实现完成后需通过JSBridge.register(String exposedName, Class<? extends IBridge> clazz)方法注册方法
	 */
	
}
