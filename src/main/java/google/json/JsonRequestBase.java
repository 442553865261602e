package google.json;

import com.google.api.client.googleapis.services.e_2;
import com.google.api.client.googleapis.services.f_2;

public abstract class JsonRequestBase
        extends f_2 {

    /**
     * Final, so the base setup always runs first and the JSON-specific hook always runs after it.
     * Requests that aren't AbstractJsonRequest fail the cast.
     */
    @Override
    public final void initialize(com.google.api.client.googleapis.services.d_2 request) {
        super.initialize(request);
        initializeJsonRequest((AbstractJsonRequest) request);
    }

    public abstract void initializeJsonRequest(AbstractJsonRequest jsonRequest);

    public JsonRequestBase(e_2 builder) {
        super(builder);
    }

    public JsonRequestBase(String method, String url) {
        super(method, url);
    }
}
