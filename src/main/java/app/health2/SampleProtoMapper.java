/*
 * Turns single Health Connect samples into protobuf series values for cadence, heart rate, power,
 * speed and steps cadence. The static block builds five shared instances once, and callers use
 * them as Kotlin one-argument functions. Each invoke call dispatches on the instance's kind, casts
 * the argument, rejects null and builds a fresh SeriesValue. Instances therefore hold no per-call
 * state.
 */
package app.health2;

import androidx.health.connect.client.records.CyclingPedalingCadenceRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.PowerRecord;
import androidx.health.connect.client.records.SpeedRecord;
import androidx.health.connect.client.records.StepsCadenceRecord;
import androidx.health.platform.client.proto.DataProto;

import static androidx.health.connect.client.impl.converters.records.ValueExtKt.doubleVal;
import static androidx.health.connect.client.impl.converters.records.ValueExtKt.longVal;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One mapper per sample type, chosen by kind. Each one writes the sample's value under a fixed
 * key, plus its time in epoch milliseconds, into a series value.
 */
public final class SampleProtoMapper extends Lambda implements Function1 {
    public static final SampleProtoMapper bpmMapper;
    public static final SampleProtoMapper powerMapper;
    public static final SampleProtoMapper rateMapper;
    public static final SampleProtoMapper rpmMapper;
    public static final SampleProtoMapper speedMapper;
    /**
     * Selects the invoke branch: 0 cadence rpm, 1 heart rate, 2 power, 3 speed; 4 and any other
     * value fall to the steps cadence branch.
     */
    public final int kind;

    static {
        rpmMapper = new SampleProtoMapper(1, 0);
        bpmMapper = new SampleProtoMapper(1, 1);
        powerMapper = new SampleProtoMapper(1, 2);
        speedMapper = new SampleProtoMapper(1, 3);
        rateMapper = new SampleProtoMapper(1, 4);
    }

    public SampleProtoMapper(int i, int i2) {
        // The 1 passed up is the Lambda arity, matching the single argument of Function1.
        super(i);
        this.kind = i2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object sample2) {
        switch (this.kind) {
            case 0: {
                // A sample of another type throws ClassCastException here, so each mapper must
                // only be applied to its own record's samples.
                CyclingPedalingCadenceRecord.Sample sample = (CyclingPedalingCadenceRecord.Sample) sample2;
                // Throws NullPointerException naming "sample" when given null, before any builder
                // is created.
                Intrinsics.checkNotNullParameter(sample, "sample");
                DataProto.SeriesValue.Builder builderW = DataProto.SeriesValue.newBuilder();
                builderW.putValues("rpm", doubleVal(sample.getRevolutionsPerMinute()));
                // toEpochMilli drops sub-millisecond precision; for example, an instant 1.0009 s
                // after the epoch stores 1000.
                builderW.setInstantTimeMillis(sample.getTime().toEpochMilli());
                return builderW.build();
            }
            case 1: {
                HeartRateRecord.Sample sample = (HeartRateRecord.Sample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                DataProto.SeriesValue.Builder builderW = DataProto.SeriesValue.newBuilder();
                // Heart rate goes through longVal because beats per minute is a whole number,
                // while every other kind here is stored as a double.
                builderW.putValues("bpm", longVal(sample.getBeatsPerMinute()));
                builderW.setInstantTimeMillis(sample.getTime().toEpochMilli());
                return builderW.build();
            }
            case 2: {
                PowerRecord.Sample sample = (PowerRecord.Sample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                DataProto.SeriesValue.Builder builderW = DataProto.SeriesValue.newBuilder();
                // Power is unwrapped to plain watts, so a 250 W sample stores the double 250.0
                // under "power".
                builderW.putValues("power", doubleVal(sample.getPower().getWatts()));
                builderW.setInstantTimeMillis(sample.getTime().toEpochMilli());
                return builderW.build();
            }
            case 3: {
                SpeedRecord.Sample sample = (SpeedRecord.Sample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                DataProto.SeriesValue.Builder builderW = DataProto.SeriesValue.newBuilder();
                // Stored in metres per second, so a 36 km/h sample becomes 10.0.
                builderW.putValues("speed", doubleVal(sample.getSpeed().getMetersPerSecond()));
                builderW.setInstantTimeMillis(sample.getTime().toEpochMilli());
                return builderW.build();
            }
            // Reached by rateMapper, whose kind is 4.
            default: {
                StepsCadenceRecord.Sample sample = (StepsCadenceRecord.Sample) sample2;
                Intrinsics.checkNotNullParameter(sample, "sample");
                DataProto.SeriesValue.Builder builderW = DataProto.SeriesValue.newBuilder();
                builderW.putValues("rate", doubleVal(sample.getRate()));
                builderW.setInstantTimeMillis(sample.getTime().toEpochMilli());
                return builderW.build();
            }
        }
    }
}
