/*
 * run switches on kind: kind 10 takes the listener from value and answers with
 * ResponseCodes.TIMEOUT and a new empty list; every other kind hands value, cast to Typeface, to
 * target, but only when target is a FontRequestCallback.
 */
package concurrent;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;

import app.billing.ResponseCodes;

/**
 * Hands a result on later: kind 10 tells a product details listener that its query timed out,
 * with no products; kind 14 hands a fetched typeface to its font request callback.
 */
public final class DeferredResult implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public DeferredResult(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 10:
                ((ProductDetailsResponseListener) this.value).onProductDetailsResponse(ResponseCodes.TIMEOUT, new ArrayList());
                // The return keeps kind 10 from falling through to the typeface branch.
                return;
            default:
                // A target of another type, or null, makes run do nothing; a value that is not a
                // Typeface throws ClassCastException.
                if (this.target instanceof FontsContractCompat.FontRequestCallback) {
                    ((FontsContractCompat.FontRequestCallback) this.target).onTypefaceRetrieved((Typeface) this.value);
                }
        }
    }
}
