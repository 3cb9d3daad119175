/*
 * Parses payment-check replies the same way as the plain check task, but logs each raw reply first
 * and reports to BillingV3Helper's onPayResult or onError.
 */
package syronor.hitpoint.callofalgiz;

import android.content.Context;
import android.util.Log;

import syronor.hitpoint.callofalgiz.network.MessageTask;

final class PaymentCheckTaskV3 extends MessageTask {

    PaymentCheckTaskV3(BillingV3Helper caller, Context context, String url){
        super(context, url, false);
        this.owner = caller;
    }

    @Override
    public final void onResult(String res) {
    	Log.i("httpres", "http res: " + res);
        int cdInt = -1;
        boolean isValid = false;
        String items = "";
        String datas = "";
        
        // Split with limit 0 drops trailing empty fields, so "0:" becomes just ["0"] and counts as
        // a bare code.
        String[] resp = res.split(":", 0);
        int length = resp.length;
        cdInt = this.owner.parseCode(resp[0]);

        // Only a numeric code can be valid. A bare code such as "3" is accepted with empty items
        // and data.
        if (cdInt != -1) {
            if (length > 1) {
                // A DATAOK1 field is the item list and may be followed only by a DATAOK2 data
                // field. A lone DATAOK2 second field is taken as data, with the items left empty.
                if (resp[1].indexOf("DATAOK1") != -1) {
                    items = resp[1];
                    if (length > 2 && resp[2].indexOf("DATAOK2") != -1) {
                        datas = resp[2];
                        isValid = true;
                    } else {
						if (length == 2) {
							isValid = true;
						}
                    }
                } else {
                    if (resp[1].indexOf("DATAOK2") != -1) {
                        datas = resp[1];
                        isValid = true;
                    }
                }
            } else {
                isValid = true;
            }
        }

        if (isValid) {
            this.owner.onPayResult(cdInt, items, datas);
        } else {
            this.owner.onError(res);
        }
    }
    BillingV3Helper owner;
}
