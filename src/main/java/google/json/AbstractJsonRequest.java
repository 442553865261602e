package google.json;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonErrorContainer;
import com.google.api.client.util.e_2;
import com.google.api.client.util.y_2;

import app.model.ItemList;

import batchjson.JsonBatchCallback;

import app.billing.ProductParamsBuilder;

import app.content.DefaultWrapper;

import gson.GsonFactory;
import gson.GsonParser;

import gsonstream.JsonReader;

import healthconnect.MapImageBuilder;

import http.ContextWrapperBase;
import http.HttpHeaders;
import http.HttpResponse;
import http.MediaType;

import httpjson.JsonHttpContent;

import httpstatus.StatusCodes;

import json.JsonFactory;
import json.JsonToken;

import text.TextChecks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;

/**
 * Request whose body is sent as JSON and whose failed responses become a DefaultWrapper carrying
 * any error detail found in the body.
 */
public abstract class AbstractJsonRequest
        extends com.google.api.client.googleapis.services.d_2 {

    private final Object jsonContent;

    public AbstractJsonRequest(AbstractJsonService abstractGoogleClient,
                               String method,
                               String uriTemplate,
                               Object jsonContent,
                               Class<?> responseClass) {
        super(abstractGoogleClient, method, uriTemplate,
                newContent(abstractGoogleClient, jsonContent), responseClass);
        this.jsonContent = jsonContent;
    }

    /**
     * Null content means no request body. When the parser declares any wrapper keys, the body is
     * wrapped under "data". Otherwise wrapperKey stays null and the object is sent unwrapped.
     */
    private static JsonHttpContent newContent(AbstractJsonService abstractGoogleClient,
                                              Object jsonContent) {
        String dataWrapper = null;
        JsonHttpContent content;
        if (jsonContent == null) {
            content = null;
        } else {
            content = new JsonHttpContent(abstractGoogleClient.getJsonFactory(), jsonContent);
            content.wrapperKey = !Collections.unmodifiableSet(abstractGoogleClient.getObjectParser().wrapperKeys).isEmpty() ? "data" : dataWrapper;
        }
        return content;
    }

    @Override
    public AbstractJsonService getAbstractGoogleClient() {
        return (AbstractJsonService) super.getAbstractGoogleClient();
    }

    public Object getJsonContent() {
        return jsonContent;
    }

    /**
     * Batch failures are decoded as GoogleJsonErrorContainer, the JSON error shape.
     */
    public final void queue(ItemList batch, JsonBatchCallback callback) {
        queue(batch, GoogleJsonErrorContainer.class, callback);
    }

    @Override
    public AbstractJsonRequest set(String parameterName, Object value) {
        super.set_2(parameterName, value);
        return this;
    }

    @Override
    public AbstractJsonRequest setDisableGZipContent(boolean disableGZipContent) {
        super.setDisableGZipContent(disableGZipContent);
        return this;
    }

    @Override
    public AbstractJsonRequest setRequestHeaders(HttpHeaders headers) {
        super.setRequestHeaders(headers);
        return this;
    }

    @Override
    public DefaultWrapper newExceptionOnError(HttpResponse response) {
        JsonFactory jsonFactory = getAbstractGoogleClient()
                .getJsonFactory();
        ProductParamsBuilder exceptionParams = new ProductParamsBuilder(response.statusCode, response.statusMessage, response.request.headers);
        Objects.requireNonNull(jsonFactory);
        String detailString = null;
        Object typedDetails = null;

        try {
            // a failed response with a JSON body is parsed for its "error" member
            boolean jsonError = false;
            // Only type and subtype are compared, so "application/json; charset=ISO-8859-1" still
            // counts as JSON. Success responses, and responses without a content type, take the
            // raw-text branch.
            if (!StatusCodes.isSuccess(response.statusCode) && response.contentType != null) {
                MediaType responseMediaType = new MediaType("application/json; charset=UTF-8");
                MediaType contentMediaType = new MediaType(response.contentType);
                jsonError = responseMediaType.type.equalsIgnoreCase(contentMediaType.type)
                        && responseMediaType.subType.equalsIgnoreCase(contentMediaType.subType)
                        && response.getContent() != null;
            }
            if (jsonError) {
                GoogleJsonError details = null;
                GsonParser parser = null;
                boolean parseFailed = false;
                try {
                    InputStream content = response.getContent();
                    InputStreamReader reader = new InputStreamReader(content, StandardCharsets.UTF_8);
                    parser = new GsonParser((GsonFactory) jsonFactory, new JsonReader(reader));
                    // An empty body yields no token and leaves detailString null.
                    if (parser.currentToken != null || parser.nextToken() != null) {
                        // A string "error" becomes the detail text as is. An object is parsed into
                        // GoogleJsonError and pretty-printed. Any other value leaves no detail.
                        parser.skipToKey(Collections.singleton("error"));
                        JsonToken currentToken = parser.currentToken;
                        if (currentToken == JsonToken.VALUE_STRING) {
                            detailString = parser.currentText;
                        } else if (currentToken == JsonToken.START_OBJECT) {
                            details = (GoogleJsonError) parser.parseAndClose(GoogleJsonError.class);
                            detailString = details.toPrettyString();
                            typedDetails = details;
                        }
                    }
                } catch (IOException e) {
                    // Read errors are swallowed, so the exception is still built, only without
                    // detail.
                    parseFailed = true;
                    e.printStackTrace();
                    if (parser != null) {
                        if (details == null) {
                            parser.close();
                        }
                    } else {
                        response.ignore();
                    }
                } catch (Throwable th) {
                    if (parser != null) {
                        if (details == null) {
                            parser.close();
                        }
                    } else {
                        response.ignore();
                    }
                    throw th;
                }
                // When typedDetails is set, the parser went through parseAndClose. Otherwise it is
                // closed here.
                if (!parseFailed && typedDetails == null) {
                    parser.close();
                }
            } else {
                InputStream content = response.getContent();
                if (content == null) {
                    // An absent body gives an empty detail, which is then left out of the message.
                    detailString = "";
                } else {
                    ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
                    MapImageBuilder.copy(content, contentStream, true);
                    MediaType mediaType = response.mediaType;
                    // The raw body is decoded with the response's declared charset, or e_2.b when
                    // none is declared.
                    detailString = contentStream.toString((mediaType == null || mediaType.getCharsetParameter() == null ? e_2.b : mediaType.getCharsetParameter()).name());
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        StringBuilder combinedMessage = ContextWrapperBase.describe(response);
        // The message always starts with the status description. Detail is appended after y_2.a
        // only when non-empty, and is then also kept as the exception's content.
        if (!TextChecks.isNullOrEmpty(detailString)) {
            combinedMessage.append(y_2.a).append(detailString);
            exceptionParams.content = detailString;
        }
        exceptionParams.message = combinedMessage.toString();

        return new DefaultWrapper(exceptionParams);
    }
}
