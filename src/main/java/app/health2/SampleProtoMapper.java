package app.health2;

import androidx.health.platform.client.proto.B_2;
import androidx.health.platform.client.proto.z_2;

import healthconnect.TextUtils2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import records.BpmSample;
import records.PowerSample;
import records.RateSample;
import records.RpmSample;
import records.SpeedSample;

/**
 * One mapper per sample type, chosen by kind. Each one writes the sample's value under a fixed
 * key, plus its time in epoch milliseconds, into a B_2.
 */
public final class SampleProtoMapper extends Lambda implements Function1 {
    public static final SampleProtoMapper bpmMapper;
    public static final SampleProtoMapper powerMapper;
    public static final SampleProtoMapper rateMapper;
    public static final SampleProtoMapper rpmMapper;
    public static final SampleProtoMapper speedMapper;
    /**
     * 0 is rpm, 1 bpm, 2 power, 3 speed; any other value falls through to rate.
     */
    public final int kind;

    static {
        // The first argument is the Lambda arity; invoke takes exactly one sample.
        rpmMapper = new SampleProtoMapper(1, 0);
        bpmMapper = new SampleProtoMapper(1, 1);
        powerMapper = new SampleProtoMapper(1, 2);
        speedMapper = new SampleProtoMapper(1, 3);
        rateMapper = new SampleProtoMapper(1, 4);
    }

    public SampleProtoMapper(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object sample2) {
        switch (this.kind) {
            case 0: {
                RpmSample sample = (RpmSample) sample2;
                // A sample of the wrong type fails at the cast above with ClassCastException; a
                // null one fails here.
                Intrinsics.checkNotNullParameter(sample, "sample");
                z_2 builderW = B_2.w();
                builderW.e(TextUtils2.doubleValue(sample.rpm), "rpm");
                builderW.f(sample.time.toEpochMilli());
                return (B_2) builderW.a();
            }
            case 1: {
                BpmSample sample = (BpmSample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                z_2 builderW = B_2.w();
                // Unlike the other kinds, bpm is stored as a long rather than a double.
                builderW.e(TextUtils2.longValue(sample.bpm), "bpm");
                builderW.f(sample.time.toEpochMilli());
                return (B_2) builderW.a();
            }
            case 2: {
                PowerSample sample = (PowerSample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                z_2 builderW = B_2.w();
                builderW.e(TextUtils2.doubleValue(sample.power.value()), "power");
                builderW.f(sample.time.toEpochMilli());
                return (B_2) builderW.a();
            }
            case 3: {
                SpeedSample sample = (SpeedSample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                z_2 builderW = B_2.w();
                builderW.e(TextUtils2.doubleValue(sample.speed.value()), "speed");
                builderW.f(sample.time.toEpochMilli());
                return (B_2) builderW.a();
            }
            default: {
                RateSample sample = (RateSample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                z_2 builderW = B_2.w();
                builderW.e(TextUtils2.doubleValue(sample.rate), "rate");
                builderW.f(sample.time.toEpochMilli());
                return (B_2) builderW.a();
            }
        }
    }
}
