/*
 * Rebuilds objects from an Android Parcel under the Parcelable.Creator contract, and the kind
 * fixed at construction chooses both the wire format and the resulting class. Kinds 0 to 6 first
 * read an int storage flag. They then parse either inline proto bytes or, for flag 1, hand the
 * parcel to SharedMemory27Impl with a ProtoDecodeFunction of the same kind, so both paths yield
 * the same health client type. Kind 7 reads a Lap with a sized image, kind 8 walks a SafeParcel
 * object to get a RemoteMessage bundle, and kinds 10 to 12 read fixed field sequences. Every other
 * kind reads one long for DateValidatorPointForward, and newArray repeats the same kind switch for
 * arrays.
 */
package app.health.parcel;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.impl.data.ProtoParcelable;
import androidx.health.platform.client.impl.data.SharedMemory27Impl;
import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.proto.InvalidProtocolBufferException;
import androidx.health.platform.client.proto.PermissionProto;
import androidx.health.platform.client.proto.RequestProto;
import androidx.health.platform.client.proto.ResponseProto;
import androidx.health.platform.client.request.DeleteDataRequest;
import androidx.health.platform.client.request.ReadDataRangeRequest;
import androidx.health.platform.client.request.RequestContext;
import androidx.health.platform.client.request.UpsertDataRequest;
import androidx.health.platform.client.response.InsertDataResponse;
import androidx.health.platform.client.response.ReadDataRangeResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.firebase.messaging.RemoteMessage;

import app.chart.Lap;
import app.workout.BodyMeasurement;
import app.workout.WorkoutPoint;

import app.health.WeatherInfo;

import java.util.List;

/**
 * Parcelable creator shared by many parcelable types; the kind selects which one is read. Kinds 9
 * and 13 to 28, the saved states of library views and fragments, stand in LibraryStateCreator.
 */
public final class ParcelCreator implements Parcelable.Creator {

    /**
     * Set once per instance and read by both read and newArray, so the two switches have to cover
     * the same kinds for the array type to match the element type.
     */
    public final int kind;

    public ParcelCreator(final int kind) {

        this.kind = kind;
    }

    /**
     * Parcelable.Creator cannot declare checked exceptions, so a malformed proto payload is
     * rethrown as IllegalArgumentException with the parse error kept as its cause.
     */
    @Override
    public final Object createFromParcel(final Parcel p1) {
        try {
            return read(p1);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads from the parcel's current position. Each branch has to consume exactly what its writer
     * produced, or any later reads from the same parcel start at the wrong offset.
     */
    private Object read(final Parcel p1) throws InvalidProtocolBufferException {

        switch (kind) {

            // storage 0 carries the proto bytes inline, storage 1 is read through shared memory
            case 0: {

                // Any flag other than 0 or 1, for example 2, throws IllegalArgumentException
                // before anything else is read from the parcel.
                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // The decode function gets kind 0, so the shared-memory path also yields a
                    // Permission. The first argument, 1, is the Lambda arity, matching Function1's
                    // single byte-array parameter.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 0));

                } else {

                    // createByteArray returns null when a null array was written, and in that case
                    // this branch returns null instead of parsing.
                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        // Permission takes the whole proto, while kinds 1, 3, 4 and 5 copy
                        // selected fields into their constructors.
                        final PermissionProto.Permission proto = PermissionProto.Permission.parseFrom(bytes);
                        value = new Permission(proto);
                    }
                }

                return value;
            }

            case 1: {

                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // Decoder kind 1 builds a DeleteDataRequest, the same type as the inline
                    // branch below.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 1));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final RequestProto.DeleteDataRequest proto = RequestProto.DeleteDataRequest.parseFrom(bytes);
                        // The request is built from just these two lists.
                        final List uids = proto.getUidsList();
                        final List clientIds = proto.getClientIdsList();
                        value = new DeleteDataRequest(uids, clientIds);
                    }
                }

                return value;
            }

