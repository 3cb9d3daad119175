/*
 * Keeps purchase bookkeeping in a private SharedPreferences file named by the caller. It holds a
 * UUID, comma-joined lists of item codes, days and notify values, a rolling history of the newest
 * 20 notify values, and a flag. Every write goes through the one Editor created in the constructor
 * and is committed synchronously. saveData reads the current lists, appends the new entries after
 * a comma and stores them together. clearData empties the three lists but leaves the UUID, the
 * flag and the history.
 */
package syronor.hitpoint.callofalgiz.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 保持データ操作クラス
 */
public final class BillingStore {
	
	SharedPreferences prefs = null;
	SharedPreferences.Editor editor = null;
	
	/**
	 * コンストラクタ
	 */
	public BillingStore(Context ctx,String name){
		
		prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
	}
	
	public String getUuid(){
		return prefs.getString("SYRONOR_UUID", "");
	}
	
	public void setUuid(String uuid){
		editor.putString("SYRONOR_UUID", uuid);
		editor.commit();
	}
	
	/**
	 * 値の保存
	 */
	public void saveData(String itemCode,String day,String notify){
		
		String strBuff = "";
		String strDat = "";
		
		//DAT
		strBuff = this.getBackup();
		// Example: a stored "A" and itemCode "B" give "A,B"; an empty stored value gives just "B".
		if(strBuff.equals("") || strBuff == null){
			strDat = ""+itemCode;
		}
		else{
			strDat = strBuff + "," +itemCode;
		}
		Log.i("saveDat","saveDat="+strDat);
		
		//DAY
		strBuff = this.getDay();
		if(strBuff.equals("") || strBuff == null){
		}
		else{
			day = strBuff+","+day;
		}
		Log.i("saveDay","saveDay="+day);
		
		//NOTIFY
		String strNotify = notify;
		strBuff = this.getDay();
		if(strBuff.equals("") || strBuff == null){
		}
		else{
			strNotify = strBuff+","+notify;
		}
		Log.i("saveNotify","saveNotify="+strNotify);
		
		//OLD_NOTIFY
		if(notify != null){
			// The history is written and committed in its own commit before the three lists below
			// are put.
			this.appendOldNotify(notify);
		}

		editor.putString("SYRONOR_BACKUP", strDat);
		editor.putString("SYRONOR_DAY", day);
		editor.putString("SYRONOR_NOTIFY", strNotify);
		editor.commit();
	}
	
	private void appendOldNotify(String notify){
		int cnt = 0;
		int delcnt = 0;
		String strTemp = "";
		String strOld = this.getOldNotify();
		
		if(strOld.equals("") || strOld == null){
		}
		else{
			notify = strOld + "," +notify;
		}
		
		//末尾20件のみ保持
		cnt = notify.split(",").length;
		strTemp = notify;
		if(cnt > 20){
			delcnt = cnt - 20;
			for(int i=0; i<delcnt; i++){
				strTemp = strTemp.substring(strTemp.indexOf(",")+1);
			}
			Log.i("OLD_NOTIFY","delcnt="+delcnt);
		}
		Log.i("OLD_NOTIFY","strNotify="+notify);
		Log.i("OLD_NOTIFY","cnt="+cnt);
		Log.i("OLD_NOTIFY","OLD_NOTIFY="+strTemp);
		
		editor.putString("SYRONOR_OLDNOTIFY", strTemp);
		editor.commit();		
	}
	
	/**
	 * フラグの保存
	 */	
	public void setFlag(boolean flg){
		editor.putBoolean("SYRONOR_FALG", flg);
		editor.commit();
	}
	
	/**
	 * BACKUP取得
	 */
	public String getBackup(){
		return prefs.getString("SYRONOR_BACKUP", "");
	}
	
	/**
	 * DAY取得
	 */
	public String getDay(){
		return prefs.getString("SYRONOR_DAY", "");
	}
	
	/**
	 * OLD_NOTIFY取得
	 */
	public String getOldNotify(){
		return prefs.getString("SYRONOR_OLDNOTIFY", "");
	}	

	/**
	 * データのクリア
	 */
	public void clearData(){
		editor.putString("SYRONOR_BACKUP", "");
		editor.putString("SYRONOR_DAY", "");
		editor.putString("SYRONOR_NOTIFY", "");
		editor.commit();
	}
	
	/**
	 * DLDATA取得
	 */
	public String getDownloadData(){
		return prefs.getString("DLDATA", "");
	}
}
