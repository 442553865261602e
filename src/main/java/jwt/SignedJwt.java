package jwt;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebSignature.Header;
import com.google.api.client.json.webtoken.JsonWebToken.Payload;

/**
 * Signed JSON Web Token built from its header, payload, signature and signed content.
 */
public final class SignedJwt extends JsonWebSignature
{
 /**
  * All four parts go straight to the superclass without being checked or copied here.
  */
 public SignedJwt(Header header,
                  Payload payload,
                  byte[] signatureBytes,
                  byte[] signedContentBytes)
 {
  super(
    header,
    payload,
    signatureBytes,
    signedContentBytes);
 }
}
