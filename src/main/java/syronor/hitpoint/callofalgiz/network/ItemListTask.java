/*
 * Parses the item-list response into parallel arrays and reports them to its Callback. The body is
 * a comma-separated list of name=data=flag entries. An entry that does not split into exactly
 * three parts leaves its slots at null or 0. A null response becomes ACCESSERROR, and the exact
 * string ERR is passed on to onError. A list with no entry whose flag is positive also becomes
 * ACCESSERROR.
 */
package syronor.hitpoint.callofalgiz.network;

import android.content.Context;

final class ItemListTask extends MessageTask {
	final Callback parent;
	
	ItemListTask(Callback _parent, Context context, String url)
	{
		super(context, url, false);
		parent = _parent;
	}
	
	@Override
	public final void onResult(String result)
	{
		if( result == null || result == "" ){
	    	parent.onError("ACCESSERROR"); //アクセスできませんでした.
		}else if( result.equals( "ERR" ) && !result.equals("=") ){
	    	parent.onError(result);
		}else{
			// Example: "a=5=1,b=3=0" gives allListNum 2, names [a, b], data [5, 3] and flags [1,
			// 0]; only a is counted as available, so onItemList is called.
			String[] values= result.split(",",0);
			int allListNum = values.length;
			int availableListNum = 0;
			String allListItemName[] = new String[allListNum];
			int allListItemData[] = new int[allListNum];
			int availableListItemData[] = new int[allListNum];
			String availableListItemName[] = new String[allListNum];
			int availableListAvailableFlg[] = new int[allListNum];
			int allListAvailableFlg[] = new int[allListNum];

			for(int i = 0; i < values.length; i++){
				String tempValue[] = values[i].split("=",0);
				if(tempValue.length == 3){
					// parseInt throws NumberFormatException on a non-numeric part, and this method
					// does not catch it.
					if(Integer.parseInt(tempValue[2]) >0){
						availableListItemName[availableListNum] = tempValue[0];
						availableListItemData[availableListNum] = Integer.parseInt(tempValue[1]);
						availableListAvailableFlg[availableListNum] = Integer.parseInt(tempValue[2]);
						availableListNum++;
					}
					allListItemName[i] = tempValue[0];
					allListItemData[i] = Integer.parseInt(tempValue[1]);
					allListAvailableFlg[i] = Integer.parseInt(tempValue[2]);
				}
			}
			if(availableListNum != 0){
				// Passes the arrays for every entry, and allListNum counts every comma-separated
				// entry, including malformed ones.
				parent.onItemList(allListNum, allListItemName, allListItemData, allListAvailableFlg);
			}else{
				parent.onError("ACCESSERROR"); //アクセスできませんでした.
			}
		}
	}
};