            case 2: {

                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // Decoder kind 2 parses a ReadDataRangeRequest, which keeps the result type
                    // equal to the inline branch's.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 2));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final RequestProto.ReadDataRangeRequest proto = RequestProto.ReadDataRangeRequest.parseFrom(bytes);
                        value = new ReadDataRangeRequest(proto);
                    }
                }

                return value;
            }

            case 3: {

                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // Decoder kind 3 builds RequestContext from the same four proto fields that
                    // the inline branch copies.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 3));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final RequestProto.RequestContext proto = RequestProto.RequestContext.parseFrom(bytes);
                        // The four values are passed by position as package, SDK version,
                        // permission token and foreground flag, so swapping the two strings would
                        // still compile but mislabel them.
                        final String callingPackage = proto.getCallingPackage();
                        final int intValue = proto.getSdkVersion();
                        final String stringValue = proto.getPermissionToken();
                        final boolean flag = proto.getIsInForeground();
                        value = new RequestContext(callingPackage, intValue, stringValue, flag);
                    }
                }

                return value;
            }

            case 4: {

                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // Decoder kind 4 builds an UpsertDataRequest from the proto's data point list.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 4));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final RequestProto.UpsertDataRequest proto = RequestProto.UpsertDataRequest.parseFrom(bytes);
                        // Only the data point list is carried into the request.
                        final List dataPoints = proto.getDataPointList();
                        value = new UpsertDataRequest(dataPoints);
                    }
                }

                return value;
            }

            case 5: {

                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // Decoder kind 5 yields an InsertDataResponse, as the inline branch does.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 5));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final ResponseProto.InsertDataResponse proto = ResponseProto.InsertDataResponse.parseFrom(bytes);
                        // The response is built from the list of data point uids alone.
                        final List dataPointUids = proto.getDataPointUidList();
                        value = new InsertDataResponse(dataPointUids);
                    }
                }

                return value;
            }

            case 6: {

                final int storage = p1.readInt();
                ProtoParcelable value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = "Unknown storage: " + storage;
                        throw new IllegalArgumentException(message);
                    }

                    // Decoder kind 6 parses a ReadDataRangeResponse from the whole proto.
                    value = (ProtoParcelable) SharedMemory27Impl.INSTANCE.parseParcelUsingSharedMemory(p1, new ProtoDecodeFunction(1, 6));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final ResponseProto.ReadDataRangeResponse proto = ResponseProto.ReadDataRangeResponse.parseFrom(bytes);
                        value = new ReadDataRangeResponse(proto);
                    }
                }

                return value;
            }

            case 7: {

                final Lap lap = new Lap();
                lap.name = p1.readString();
                // The int count sizes the buffer, and readByteArray checks its own stored length
                // against the buffer's length, so the two have to agree. A negative count fails at
                // array creation. If the bytes cannot be decoded, for example with a count of 0,
                // decodeByteArray returns null and lap.image stays null.
                int size = p1.readInt();
                final byte[] imageBytes = new byte[size];
                p1.readByteArray(imageBytes);
                lap.image = BitmapFactory.decodeByteArray(imageBytes, 0, size);
                return lap;
            }

            case 8: {

                // validateObjectHeader reads the object header and returns the absolute end
                // position. The loop then reads one field header at a time until the parcel
                // reaches that position.
                final int end = SafeParcelReader.validateObjectHeader(p1);
                Bundle bundle = null;

                while (p1.dataPosition() < end) {

                    final int header = SafeParcelReader.readHeader(p1);

                    // only field 2 holds the bundle
                    if (SafeParcelReader.getFieldId(header) != 2) {

                        // Fields other than 2 are stepped over by their stored size, so extra
                        // fields do not break the read.
                        SafeParcelReader.skipUnknownField(p1, header);
                        continue;
                    }

                    // If field 2 occurs more than once, the last one wins. If it never occurs,
                    // bundle stays null and RemoteMessage receives null.
                    bundle = SafeParcelReader.createBundle(p1, header);
                }

                // Throws if reading went past the end returned by the header, which catches a
                // field whose stated size overran the object.
                SafeParcelReader.ensureAtEnd(p1, end);

                return new RemoteMessage(bundle);
            }

            case 10: {

                // Every field is assigned explicitly after construction, so the result does not
                // depend on what the constructor given 0 sets.
                final BodyMeasurement bodyMeasurement = new BodyMeasurement(0);

                // The parcel never carries category, thigh, biceps, diastolic, systolic, heartRate,
                // so2, provider, providerId or providerDate, so these keep the values set here.
                // All other fields are overwritten below.
                bodyMeasurement.localId = -1L;
                bodyMeasurement.date = -1L;
                bodyMeasurement.category = -1;
                bodyMeasurement.waist = -1.0;
                bodyMeasurement.neck = -1.0;
                bodyMeasurement.hip = -1.0;
                bodyMeasurement.height = -1.0;
                bodyMeasurement.weight = -1.0;
                bodyMeasurement.thigh = -1.0;
                bodyMeasurement.biceps = -1.0;
                bodyMeasurement.adipose = -1.0;
                bodyMeasurement.age = -1;
                bodyMeasurement.bmi = -1.0;
                bodyMeasurement.gender = 2;
                bodyMeasurement.diastolic = -1.0;
                bodyMeasurement.systolic = -1.0;
                bodyMeasurement.heartRate = -1;
                bodyMeasurement.so2 = -1.0;
                bodyMeasurement.provider = "SampleTracker";
                bodyMeasurement.providerId = -1L;
                bodyMeasurement.providerDate = -1L;
                bodyMeasurement.workoutVersion = -1L;
                bodyMeasurement.deleted = false;
                bodyMeasurement.appVersionCode = -1;

                // Parcel has no field tags, so these reads must match the writer's order exactly:
                // localId, waist, neck, hip, height, weight, adipose, date, then the gender int.
                bodyMeasurement.localId = p1.readLong();
                bodyMeasurement.waist = p1.readDouble();
                bodyMeasurement.neck = p1.readDouble();
                bodyMeasurement.hip = p1.readDouble();
                bodyMeasurement.height = p1.readDouble();
                bodyMeasurement.weight = p1.readDouble();
                bodyMeasurement.adipose = p1.readDouble();
                bodyMeasurement.date = p1.readLong();
                
                // Zero maps to gender 0 and any other int to 1, so a stored 5 becomes 1. The
                // default of 2 set above therefore never survives a successful read.
                if (p1.readInt() == 0) {
                    
                    bodyMeasurement.gender = 0;
                    
                } else {
                    
                    bodyMeasurement.gender = 1;
                }

                // After gender the order goes on with age, bmi, workoutVersion, a deleted byte
                // (true for any nonzero value) and appVersionCode.
                bodyMeasurement.age = p1.readInt();
                bodyMeasurement.bmi = p1.readDouble();
                bodyMeasurement.workoutVersion = p1.readLong();
                bodyMeasurement.deleted = p1.readByte() != 0;
                bodyMeasurement.appVersionCode = p1.readInt();

                return bodyMeasurement;
            }

            case 11: {
                
                // The two -1 defaults are overwritten at once by the first two reads. The twenty
                // reads that follow have to keep the writer's order and widths, because reading a
                // long where an int was written shifts every later field.
                final WorkoutPoint workoutPoint = new WorkoutPoint(0);
                workoutPoint.localId = -1L;
                workoutPoint.workoutId = -1L;
                workoutPoint.localId = p1.readLong();
                workoutPoint.workoutId = p1.readLong();
                workoutPoint.markerType = p1.readInt();
                workoutPoint.latitude = p1.readDouble();
                workoutPoint.longitude = p1.readDouble();
                workoutPoint.altitude = p1.readDouble();
                workoutPoint.unit = p1.readInt();
                workoutPoint.durationWithPause = p1.readLong();
                workoutPoint.distanceWithPause = p1.readDouble();
                workoutPoint.duration = p1.readLong();
                workoutPoint.distance = p1.readDouble();
                workoutPoint.segment = p1.readInt();
                workoutPoint.durationToPrev = p1.readLong();
                workoutPoint.distanceToPrev = p1.readDouble();
                workoutPoint.prevId = p1.readLong();
                workoutPoint.speed = p1.readDouble();
                workoutPoint.pace = p1.readDouble();
                workoutPoint.climbing = p1.readDouble();
                workoutPoint.descent = p1.readDouble();
                workoutPoint.steps = p1.readInt();

                return workoutPoint;
            }

            case 12: {
                
                final WeatherInfo weatherInfo = new WeatherInfo(0);

                // The empty-string defaults are all replaced below by readString, which returns
                // null when null was written, so these fields can end up null.
                weatherInfo.windDirectionCode = "";
                weatherInfo.precipitationMode = "";
                weatherInfo.provider = "";
                weatherInfo.city = "";
                weatherInfo.country = "";
                
                weatherInfo.localTime = p1.readLong();
                weatherInfo.lat = p1.readDouble();
                weatherInfo.lon = p1.readDouble();
                weatherInfo.temperature = p1.readDouble();
                weatherInfo.temperatureMin = p1.readDouble();
                weatherInfo.temperatureMax = p1.readDouble();
                weatherInfo.humidity = p1.readDouble();
                weatherInfo.pressure = p1.readDouble();
                weatherInfo.windSpeed = p1.readDouble();
                weatherInfo.windDirection = p1.readDouble();
                weatherInfo.windDirectionCode = p1.readString();
                weatherInfo.clouds = p1.readInt();
                weatherInfo.precipitationValue = p1.readDouble();
                weatherInfo.precipitationMode = p1.readString();
                weatherInfo.weatherId = p1.readInt();
                weatherInfo.provider = p1.readString();
                weatherInfo.city = p1.readString();
                weatherInfo.country = p1.readString();
                weatherInfo.sunsetTime = p1.readLong();
                weatherInfo.sunriseTime = p1.readLong();
                // Any nonzero byte reads as true.
                weatherInfo.valid = p1.readByte() != 0;

                return weatherInfo;
            }

            default: {

                // Reached by every kind not handled above, including 9, kinds from 13 up and
                // negative kinds. It reads one long and passes it to
                // DateValidatorPointForward.from.
                final long readLong = p1.readLong();

                return DateValidatorPointForward.from(readLong);
            }
        }
    }

    /**
     * Each kind must give an array of the same class that createFromParcel builds for it. Kinds
     * not listed, and negative kinds, fall to the default.
     */
    @Override
    public final Object[] newArray(final int newSize) {

        // Handles the same cases as read, 0 to 8 and 10 to 12, and kind 9 falls into the default
        // here just as it does there.
        switch (kind) {

            case 0:

                return new Permission[newSize];

            case 1:

                return new DeleteDataRequest[newSize];

            case 2:

                return new ReadDataRangeRequest[newSize];

            case 3:

                return new RequestContext[newSize];

            case 4:

                return new UpsertDataRequest[newSize];

            case 5:

                return new InsertDataResponse[newSize];

            case 6:

                return new ReadDataRangeResponse[newSize];

            case 7:

                return new Lap[newSize];

            case 8:

                return new RemoteMessage[newSize];

            case 10:

                return new BodyMeasurement[newSize];

            case 11:

                return new WorkoutPoint[newSize];

            case 12:

                return new WeatherInfo[newSize];

            default:

                return new DateValidatorPointForward[newSize];
        }
    }
}
