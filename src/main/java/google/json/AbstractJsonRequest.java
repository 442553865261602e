/*
 * Request base for JSON services that serializes an optional body object and turns failed HTTP
 * responses into a DefaultWrapper exception. The constructor builds the content through newContent
 * before calling the parent, then keeps the raw body object for getJsonContent. When a response
 * fails, newExceptionOnError parses a JSON "error" member when the body is JSON, or reads the body
 * as text otherwise, and folds that detail into the exception message. Setter overrides delegate
 * to the parent and return this for chaining.
 */
package google.json;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonErrorContainer;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.JsonToken;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.IOUtils;
import com.google.api.client.util.StringUtils;
import com.google.api.client.util.Strings;

import app.content.DefaultWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;

public abstract class AbstractJsonRequest
        extends AbstractGoogleClientRequest {

    /**
     * The unserialized body object as passed to the constructor; null for requests without a body.
     */
    private final Object jsonContent;

    public AbstractJsonRequest(AbstractJsonService abstractGoogleClient,
                               String method,
                               String uriTemplate,
                               Object jsonContent,
                               Class<?> responseClass) {
        // newContent is static because it must run inside the super call, which takes the finished
        // content as an argument.
        super(abstractGoogleClient, method, uriTemplate,
                newContent(abstractGoogleClient, jsonContent), responseClass);
        this.jsonContent = jsonContent;
    }

    /**
     * Returns null for a null body, so such requests carry no content. Otherwise the body is
     * wrapped under the key "data" whenever the service's parser declares any wrapper keys, and
     * sent unwrapped (null key) when it declares none.
     */
    private static JsonHttpContent newContent(AbstractJsonService abstractGoogleClient,
                                              Object jsonContent) {
        String dataWrapper = null;
        JsonHttpContent content;
        if (jsonContent == null) {
            content = null;
        } else {
            content = new JsonHttpContent(abstractGoogleClient.getJsonFactory(), jsonContent);
            content.setWrapperKey(!Collections.unmodifiableSet(abstractGoogleClient.getObjectParser().getWrapperKeys()).isEmpty() ? "data" : dataWrapper);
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

    public final void queue(BatchRequest batch, JsonBatchCallback callback) throws IOException {
        // Batch errors are parsed as GoogleJsonErrorContainer, so the callback receives the JSON
        // error structure rather than a raw body.
        queue(batch, GoogleJsonErrorContainer.class, callback);
    }

    @Override
    public AbstractJsonRequest set(String parameterName, Object value) {
        super.set(parameterName, value);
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

    /**
     * Builds the exception in three steps: find a detail string from the body, compose the message
     * from the status line plus that detail, then wrap the parameters in a DefaultWrapper. I/O
     * errors while reading only lose the detail; the status-based message is still produced.
     */
    @Override
    public DefaultWrapper newExceptionOnError(HttpResponse response) {
        JsonFactory jsonFactory = getAbstractGoogleClient()
                .getJsonFactory();
        HttpResponseException.Builder exceptionParams = new HttpResponseException.Builder(response.getStatusCode(), response.getStatusMessage(), response.getHeaders());
        Objects.requireNonNull(jsonFactory);
        String detailString = null;
        Object typedDetails = null;

        try {
            // a failed response with a JSON body is parsed for its "error" member
            boolean jsonError = false;
            // The type check compares only type and subtype, so "application/json" with any
            // charset or none qualifies; a missing content type or a success status sends the body
            // down the plain-text branch.
            if (!HttpStatusCodes.isSuccess(response.getStatusCode()) && response.getContentType() != null) {
                HttpMediaType responseMediaType = new HttpMediaType("application/json; charset=UTF-8");
                HttpMediaType contentMediaType = new HttpMediaType(response.getContentType());
                jsonError = responseMediaType.getType().equalsIgnoreCase(contentMediaType.getType())
                        && responseMediaType.getSubType().equalsIgnoreCase(contentMediaType.getSubType())
                        && response.getContent() != null;
            }
            if (jsonError) {
                GoogleJsonError details = null;
                JsonParser parser = null;
                boolean parseFailed = false;
                try {
                    InputStream content = response.getContent();
                    InputStreamReader reader = new InputStreamReader(content, StandardCharsets.UTF_8);
                    parser = jsonFactory.createJsonParser(reader);
                    // An empty body yields no token at all, leaving detailString null. Otherwise
                    // skipToKey moves to the "error" member; a string value becomes the detail as
                    // is, an object is parsed into GoogleJsonError and pretty-printed, and any
                    // other value leaves the detail unset. Example: {"error":"quota"} gives the
                    // detail "quota".
                    if (parser.getCurrentToken() != null || parser.nextToken() != null) {
                        parser.skipToKey(Collections.singleton("error"));
                        JsonToken currentToken = parser.getCurrentToken();
                        if (currentToken == JsonToken.VALUE_STRING) {
                            detailString = parser.getText();
                        } else if (currentToken == JsonToken.START_OBJECT) {
                            // parseAndClose already closes the parser, which is why later cleanup
                            // only closes it while details is still null.
                            details = (GoogleJsonError) parser.parseAndClose(GoogleJsonError.class);
                            detailString = details.toPrettyString();
                            typedDetails = details;
                        }
                    }
                } catch (IOException e) {
                    // A read failure is logged and swallowed: the parser is closed if one was
                    // created, otherwise the response is released with ignore.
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
                    // Non-I/O failures get the same cleanup and are then rethrown, so they escape
                    // newExceptionOnError.
                    if (parser != null) {
                        if (details == null) {
                            parser.close();
                        }
                    } else {
                        response.ignore();
                    }
                    throw th;
                }
                // Closes the parser on the normal path when parseAndClose was not used: a string
                // error, an error of another kind, or an empty body.
                if (!parseFailed && typedDetails == null) {
                    parser.close();
                }
            } else {
                InputStream content = response.getContent();
                if (content == null) {
                    detailString = "";
                } else {
                    ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
                    // Body bytes are copied fully and the source stream closed (the true flag)
                    // before decoding.
                    IOUtils.copy(content, contentStream, true);
                    HttpMediaType mediaType = response.getMediaType();
                    // The raw body is decoded with the response's declared charset, or ISO-8859-1
                    // when none is declared.
                    detailString = contentStream.toString((mediaType == null || mediaType.getCharsetParameter() == null ? Charsets.ISO_8859_1 : mediaType.getCharsetParameter()).name());
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        StringBuilder combinedMessage = HttpResponseException.computeMessageBuffer(response);
        // The message always starts with the status description. Detail is appended after a line break
        // only when non-empty, and is then also kept as the exception's content.
        if (!Strings.isNullOrEmpty(detailString)) {
            combinedMessage.append(StringUtils.LINE_SEPARATOR).append(detailString);
            exceptionParams.setContent(detailString);
        }
        exceptionParams.setMessage(combinedMessage.toString());

        return new DefaultWrapper(exceptionParams);
    }
}
