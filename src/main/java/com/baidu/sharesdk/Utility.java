/*
 * Static helpers for the share SDK, built around shared process-wide state: the platform table
 * from initPlatformsConfig and two SSO switches. Every table lookup reads mPlatforms, so all of
 * them see an empty table until initPlatformsConfig runs. Requests encode a Bundle with encodeUrl,
 * connect through openConnection, which may swap in another host from a system property, and read
 * the body with readResponse; I/O failures surface as BaiduShareException code 2.
 */
package com.baidu.sharesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.baidu.sharesdk.R.DrawableUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分享SDK的工具类：分享平台表、网络请求、界面尺寸和SSO检测
 */
public class Utility {
	/**
	 * 设置了该系统属性（如 http://127.0.0.1:8080）时，openUrl和uploadPic把请求地址的协议和主机
	 * 换成它，路径和参数不变；未设置时按原地址请求
	 */
	private static final String SERVER_PROPERTY = "sharesdk.server";
	private static final String AUTHORIZE_URL = "https://openapi.baidu.com/social/oauth/2.0/authorize";
	private static final String BOUNDARY = "----BaiduShareSdkBoundary";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static final String SINA_WEIBO_PACKAGE = "com.sina.weibo";
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * Both SSO switches start false, so the check methods report no SSO support until the matching
	 * setter enables it.
	 */
	private static boolean weiboSsoEnable = false;
	private static boolean qqSsoEnable = false;

	// 分享平台表，顺序即菜单中的顺序
	private static ArrayList<Platform> mPlatforms = new ArrayList<Platform>();

	private static class Platform {
		String type;
		String name;//显示名称
		boolean baiduSupport;//true: 通过百度服务分享; false: 本地分享（微信、短信、邮件）

		Platform(String type, String name, boolean baiduSupport) {
			this.type = type;
			this.name = name;
			this.baiduSupport = baiduSupport;
		}
	}

	/**
	 * 建立分享平台表
	 */
	public static void initPlatformsConfig(Context context) {
		// The table is built into a local list and assigned at the end, so it is replaced whole; a
		// display name is null when the bundled strings lack its key.
		ArrayList<Platform> platforms = new ArrayList<Platform>();
		addPlatform(context, platforms, "sinaweibo", true);
		addPlatform(context, platforms, "qqdenglu", true);
		addPlatform(context, platforms, "weixin_session", false);
		addPlatform(context, platforms, "weixin_timeline", false);
		addPlatform(context, platforms, "sms", false);
		addPlatform(context, platforms, "email", false);
		mPlatforms = platforms;
	}

	private static void addPlatform(Context context, ArrayList<Platform> platforms, String type, boolean baiduSupport) {
		platforms.add(new Platform(type, DrawableUtils.getString(context, type), baiduSupport));
	}

	/**
	 * Linear search by exact type; returns null for unknown types, which covers every type before
	 * initPlatformsConfig has run.
	 */
	private static Platform findPlatform(String type) {
		for (Platform platform : mPlatforms) {
			if (platform.type.equals(type)) {
				return platform;
			}
		}
		return null;
	}

	/**
	 * 所有支持的平台类型，按平台表的顺序
	 */
	public static ArrayList<String> getSupportPlatforms() {
		ArrayList<String> types = new ArrayList<String>();
		for (Platform platform : mPlatforms) {
			types.add(platform.type);
		}
		return types;
	}

	/**
	 * 检验平台类型是否合法
	 */
	public static boolean isCheckMediaType(String mediaType) {
		return findPlatform(mediaType) != null;
	}

	/**
	 * 该平台是否通过百度服务授权和分享
	 */
	public static boolean isBaiduPlatformSupport(String mediaType) {
		Platform platform = findPlatform(mediaType);
		return platform != null && platform.baiduSupport;
	}

	/**
	 * The position is the menu index in table order; an index outside the table throws
	 * IndexOutOfBoundsException.
	 */
	public static String getTypeByPos(int position) {
		return mPlatforms.get(position).type;
	}

