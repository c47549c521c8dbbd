/* Part of the stand-in for the app's backend (stubs/backend): a gateway method's handler. It returns the fields of
   the answer (the model's @SerializedName names); the gateway adds the success envelope. */
package backend;

import com.google.gson.JsonObject;

public interface Handler {
    JsonObject handle(Req req);
}
