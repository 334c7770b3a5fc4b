/*
 * Serialises a bean into JSON text or an HTTP query-style string by calling its public getters
 * through reflection. Only fields declared on the runtime class itself are read, not inherited
 * ones. Each field is reached through a getter named "get" plus the field name, with its first
 * letter raised by getMethodName. getObjectToJsonString handles a fixed set of types and writes ""
 * for null. obj2Json and obj2HttpParams accept any type but leave out fields whose getter is
 * missing, fails or returns null.
 */
package com.melleria.base.utils;

import com.pellarix.framework.log.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class ObjectUtil {
	
	
	/**
	 * Types are matched by the text of getGenericType(), so only the listed boxed classes, Date
	 * and primitive boolean are written. An int, double or short field reads as "int", "double" or
	 * "short" and is left out.
	 */
	public static  String getObjectToJsonString(Object obj) {
		JSONObject jsonObject=new JSONObject();
		if (null==obj) {
			return jsonObject.toString();
		}
		//获取所有公有和私有变量
		Field[] field = obj.getClass().getDeclaredFields();
		for (Field f : field) {
			// A field that cannot be read is skipped; the fields after it are still written.
			try {
				// 判断字段的类型
				if (f.getGenericType().toString().equals("class java.lang.String")) {
					//【注意】这里是获取class中类字段名字为f.getName()的方法，要求返回值为String类型的，即get Object中的字段
					String data = (String) obj.getClass().getMethod("get" + ObjectUtil.getMethodName(f.getName()))
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
				if (f.getGenericType().toString().equals("class java.lang.Integer")){
					Integer data =(Integer) obj.getClass().getMethod("get" +  ObjectUtil.getMethodName(f.getName()))
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
				if (f.getGenericType().toString().equals("class java.lang.Double")) {
					Double data = (Double) obj.getClass().getMethod("get" + ObjectUtil.getMethodName(f.getName()))
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
				if (f.getGenericType().toString().equals("class java.lang.Boolean")) {
					// Boolean and boolean fields use a public method named exactly like the field,
					// e.g. field enabled needs enabled(), not getEnabled().
					Boolean data = (Boolean) obj.getClass().getMethod(f.getName())
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
				
				if (f.getGenericType().toString().equals("boolean")) {
					Boolean data = (Boolean) obj.getClass().getMethod(f.getName())
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
				
				if (f.getGenericType().toString().equals("class java.util.Date")) {
					Date data = (Date) obj.getClass().getMethod("get" + ObjectUtil.getMethodName(f.getName()))
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
				
				if (f.getGenericType().toString().equals("class java.lang.Short")) {
					Short data = (Short) obj.getClass().getMethod("get" + ObjectUtil.getMethodName(f.getName()))
							.invoke(obj);
					if (data != null) {
						jsonObject.put(f.getName(), data);
					} else {
						jsonObject.put(f.getName(), "");
					}
				}
			} catch (NoSuchMethodException e) {
				MLog.e(e);
			} catch (Exception e) {
				MLog.e(e);
			}
		}
		return jsonObject.toString();
	}

	/**
	 * 转换 Object 为参数 字符串 。供Http使用
	 */
	public static String obj2HttpParams(Object obj) {
		StringBuilder sb = new StringBuilder();
		if (obj == null) {
			return sb.toString();
		}
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			// Example: fields a="x", b=null, c=3 give "a=x&c=3". The separator is added only
			// before the second and later written pairs, and nothing is URL-encoded.
			Object value = getFieldValueByName(field.getName(), obj);
			if (null != value) {
				if (sb.length() != 0) {
					sb.append("&");
				}
				sb.append(field.getName());
				sb.append("=");
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * 转换 Map 为参数 字符串
	 */
	public static String map2HttpParams(Map<String, ?> map) {
		StringBuffer sb = new StringBuffer();
		// A null map throws NullPointerException here. A null value is written as the text "null",
		// e.g. {a=1, b=null} gives "a=1&b=null", in the map's iteration order.
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(String.valueOf(entry.getValue()));
			sb.append("&");
		}
		// 去掉末尾的 "&"
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 转换 Object 为 json 字符串.
	 */
	public static String obj2Json(Object obj) {
		JSONObject jsonObject = new JSONObject();
		if (obj == null) {
			return jsonObject.toString();
		}
		try {
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				Object value = getFieldValueByName(field.getName(), obj);
				if (null != value) {
					jsonObject.putOpt(field.getName(), value);
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		}
		return jsonObject.toString();
	}

	/**
	 * 转换 map 为 json 字符串.
	 */
	public static String toJson(Map<String, ?> map) {
		if (map == null) {
			// Unlike the other converters, null input gives an empty string rather than "{}".
			return "";
		}
		JSONObject jsonObject = new JSONObject(map);
		return jsonObject.toString();
	}

	private static String getMethodName(String fildeName) throws Exception {
		byte[] items = fildeName.getBytes();
		// Shifts the first byte from lower to upper case, e.g. 'n' is 110 - 97 + 65 = 78, which is
		// 'N', so "name" becomes "Name". This mapping holds for a lowercase ASCII first letter,
		// and an empty name throws.
		items[0] = (byte) ((char) items[0] - 'a' + 'A');
		return new String(items);
	}

	private static Object getFieldValueByName(String fieldName, Object object) {
		Object value = null;
		try {

			fieldName = ObjectUtil.getMethodName(fieldName);

			String getter = "get" + fieldName;
			Method method = object.getClass().getMethod(getter);
			value = method.invoke(object);
		} catch (Exception e) {
		}
		return value;
	}

}
