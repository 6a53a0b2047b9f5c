/*
 * A stateless singleton consume callback that only writes a debug log line, whatever response code
 * or token it receives.
 */
package bridelix.permission;

import android.util.Log;

import com.android.billingclient.api.ConsumeResponseListener;

final class ConsumeListener implements ConsumeResponseListener {

    public static final ConsumeListener INSTANCE = new ConsumeListener();

    @Override
    public final void onConsumeResponse(int billingResult, String purchaseToken) {
        String TAG = "zpurchase";
        String message = "product consumed!";
        Log.d(TAG, message);
    }
}
