/*
 * Request initializer that first applies the common client-library settings and then hands the
 * request to initializeJsonRequest for JSON-specific setup. initialize is final so that ordering
 * cannot be overridden; a request that is not an AbstractJsonRequest fails the cast with
 * ClassCastException.
 */
package google.json;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.CommonGoogleClientRequestInitializer;

import java.io.IOException;

public abstract class JsonRequestBase
        extends CommonGoogleClientRequestInitializer {

    @Override
    public final void initialize(AbstractGoogleClientRequest request) throws IOException {
        super.initialize(request);
        initializeJsonRequest((AbstractJsonRequest) request);
    }

    public abstract void initializeJsonRequest(AbstractJsonRequest jsonRequest);

    public JsonRequestBase(CommonGoogleClientRequestInitializer.Builder builder) {
        super(builder);
    }

    public JsonRequestBase(String method, String url) {
        super(method, url);
    }
}
