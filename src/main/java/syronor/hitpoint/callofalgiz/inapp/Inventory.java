package syronor.hitpoint.callofalgiz.inapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * インベントリクラス
 */
public final class Inventory {
    
    private Map items = new HashMap();

    /**
     * コンストラクタ
     */
    public Inventory(String data) {
    	
    	//issued items
        String entries[] = data.split(",");
        Log.i("ShopInventory","foo.length: " + Integer.toString( entries.length ) );
        Log.i("ShopInventory","items[0].equals: " + entries[0] );
    	if( entries.length > 0 && !entries[0].equals("") && !entries[0].contains("ERR")){
    		for(int i = 0; i < entries.length; i++) {
    			String sep[] = entries[i].split("=");
    			if( sep.length >0 && !sep[0].equals("") )
    				items.put(sep[0], Integer.parseInt(sep[2]));
    		}
		}
        Log.i("ShopInventory","mInventory: " + items.toString() );
    }

    /**
     * @en true if the Inventory has no records.
     * @ja レコードを持たない場合は true を返す
     * @return @en True if the Inventory is empty. @ja 保持しているレコードが空の場合 true
     */
    public final boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * @en true if the Inventory has records for the specified SKU.
     * @ja 指定した SKU のレコードを保持するかどうかを返す
     * @param sku @en PRODUCT sku @ja SKU
     * @return @en True if for the SKU. @ja 保持している場合は True
     */
    public final boolean contains2(String sku) {
        return items.containsKey(sku);
    }
    
    /**
     * @en Returns whether the provided PRODUCT SKU is owned or not.
     * @ja 指定した SKU がオーナーかどうかを返す
     * @param sku @en Id of a PRODUCT @ja SKU
     * @return @en True if the PRODUCT is owned. @ja 購入/所有している場合は True
     */
    public final boolean isOwned(String sku) {
        return (Integer)items.get(sku) !=0;
    }
    
    
    /**
     * @en Returns a list of owned SKUs.
     * @ja 購入している SKU をリストで返す
     * @return @en List of owned SKUs @ja 購入している SKU のリスト
     */
    public final String[] getOwnedSkus() {
        ArrayList result = new ArrayList();
        Iterator it = items.entrySet().iterator();
        while(it.hasNext()) {
        	Map.Entry entry = (Map.Entry)it.next();
            if ((Integer)entry.getValue() != 0) {
                result.add((String)entry.getKey());
            }
        }
        return (String[]) result.toArray(new String[0]);
    }
}
