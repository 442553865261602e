/*
 * Adapts a zzef to the zzhy interface by forwarding each method here to one delegate method,
 * passing arguments and return values through unchanged. No state is kept besides the delegate, so
 * any required call order or threading is whatever the delegate itself demands.
 */
package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.internal.zzgr;
import com.google.android.gms.measurement.internal.zzgs;
import com.google.android.gms.measurement.internal.zzhy;

import java.util.List;
import java.util.Map;

public final class MeasurementServiceBridge implements zzhy {
    /**
     * Stored as given with no null check, so a null delegate only fails when a method is first
     * called.
     */
    public final zzef delegate;

    public MeasurementServiceBridge(zzef delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int zza(String name) {
        return delegate.zza(name);
    }

    @Override
    public final long zzb() {
        return delegate.zzb();
    }

    /**
     * Method names differ on the two sides (zzg goes to zzi, zzh to zzm, and so on), so these
     * pairings are the only record of which delegate call backs which interface method and must
     * stay matched when editing.
     */
    @Override
    public final Object zzg(int index) {
        return delegate.zzi(index);
    }

    @Override
    public final String zzh() {
        return delegate.zzm();
    }

    @Override
    public final String zzi() {
        return delegate.zzn();
    }

    @Override
    public final String zzj() {
        return delegate.zzo();
    }

    @Override
    public final String zzk() {
        return delegate.zzp();
    }

    @Override
    public final List zzm(String source, String name) {
        return delegate.zzq(source, name);
    }

    @Override
    public final Map zzo(String source, String name, boolean include) {
        return delegate.zzr(source, name, include);
    }

    @Override
    public final void zzp(String name) {
        delegate.zzv(name);
    }

    @Override
    public final void zzq(String source, String name, Bundle bundle) {
        delegate.zzw(source, name, bundle);
    }

    @Override
    public final void zzr(String name) {
        delegate.zzx(name);
    }

    @Override
    public final void zzs(String source, String name, Bundle bundle) {
        delegate.zzz(source, name, bundle);
    }

    @Override
    public final void zzt(String source, String name, Bundle bundle, long timestamp) {
        delegate.zzA(source, name, bundle, timestamp);
    }

    /**
     * zzu and zzx take the same listener type but route to different delegate methods (zzC and
     * zzP), so swapping them would change behaviour without any compile error.
     */
    @Override
    public final void zzu(zzgs listener) {
        delegate.zzC(listener);
    }

    @Override
    public final void zzv(Bundle bundle) {
        delegate.zzE(bundle);
    }

    @Override
    public final void zzw(zzgr handler) {
        delegate.zzK(handler);
    }

    @Override
    public final void zzx(zzgs listener) {
        delegate.zzP(listener);
    }
}
