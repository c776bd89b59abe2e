// Stand-in for the push SDK's alias result callback.
package cn.jpush.android.api;

/** Told the result of setAlias (0 = success). */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias);
}
