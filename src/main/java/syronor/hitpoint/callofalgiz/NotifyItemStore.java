/*
 * Keeps a queue of paired item and notify strings in a private SharedPreferences file named
 * prefName plus "KEY". The file also holds a count, a boolean flag and a ten-slot history of older
 * notify strings, all under indexed keys. The constructor caches the flag, the count and the
 * index-0 pair. dropOldestEntry reads everything back, removes the index-0 pair, moves its notify
 * string to the front of the history and rewrites the whole file.
 */
package syronor.hitpoint.callofalgiz;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class NotifyItemStore {

	// 変数
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public boolean requestCheck;
	public int itemCount;
	public String firstItemData;
	public String firstNotifyData;

	// 定数
	private final int oldNotifyCount = 10;
	/**
	 * List keys are built by appending the index, so item 0 is stored under "ITEM_LIST0".
	 */
	private final String requestCheckKey = "REQUESTCHACK";
	private final String itemCountKey = "ITEMCNT";
	private final String notifyListKey = "NOTIFY_LIST";
	private final String itemListKey = "ITEM_LIST";
	private final String oldNotifyListKey = "OLD_NOTIFY_LIST";

	public NotifyItemStore(Context context, String prefName) {

		// 設定値取得
		this.prefs = context.getSharedPreferences(prefName + "KEY",
				Context.MODE_PRIVATE);

		// Absent keys give a true flag, a count of 0 and empty strings.
		this.requestCheck = this.prefs.getBoolean(requestCheckKey, true);
		this.itemCount = this.prefs.getInt(itemCountKey, 0);
		this.firstItemData = this.prefs.getString(itemListKey + 0, "");
		this.firstNotifyData = this.prefs.getString(notifyListKey + 0, "");

		this.editor = this.prefs.edit();

	}

	public final void dropOldestEntry() {

		// ローカル変数
		boolean w_requestCheck = this.requestCheck;
		int w_itemCount = this.itemCount;
		ArrayList<String> w_itemList = new ArrayList<String>();
		ArrayList<String> w_notifyList = new ArrayList<String>();
		ArrayList<String> w_oldNotifyList = new ArrayList<String>();
		// This is the value cached in the constructor, not a fresh read.
		String w_newOldNotifyData = this.firstNotifyData;

		// データがないなら削除しない
		if (w_itemCount <= 0) {
			return;
		}

		// 退避
		for (int lp = 0; lp < w_itemCount; lp++) {
			w_itemList.add(this.prefs.getString(itemListKey + lp, "noItemData"));
			w_notifyList.add(this.prefs
					.getString(notifyListKey + lp, "noNotifyData"));
		}
		for (int lp = 0; lp < oldNotifyCount; lp++) {
			w_oldNotifyList.add(this.prefs.getString(oldNotifyListKey + lp,
					"noOldNotifyData"));
		}

		// 履歴からひとつ削除
		w_itemCount--;
		w_itemList.remove(0);
		w_notifyList.remove(0);
		// Dropping the last of the ten history slots keeps the history at ten once the new head is
		// added.
		w_oldNotifyList.remove(oldNotifyCount - 1);

		// 保存
		this.editor.clear();
		this.editor.commit();

		this.editor.putBoolean(requestCheckKey, w_requestCheck);
		this.editor.putInt(itemCountKey, w_itemCount);

		String[] tmpItems = w_itemList
				.toArray(new String[w_itemList.size()]);
		String[] tmpNotifies = w_notifyList
				.toArray(new String[w_notifyList.size()]);
		String[] tmpOldNotifies = w_oldNotifyList
				.toArray(new String[w_oldNotifyList.size()]);
		if (w_itemCount > 0) {
			for (int lp = 0; lp < w_itemCount; lp++) {
				this.editor.putString(itemListKey + lp, tmpItems[lp]);
				this.editor.putString(notifyListKey + lp, tmpNotifies[lp]);
			}
		}
		this.editor.putString(oldNotifyListKey + 0, w_newOldNotifyData);
		for (int lp = 1; lp < oldNotifyCount; lp++) {
			this.editor.putString(oldNotifyListKey + lp, tmpOldNotifies[lp - 1]);
		}

		this.editor.commit();
	}
}
