/*
 * Client base that narrows the parent's object parser to JsonObjectParser and exposes its
 * JsonFactory; AbstractJsonRequest relies on both to build request content and read error bodies.
 */
package google.json;

import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;

public abstract class AbstractJsonService
        extends AbstractGoogleClient {

    public final JsonFactory getJsonFactory() {
        return getObjectParser().getJsonFactory();
    }

    @Override
    public JsonObjectParser getObjectParser() {
        return (JsonObjectParser) super.getObjectParser();
    }

    public AbstractJsonService(AbstractGoogleClient.Builder client) {
        super(client);
    }
}
