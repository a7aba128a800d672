package br.com.cylavo.promoter;

import android.content.Context;
import android.util.Log;

/**
 * Writes to android.util.Log only. Every caller passes false as the last argument; its meaning is
 * not known, so it is accepted and ignored.
 */
public class PromoterLog {

	private static final String TAG = PromoterLog.class.getName();

	public static void log(Context context, String tag, String msg, boolean flag) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(Context context, String tag, String msg) {
		log(context, tag, msg, false);
	}

	public static void log(Context context, String msg) {
		log(context, TAG, msg, false);
	}
}
