package app.billing;

import com.google.android.gms.internal.play_billing.zziv;

/**
 * Maps each zziv input to its zzc() value; INSTANCE is the one shared instance, as the mapper
 * holds no state.
 */
public final class PurchaseDataMapper implements a2.d_2 {
   public static final PurchaseDataMapper INSTANCE = new PurchaseDataMapper();

   @Override
   public final Object apply(Object input) {
      return ((zziv)input).zzc();
   }
}
