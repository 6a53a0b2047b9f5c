/*
 * Keeps one shared Retrofit instance with a Gson converter and declares the two endpoint
 * interfaces built from it: a POST that sends a push body, and a GET that returns a promotion
 * document as raw JSON.
 */
package bridelix.network;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import bridelix.permission.PushBody;

public class ApiClient {
    public interface PushApi {
        @POST("sendPush")
        public Call<Void> sendPushNotification(@Body PushBody body);
    }

    public interface PromoApi {
        @GET("promote/4IDVSzqNn1LUlsdUPIyJ")
        public Call<JsonElement> getPromotion();
    }

    private static Retrofit retrofit;
    private static String retrofitUrl;

    /**
     * A null url reuses the cached instance. Otherwise any URL that differs from the last one
     * replaces it, so callers that alternate between the promo and push URLs rebuild it on every
     * switch.
     */
    public static Retrofit getRetrofit(String url) {
        // Rebuilt when a different base URL is requested
        if (retrofit == null || (url != null && !url.equals(retrofitUrl))) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }
}
