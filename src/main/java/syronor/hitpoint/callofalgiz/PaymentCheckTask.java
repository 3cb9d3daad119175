/*
 * Handles the server reply for PaymentHelper's check. The reply text is split on colons into a
 * numeric code, an optional item part marked DATAOK1 and an optional data part marked DATAOK2.
 * Well-formed replies go to onPayResult with the code, items and data; anything else goes to
 * onError with the raw reply.
 */
package syronor.hitpoint.callofalgiz;

import android.content.Context;

import syronor.hitpoint.callofalgiz.network.MessageTask;

final class PaymentCheckTask extends MessageTask {

    PaymentCheckTask(PaymentHelper caller, Context context, String url){
        super(context, url, false);
        this.owner = caller;
    }

    @Override
    public final void onResult(String res) {
        boolean isValid = false;
        
        String[] resp = res.split(":", 0);
        int length = resp.length;
        String items = "";
        String datas = "";

        // A non-numeric first field gives -1, which makes the whole reply invalid.
        int cdInt = owner.parseCode(resp[0]);

        if (cdInt != -1) {

            // Examples: "0" is valid with both parts empty. "0:DATAOK1x:DATAOK2y" fills both
            // parts. "0:DATAOK1x:zz" is invalid because its third field lacks the DATAOK2 mark.
            // "0:DATAOK2z" gives empty items and data "DATAOK2z".
            if (length > 1) {

                if (resp[1].indexOf("DATAOK1") != -1) {

                    items = resp[1];
                    if (length > 2 && resp[2].indexOf("DATAOK2") != -1) {
                        datas = resp[2];
                        isValid = true;
                    } else if (length == 2) {
                        isValid = true;
                    }
                } else if (resp[1].indexOf("DATAOK2") != -1) {

                    datas = resp[1];
                    isValid = true;
                }
            } else {

                isValid = true;
            }
        }

        if (isValid) {
            owner.onPayResult(cdInt, items, datas);
        } else {
            owner.onError(res);
        }
    }
    
    final PaymentHelper owner;
	
    

    
}
