package google.json;

import json.JsonFactory;
import json.JsonObjectParser;

public abstract class AbstractJsonService
        extends com.google.api.client.googleapis.services.b_2 {

    public final JsonFactory getJsonFactory() {
        return getObjectParser().jsonFactory;
    }

    /**
     * The cast assumes the wrapped client was built with a JsonObjectParser.
     */
    @Override
    public JsonObjectParser getObjectParser() {
        return (JsonObjectParser) super.getObjectParser();
    }

    public AbstractJsonService(com.google.api.client.googleapis.services.a_2 client) {
        super(client);
    }
}
