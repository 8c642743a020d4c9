/*
 * Holds process-wide static state: a Properties object, the Spring application context, and the
 * application's name, short name and version. Properties are installed through the protected
 * setter and can then be extended with putProperties or addProperties. Both of those mutators
 * dereference the stored object, so setProperties must run first or they throw
 * NullPointerException.
 */
package cpcn.institution.tools.util;

import java.util.Properties;

import org.springframework.context.support.AbstractApplicationContext;

/**
 * Spring载入配置文件后将参数 保存 在 BaseEnvironment 中
 */
public class BaseEnvironment {
	/**
	 * Stays null until setProperties is called. getProperties returns this same instance, so
	 * callers that change it change the shared object.
	 */
	private static Properties properties = null;
	private static AbstractApplicationContext applicationContext = null;
	private static String appVersion;
	private static String appName;
	private static String appShortName;


	public static Properties getProperties() {
		return BaseEnvironment.properties;
	}

	protected static void setProperties(Properties properties) {
		BaseEnvironment.properties = properties;
	}

	public static void putProperties(Properties properties) {
		// putAll overwrites existing keys with the incoming values.
		BaseEnvironment.properties.putAll(properties);
	}

	public static void addProperties(String key, Object value) {
		BaseEnvironment.properties.put(key, value);
	}

	public static AbstractApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(
			AbstractApplicationContext applicationContext) {
		BaseEnvironment.applicationContext = applicationContext;
	}

	/**
	 * @return 应用程序版本号
	 */
	public static String getAppVersion() {
		return appVersion;
	}

	protected static void setAppVersion(String appVersion) {
		BaseEnvironment.appVersion = appVersion;
	}

	/**
	 * @return 应用程序名称
	 */
	public static String getAppName() {
		return appName;
	}

	protected static void setAppName(String appName) {
		BaseEnvironment.appName = appName;
	}
	/**
	 * @return 应用程序简称
	 */
	public static String getAppShortName() {
		return appShortName;
	}

	protected static void setAppShortName(String appShortName) {
		BaseEnvironment.appShortName = appShortName;
	}

}