	public static String getTypeByDisplayName(String name) {
		for (Platform platform : mPlatforms) {
			if (platform.name != null && platform.name.equals(name)) {
				return platform.type;
			}
		}
		return null;
	}

	/**
	 * 平台图标（浅色背景上使用）
	 */
	public static String getPlatformIconName(String type) {
		return "icon_" + type;
	}

	/**
	 * An unknown display name gives a null type, which string concatenation turns into
	 * "icon_null".
	 */
	public static String getIconNameByName(String name) {
		return getPlatformIconName(getTypeByDisplayName(name));
	}

	/**
	 * 平台标志（深色背景的菜单上使用）
	 */
	public static String getPlatformLogoName(String type) {
		return "logo_" + type;
	}

	/**
	 * 分享对话框中平台的选中/未选中图标
	 */
	public static String getShareChoiceIconByType(String type, boolean isChosen) {
		// e.g. type sms gives "choice_sms" when chosen and "choice_sms_gray" otherwise.
		return isChosen ? "choice_" + type : "choice_" + type + "_gray";
	}

	/**
	 * 授权页面的地址，与BaiduSocialShare打开授权对话框时的地址相同
	 */
	public static String getAuthUrlWithShareType(String apiKey, String mediaType) {
		Bundle parameters = new Bundle();
		parameters.putString("client_id", apiKey);
		parameters.putString("media_type", mediaType);
		parameters.putString("redirect_uri", "oob");
		parameters.putString("response_type", "token");
		parameters.putString("display", "mobile");
		parameters.putString("client_type", "android");
		// encodeUrl walks the Bundle's key set, whose order is not defined, so the parameter order
		// in this URL is not fixed.
		return AUTHORIZE_URL + "?" + encodeUrl(parameters);
	}

