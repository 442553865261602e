package app.billing;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.internal.play_billing.zzlk;

/**
 * Maps each billing log event to its serialized bytes; INSTANCE is the one shared instance, as the mapper
 * holds no state.
 */
public final class PurchaseDataMapper implements Transformer {
   public static final PurchaseDataMapper INSTANCE = new PurchaseDataMapper();

   @Override
   public final Object apply(Object input) {
      return ((zzlk)input).zzh();
   }
}
