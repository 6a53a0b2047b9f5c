/*
 * A Retrofit callback for the push request that only logs, under the same tag as the billing code.
 * onResponse runs for any HTTP reply, error statuses included, without checking the code.
 */
package bridelix.permission;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NotifyCallback implements Callback<Void> {
    NotifyCallback() {
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        String TAG = "zpurchase";
        String message = "notification sent successfully";
        Log.d(TAG, message);
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        String TAG = "zpurchase";
        String message = "notification failed to send";
        Log.d(TAG, message);
    }
}
