/*
 * Static helpers that query the device and the package manager. They return telephony identifiers,
 * connection states and a formatted timestamp, and report whether the app is debuggable, whether
 * one fixed superuser package is installed, and whether a package's first signature hashes to a
 * stored SHA-256 digest. Most helpers catch exceptions and return an empty string, false or
 * UNKNOWN instead of throwing. ActivationManager uses the signature check to vet its debug
 * package, and the other helpers to fill its report.
 */
package jp.syronor.activation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public final class DeviceInfo {

	public static final String getDeviceId2(Context context) {
		String str = "";
		try {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null device ID and any exception, such as a SecurityException for a missing
			// permission, both become an empty string.
			str = tManager.getDeviceId();
			if (str == null) {
				str = "";
			}
			return str;
		} catch (Exception err) {
			return "";
		}
	}

	public static final String formatTime(Context context, long timeMills) {
		String date = "";
		SimpleDateFormat time;
		DateFormat day;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMills);
			// Builds the context's long date format plus a 24-hour HH:mm:ss time, joined by a
			// space; any failure leaves the empty string.
			day = android.text.format.DateFormat
					.getLongDateFormat(context);
			time = new SimpleDateFormat("HH:mm:ss");
			day.setCalendar(calendar);
			date = day.format(timeMills) + " "
					+ time.format(timeMills);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String echo(String value) {
		return value;
	}

	public static String echoString(String value) {
		return value;
	}

	/**
	 * IMSIを返します.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static final String getImsi(Context context) {
		String result = "";
		// 電話サービス
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// This call is outside the try block, so an exception here propagates to the caller.
		result = telephonyManager.getSubscriberId();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// A debugSIM meta-data entry replaces the subscriber ID when it decodes to a positive
			// number. Long.decode accepts decimal, 0x hex and leading-zero octal, so "0x10" gives
			// "16". A missing metaData bundle throws NullPointerException, which is caught and
			// logged as a RuntimeException.
			String debugImsiStr = bundle.getString("debugSIM");
			long debugImsi = (debugImsiStr != null ? Long
					.decode(debugImsiStr) : 0);
			// Zero or negative values keep the real subscriber ID.
			if (debugImsi > 0) {
				result = String.valueOf(debugImsi);
			}
		} catch (NumberFormatException nmfe) {
			// debugSIMが数値でない場合は変換失敗して例外がくる
		} catch (PackageManager.NameNotFoundException nnfe) {
			// 自分のアプリから自分の情報の取得になるので発生しない
		} catch (RuntimeException rond) {
			Log.d("getIMSI", rond.toString());
		} catch (Exception err) {
			err.printStackTrace();
		}
		return result;
	}

	public static final boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobileの接続状態
			NetworkInfo.State sInternet = NetworkInfo.State.DISCONNECTED;

			// A null NetworkInfo for this type counts as DISCONNECTED, so only an explicit
			// CONNECTED state returns true.
			if (connectivityManager.getNetworkInfo(0) != null) {
				sInternet = connectivityManager.getNetworkInfo(0).getState();
			}

			return sInternet == NetworkInfo.State.CONNECTED;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	public static final String getMobileState(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobileの接続状態
			NetworkInfo.State sInternet = NetworkInfo.State.DISCONNECTED;

			if (connectivityManager.getNetworkInfo(0) != null) {
				sInternet = connectivityManager.getNetworkInfo(0).getState();
			}

			// Returns the enum constant's name, such as CONNECTED; any exception yields UNKNOWN.
			return sInternet.name();
		} catch (Exception err) {
			err.printStackTrace();
			return NetworkInfo.State.UNKNOWN.name();
		}
	}

	public static final String getWifiState(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wifiの接続状態
			NetworkInfo.State sWifi = NetworkInfo.State.DISCONNECTED;

			if (connectivityManager.getNetworkInfo(1) != null) {
				sWifi = connectivityManager.getNetworkInfo(1).getState();
			}

			return sWifi.name();
		} catch (Exception err) {
			err.printStackTrace();
			return NetworkInfo.State.UNKNOWN.name();
		}
	}

	/**
	 * 署名をチェックします
	 */
	public static boolean isSignatureValid(Context context) {
		// getSignatureDigest returns null on failure, and Arrays.equals of null with the stored
		// array is false, so a failed lookup never matches.
		return Arrays.equals(getSignatureDigest(context), signatureDigest);
	}

	/** 期待される署名のSHA-256 */
	public static final byte[] signatureDigest = {
			23,
			82,
			-32,
			54,
			-117,
			-72,
			-40,
			15,
			39,
			9,
			1,
			16,
			-85,
			102,
			-41,
			123,
			-123,
			111,
			-79,
			-125,
			-47,
			-89,
			-4,
			-86,
			-100,
			126,
			37,
			-73,
			-80,
			8,
			-26,
			45
	};

	/**
	 * アプリがデバッグ可能かを返します。
	 */
	public static boolean isDebuggable(Context context) {
		boolean debuggable = false;
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = null;
			try {
				appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return debuggable;
			}
			// Tests the FLAG_DEBUGGABLE bit; a null context or an unknown package gives false.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}
		return debuggable;
	}

	/**
	 * superuserが入っているかをチェックします。
	 */
	public static boolean isSuperUserInstalled(Context context) {
		boolean isRootAlive = false;
		try {
			// Looks up one fixed package name; only its presence counts as installed.
			context.getPackageManager().getApplicationInfo(
					"com.noshufou.android.su", 0);
			isRootAlive = true;
		} catch (PackageManager.NameNotFoundException nnfe) {
		}
		return isRootAlive;
	}

	private static byte[] getSignatureDigest(Context context) {
		byte[] digest = null;
		try {
			Signature[] sigs = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is hashed, and an empty signature array hashes the empty
			// string; the characters are converted with the platform default charset before
			// SHA-256.
			String signatures = (sigs.length > 0 ? sigs[0].toCharsString()
					: "");
			digest = MessageDigest.getInstance("SHA-256").digest(
					signatures.getBytes());
		} catch (PackageManager.NameNotFoundException nnf) {
			nnf.printStackTrace();
		} catch (NoSuchAlgorithmException nsa) {
			nsa.printStackTrace();
		}
		return digest;
	}
}
