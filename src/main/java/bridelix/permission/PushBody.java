/*
 * A request body that Gson serializes as a JSON object with a single appName field for the push
 * endpoint.
 */
package bridelix.permission;

import com.google.gson.annotations.SerializedName;

public final class PushBody {
    @SerializedName("appName")
    private final String appName;

    public PushBody(String appName) {
        this.appName = appName;
    }
}
