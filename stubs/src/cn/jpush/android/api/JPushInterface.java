// Stand-in for the push SDK's entry point: the registration id (made once, random) and the
// alias are kept in preferences; the broadcast action/extra names are the stand-in's own.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Push registration and the names of the push broadcasts and their extras. */
public final class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.extra.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.extra.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.extra.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.extra.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.extra.CONNECTION_CHANGE";

	private static final String PREFS = "push_standin";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ALIAS = "alias";

	static boolean debugMode;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Makes the registration id if there is none yet. */
	public static void init(Context context) {
		// Only creates the registration id; the real SDK's init also starts its push connection,
		// which this stub never does.
		getRegistrationID(context);
	}

	/** Stores the alias and reports success to the callback, if any. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// The callback runs at once, on the calling thread, with code 0; in the real SDK the
		// result comes later from the push server.
		prefs(context).edit().putString(KEY_ALIAS, alias).commit();
		if (callback != null) {
			callback.gotResult(0, alias);
		}
	}

	/** The device's registration id: 32 random hex digits, made on first use and kept. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