	/**
	 * 把参数中的文字值编码为 key1=value1&key2=value2，其他类型和null值略过
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			// Non-string values, and null values (which fail instanceof), are left out, so byte
			// arrays such as a picture never enter the query.
			if (!(value instanceof String)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(key)).append('=').append(encode((String) value));
		}
		return sb.toString();
	}

	/**
	 * 解析地址中?后的参数和#后的参数
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		String fragment = null;
		// The fragment is cut off first so that a '?' inside it is not taken as the query start.
		// Fragment pairs are decoded after query pairs and overwrite query values with the same
		// key; e.g. "a?x=1#x=2" gives x=2.
		int fragmentIndex = url.indexOf('#');
		if (fragmentIndex >= 0) {
			fragment = url.substring(fragmentIndex + 1);
			url = url.substring(0, fragmentIndex);
		}
		int queryIndex = url.indexOf('?');
		if (queryIndex >= 0) {
			decodeUrl(url.substring(queryIndex + 1), values);
		}
		if (fragment != null) {
			decodeUrl(fragment, values);
		}
		return values;
	}

	private static void decodeUrl(String s, Bundle values) {
		// Empty pieces from doubled or trailing '&' are skipped, and a pair without '=' stores its
		// key with an empty value. Only the first '=' splits, so "k=a=b" maps k to "a=b".
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			values.putString(decode(key), decode(value));
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 发送GET或POST请求，返回服务器应答的内容
	 * @param method "GET"（参数附在地址后）或"POST"（参数为表单内容），不区分大小写
	 */
	public static String openUrl(String url, String method, Bundle parameters) throws BaiduShareException {
		HttpURLConnection conn = null;
		try {
			String query = encodeUrl(parameters);
			// Any method other than GET, in any letter case, is sent as POST. For GET an existing
			// query is extended with '&'; e.g. "/x?a=1" plus "b=2" gives "/x?a=1&b=2".
			if ("GET".equalsIgnoreCase(method)) {
				if (query.length() > 0) {
					url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
				}
				conn = openConnection(url);
				conn.setRequestMethod("GET");
			} else {
				conn = openConnection(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				// The body is written and closed before readResponse asks for the status, which is
				// what sends the request.
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			return readResponse(conn);
		} catch (IOException e) {
			throw new BaiduShareException(2, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data上传图片：文字参数为表单字段，图片为"pic"文件字段，
	 * 图片内容取自参数"pic"的字节，没有时读取"local_uri"指向的本地文件
	 */
	public static String uploadPic(String url, Bundle parameters) throws BaiduShareException {
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// String parameters become plain form fields, except local_uri, which is only used to
			// find the file. The byte array under pic is not a String, so it is handled only in
			// the file part below.
			for (String key : parameters.keySet()) {
				Object value = parameters.get(key);
				if (!(value instanceof String) || "local_uri".equals(key)) {
					continue;
				}
				body.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
						+ value + "\r\n").getBytes("UTF-8"));
			}
			byte[] pic = parameters.getByteArray("pic");
			String fileName = "pic";
			String localUri = parameters.getString("local_uri");
			// The pic bytes take precedence over local_uri; when the file is used, its own name is
			// sent as the part filename instead of "pic". A missing file throws
			// FileNotFoundException, which the catch turns into code 2.
			if (pic == null && localUri != null && localUri.length() > 0) {
				File file = new File(localUri);
				pic = readFile(file);
				fileName = file.getName();
			}
			if (pic != null) {
				body.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"pic\"; filename=\"" + fileName + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write(pic);
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			out.write(body.toByteArray());
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			throw new BaiduShareException(2, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		// A property value ending in '/' loses that slash, then the original URL's path and query
		// are appended to it; getFile drops any fragment.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			// 只换协议和主机，保留路径和参数
			url = server + new URL(url).getFile();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * 读取应答内容，出错的应答（4xx/5xx）读取其错误内容
	 */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		// A status of 400 or above reads the error stream, so the server's error text comes back
		// as a normal string rather than being thrown; callers must inspect the body to tell
		// failures apart.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return "";
		}
		try {
			return new String(readStream(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 取得这些平台的access token，用逗号分隔
	 */
	public static String getTokenList(Context context, String[] mediaTypes) {
		return new AccessTokenHelper(context).getTokenList(mediaTypes);
	}

	/**
	 * 返回在all中但不在part中的元素
	 */
	public static String[] minus(String[] all, String[] part) {
		// Membership is tested against a list view of part, one scan per element of all.
		// Duplicates in all are kept and order follows all; e.g. all {a,b,a,c} minus part {a}
		// gives {b,c}.
		List<String> partList = Arrays.asList(part);
		ArrayList<String> result = new ArrayList<String>();
		for (String s : all) {
			if (!partList.contains(s)) {
				result.add(s);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest integer; e.g. 7dp at
		// density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 微博字数：汉字等算1个字，英文字母、数字和半角符号算半个字，不足一个字按一个字算
	 */
	public static long calculateLength(String s) {
		double len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Characters below 128 count 0.5 and all others 1, then the sum rounds up; e.g. "abc"
			// is 1.5 and rounds to 2. A character outside the BMP is two chars, so it counts 2.
			len += s.charAt(i) < 128 ? 0.5 : 1;
		}
		return (long) Math.ceil(len);
	}

	public static boolean isPortraitOritation(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void setWeiboSsoEnable(boolean enable) {
		weiboSsoEnable = enable;
	}

	public static void setQQSsoEnable(boolean enable) {
		qqSsoEnable = enable;
	}

	/**
	 * 允许了微博SSO并且安装了微博客户端
	 */
	public static boolean checkSinaSSOSupport(Context context) {
		// Both the setter flag and an installed client are required; installation is checked on
		// every call through getPackageInfo.
		return weiboSsoEnable && isAppInstalled(context, SINA_WEIBO_PACKAGE);
	}

	/**
	 * 允许了QQ SSO并且安装了QQ客户端
	 */
	public static boolean checkTencentSSOSupport(Context context) {
		return qqSsoEnable && isAppInstalled(context, QQ_PACKAGE);
	}

	private static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
