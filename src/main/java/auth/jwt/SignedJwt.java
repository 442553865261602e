package auth.jwt;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;

/**
 * Signed token made of a header, a payload, the signature and the signed content.
 */
public class SignedJwt extends JsonWebSignature {

    /**
     * All four parts go straight to the superclass, which defines how they are kept.
     */
    public SignedJwt(JsonWebSignature.Header header, JsonWebToken.Payload payload,
                     byte[] signatureBytes, byte[] contentBytes) {
        super(header, payload, signatureBytes, contentBytes);
    }
}
