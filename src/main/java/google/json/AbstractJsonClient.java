/*
 * Builder for the client library's AbstractGoogleClient that fixes JSON as the wire format: the
 * constructor hands a JsonObjectParser to the parent builder, and getObjectParser and
 * getJsonFactory read it back with the narrower type. Each overridden setter delegates to the
 * parent and returns this as AbstractJsonClient, so calls can be chained without a cast.
 */
package google.json;

import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;

public abstract class AbstractJsonClient
        extends AbstractGoogleClient.Builder {

    /**
     * Reads the factory out of the object parser rather than keeping a separate field, so the two
     * cannot differ.
     */
    public final JsonFactory getJsonFactory() {
        return getObjectParser().getJsonFactory();
    }

    @Override
    public AbstractJsonClient setApplicationName(String applicationName) {
        super.setApplicationName(applicationName);
        return this;
    }

    @Override
    public AbstractJsonClient setGoogleClientRequestInitializer(GoogleClientRequestInitializer googleClientRequestInitializer) {
        super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        return this;
    }

    @Override
    public AbstractJsonClient setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
        super.setHttpRequestInitializer(httpRequestInitializer);
        return this;
    }

    @Override
    public AbstractJsonClient setRootUrl(String rootUrl) {
        super.setRootUrl(rootUrl);
        return this;
    }

    @Override
    public AbstractJsonClient setServicePath(String servicePath) {
        super.setServicePath(servicePath);
        return this;
    }

    @Override
    public AbstractJsonClient setSuppressPatternChecks(boolean suppressPatternChecks) {
        super.setSuppressPatternChecks(suppressPatternChecks);
        return this;
    }

    @Override
    public AbstractJsonClient setSuppressRequiredParameterChecks(
            boolean suppressRequiredParameterChecks) {
        super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        return this;
    }

    @Override
    public final JsonObjectParser getObjectParser() {
        // The cast relies on the constructor's parameter being a JsonObjectParser.
        return (JsonObjectParser) super.getObjectParser();
    }

    /**
     * Arguments go straight to the parent builder; the JSON parser given here fixes the factory
     * that getJsonFactory later returns.
     */
    public AbstractJsonClient(HttpTransport transport,
                              String rootUrl,
                              String servicePath,
                              JsonObjectParser jsonObjectParser,
                              HttpRequestInitializer httpRequestInitializer) {
        super(transport, rootUrl, servicePath, jsonObjectParser, httpRequestInitializer);
    }
}
