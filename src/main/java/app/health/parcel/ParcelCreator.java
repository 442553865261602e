package app.health.parcel;

import healthproto.ParcelStorage;

import healthrequest.DataPointList;
import healthrequest.IdListRequest;
import healthrequest.ProtoRequest;
import healthrequest.RequestContext;

import healthresponse.DataPointUidList;
import healthresponse.ProtoResponse;

import app.chart.Lap;

import app.dispatch2.BundleHolder;

import layoutstate.IntArrayHolder;
import layoutstate.IntArrayListHolder;
import layoutstate.IntPairHolder;

import savedstate.IntSavedState;

import storage.StorageValue;

import text.StringConcat;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.c_2;
import androidx.fragment.app.d0_2;
import androidx.fragment.app.n0;
import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.proto.E0;
import androidx.health.platform.client.proto.G0_2;
import androidx.health.platform.client.proto.I0_2;
import androidx.health.platform.client.proto.K0_2;
import androidx.health.platform.client.proto.M0_2;
import androidx.health.platform.client.proto.N0_2;
import androidx.health.platform.client.proto.X_2;
import androidx.health.platform.client.proto.w0_2;
import androidx.preference.G_2;
import androidx.preference.H_2;
import androidx.preference.i_2;
import androidx.preference.m_2;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.material.datepicker.n_2;

import app.workout.BodyMeasurement;
import app.workout.WorkoutPoint;

import app.health.WeatherInfo;

import java.util.ArrayList;

/**
 * Parcelable creator shared by many parcelable types; the kind selects which one is read.
 */
public final class ParcelCreator implements Parcelable.Creator {

    /**
     * The kind picks the class in both createFromParcel and newArray, so the two switches must
     * stay in step. Kinds 0 to 6 also hand the same number to ProtoDecodeFunction, which must
     * decode that same type.
     */
    public final int kind;

    public ParcelCreator(final int kind) {

        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(final Parcel p1) {

        switch (kind) {

            // storage 0 carries the proto bytes inline, storage 1 is read through ParcelStorage
            case 0: {

                // Any storage value other than 0 or 1 throws IllegalArgumentException before
                // anything else is read.
                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    // The decoder's kind must equal this case's kind, so the storage-1 path yields
                    // the same type as the inline path.
                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 0));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    // createByteArray gives null when the writer stored a null array, and the
                    // result is then null rather than an exception.
                    if (bytes == null) {

                        value = null;

                    } else {

                        final w0_2 proto = w0_2.v(bytes);
                        value = new Permission(proto);
                    }
                }

                return value;
            }

            // Kinds 1 to 6 follow the same storage layout as kind 0 and differ only in the parse
            // call and the type built.
            case 1: {

                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 1));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final E0 proto = E0.x(bytes);
                        final X_2 uids = proto.v();
                        final X_2 clientIds = proto.u();
                        value = new IdListRequest(uids, clientIds);
                    }
                }

                return value;
            }

            case 2: {

                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 2));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final G0_2 proto = G0_2.z(bytes);
                        value = new ProtoRequest(proto);
                    }
                }

                return value;
            }

            case 3: {

                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 3));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final I0_2 proto = I0_2.B(bytes);
                        final String callingPackage = proto.w();
                        final int intValue = proto.z();
                        final String stringValue = proto.y();
                        final boolean flag = proto.x();
                        value = new RequestContext(callingPackage, intValue, stringValue, flag);
                    }
                }

                return value;
            }

            case 4: {

                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 4));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final K0_2 proto = K0_2.v(bytes);
                        final X_2 dataPoints = proto.t();
                        value = new DataPointList(dataPoints);
                    }
                }

                return value;
            }

            case 5: {

                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 5));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final M0_2 proto = M0_2.v(bytes);
                        final X_2 dataPointUids = proto.t();
                        value = new DataPointUidList(dataPointUids);
                    }
                }

                return value;
            }

            case 6: {

                final int storage = p1.readInt();
                StorageValue value;

                if (storage != 0) {

                    if (storage != 1) {

                        final String message = StringConcat.append(storage, "Unknown storage: ");
                        throw new IllegalArgumentException(message);
                    }

                    value = (StorageValue) ParcelStorage.readFromParcel(p1, new ProtoDecodeFunction(1, 6));

                } else {

                    final byte[] bytes = p1.createByteArray();

                    if (bytes == null) {

                        value = null;

                    } else {

                        final N0_2 proto = N0_2.u(bytes);
                        value = new ProtoResponse(proto);
                    }
                }

                return value;
            }

            case 7: {

                final Lap mAchievement = new Lap();
                mAchievement.name = p1.readString();
                int size = p1.readInt();
                // The count comes first and sizes the buffer. readByteArray throws if the array
                // stored in the parcel has a different length, so the writer must store the count
                // and the array together.
                final byte[] mImageBytes = new byte[size];
                p1.readByteArray(mImageBytes);
                // decodeByteArray returns null for bytes that are not a decodable image, so image
                // can be null.
                mAchievement.image = BitmapFactory.decodeByteArray(mImageBytes, 0, size);
                return mAchievement;
            }

            case 8: {

                // The returned end marks where this object's fields stop, and the loop reads field
                // headers up to it. Unknown field ids are skipped, so extra fields from a writer
                // do not break reading. If field 2 occurs twice the last one wins, and if it is
                // absent the holder gets a null bundle.
                final int end = SafeParcelReader.validateObjectHeader(p1);
                Bundle bundle = null;

                while (p1.dataPosition() < end) {

                    final int header = SafeParcelReader.readHeader(p1);

                    // only field 2 holds the bundle
                    if (SafeParcelReader.getFieldId(header) != 2) {

                        SafeParcelReader.skipUnknownField(p1, header);
                        continue;
                    }

                    bundle = SafeParcelReader.createBundle(p1, header);
                }

                // This throws if the reads went past the end taken from the object header.
                SafeParcelReader.ensureAtEnd(p1, end);

                return new BundleHolder(bundle);
            }

            case 9: {

                final IntSavedState state = new IntSavedState(p1);
                // This int is read after the constructor has taken the parcel, so whatever the
                // constructor consumes must come first in the stream.
                state.value = p1.readInt();
                return state;
            }

            case 10: {

                final BodyMeasurement bodyMeasurement = new BodyMeasurement(0);

                // The parcel never carries type, visceralFat, metabolicRate, waist, hip, age,
                // calories, source, createdAt or modifiedAt, so these keep the values set here.
                // All other fields are overwritten below.
                bodyMeasurement.id = -1L;
                bodyMeasurement.timestamp = -1L;
                bodyMeasurement.type = -1;
                bodyMeasurement.weight = -1.0;
                bodyMeasurement.bodyFat = -1.0;
                bodyMeasurement.bodyWater = -1.0;
                bodyMeasurement.muscleMass = -1.0;
                bodyMeasurement.boneMass = -1.0;
                bodyMeasurement.visceralFat = -1.0;
                bodyMeasurement.metabolicRate = -1.0;
                bodyMeasurement.bmi = -1.0;
                bodyMeasurement.activityLevel = -1;
                bodyMeasurement.height = -1.0;
                // The value 2 never survives, because both branches below set 0 or 1.
                bodyMeasurement.unitSystem = 2;
                bodyMeasurement.waist = -1.0;
                bodyMeasurement.hip = -1.0;
                bodyMeasurement.age = -1;
                bodyMeasurement.calories = -1.0;
                bodyMeasurement.source = "SampleTracker";
                bodyMeasurement.createdAt = -1L;
                bodyMeasurement.modifiedAt = -1L;
                bodyMeasurement.remoteId = -1L;
                bodyMeasurement.deleted = false;
                bodyMeasurement.syncState = -1;

                // Parcel has no field tags, so these reads must match the writer's order exactly:
                // id, weight, bodyFat, bodyWater, muscleMass, boneMass, bmi, timestamp, then the
                // unit int.
                bodyMeasurement.id = p1.readLong();
                bodyMeasurement.weight = p1.readDouble();
                bodyMeasurement.bodyFat = p1.readDouble();
                bodyMeasurement.bodyWater = p1.readDouble();
                bodyMeasurement.muscleMass = p1.readDouble();
                bodyMeasurement.boneMass = p1.readDouble();
                bodyMeasurement.bmi = p1.readDouble();
                bodyMeasurement.timestamp = p1.readLong();
                
                // Any nonzero int gives 1. For example, a written 2 reads back as 1.
                if (p1.readInt() == 0) {
                    
                    bodyMeasurement.unitSystem = 0;
                    
                } else {
                    
                    bodyMeasurement.unitSystem = 1;
                }

                bodyMeasurement.activityLevel = p1.readInt();
                bodyMeasurement.height = p1.readDouble();
                bodyMeasurement.remoteId = p1.readLong();
                // This flag is a single byte, not an int, and any nonzero byte reads as true.
                bodyMeasurement.deleted = p1.readByte() != 0;
                bodyMeasurement.syncState = p1.readInt();

                return bodyMeasurement;
            }

            case 11: {
                
                final WorkoutPoint workoutPoint = new WorkoutPoint(0);
                workoutPoint.id = -1L;
                workoutPoint.workoutId = -1L;
                // Read order is fixed by the writer: two longs, an int, three doubles, then the
                // remaining fields exactly as listed.
                workoutPoint.id = p1.readLong();
                workoutPoint.workoutId = p1.readLong();
                workoutPoint.index = p1.readInt();
                workoutPoint.latitude = p1.readDouble();
                workoutPoint.longitude = p1.readDouble();
                workoutPoint.altitude = p1.readDouble();
                workoutPoint.accuracy = p1.readInt();
                workoutPoint.time = p1.readLong();
                workoutPoint.distance = p1.readDouble();
                workoutPoint.duration = p1.readLong();
                workoutPoint.speed = p1.readDouble();
                workoutPoint.heartRate = p1.readInt();
                workoutPoint.movingTime = p1.readLong();
                workoutPoint.pace = p1.readDouble();
                workoutPoint.lapTime = p1.readLong();
                workoutPoint.ascent = p1.readDouble();
                workoutPoint.descent = p1.readDouble();
                workoutPoint.calories = p1.readDouble();
                workoutPoint.cadence = p1.readDouble();
                workoutPoint.lapNumber = p1.readInt();

                return workoutPoint;
            }

            case 12: {
                
                final WeatherInfo weatherInfo = new WeatherInfo(0);

                weatherInfo.description = "";
                weatherInfo.iconName = "";
                weatherInfo.city = "";
                weatherInfo.country = "";
                weatherInfo.provider = "";
                
                // The empty strings set above are replaced by readString results, which are null
                // wherever the writer wrote a null string.
                weatherInfo.id = p1.readLong();
                weatherInfo.latitude = p1.readDouble();
                weatherInfo.longitude = p1.readDouble();
                weatherInfo.temperature = p1.readDouble();
                weatherInfo.feelsLike = p1.readDouble();
                weatherInfo.minTemperature = p1.readDouble();
                weatherInfo.maxTemperature = p1.readDouble();
                weatherInfo.humidity = p1.readDouble();
                weatherInfo.pressure = p1.readDouble();
                weatherInfo.windSpeed = p1.readDouble();
                weatherInfo.description = p1.readString();
                weatherInfo.conditionCode = p1.readInt();
                weatherInfo.windDirection = p1.readDouble();
                weatherInfo.iconName = p1.readString();
                weatherInfo.cloudiness = p1.readInt();
                weatherInfo.city = p1.readString();
                weatherInfo.country = p1.readString();
                weatherInfo.provider = p1.readString();
                weatherInfo.sunrise = p1.readLong();
                weatherInfo.sunset = p1.readLong();
                // This is a byte flag, so any nonzero byte is true.
                weatherInfo.valid = p1.readByte() != 0;

                return weatherInfo;
            }

            case 13: {

                final IntPairHolder intPairHolder = new IntPairHolder();
                intPairHolder.first = p1.readInt();
                intPairHolder.second = p1.readInt();
                // Int flags here are true only for exactly 1. For example, a written 2 reads as
                // false, unlike the byte flags above where any nonzero value counts.
                intPairHolder.flag = p1.readInt() == 1;

                return intPairHolder;
            }

            case 14: {

                final IntArrayHolder intArrayHolder = new IntArrayHolder();
                intArrayHolder.first = p1.readInt();
                intArrayHolder.second = p1.readInt();
                intArrayHolder.flag = p1.readInt() == 1;
                // For a length of 0 or less no array follows in the parcel and values is left
                // unassigned. For a positive length, readIntArray throws if the stored array
                // length differs.
                final int arrayLength = p1.readInt();

                if (arrayLength > 0) {

                    intArrayHolder.values = new int[arrayLength];
                    p1.readIntArray(intArrayHolder.values);
                }

                return intArrayHolder;
            }

            case 15: {
            
                final IntArrayListHolder intArrayListHolder = new IntArrayListHolder();
                intArrayListHolder.first = p1.readInt();
                intArrayListHolder.second = p1.readInt();
                // Each array is read only when its count is above 0. The writer must leave the
                // array out for a count of 0 or less, or every read after it shifts.
                intArrayListHolder.firstCount = p1.readInt();

                if (intArrayListHolder.firstCount > 0) {

                    intArrayListHolder.firstValues = new int[intArrayListHolder.firstCount];
                    p1.readIntArray(intArrayListHolder.firstValues);
                }

                intArrayListHolder.secondCount = p1.readInt();

                if (intArrayListHolder.secondCount > 0) {

                    intArrayListHolder.secondValues = new int[intArrayListHolder.secondCount];
                    p1.readIntArray(intArrayListHolder.secondValues);
                }

                intArrayListHolder.firstFlag = p1.readInt() == 1;
                intArrayListHolder.secondFlag = p1.readInt() == 1;
                intArrayListHolder.thirdFlag = p1.readInt() == 1;
                // Elements are loaded with IntArrayHolder's class loader.
                intArrayListHolder.holders = p1.readArrayList(IntArrayHolder.class.getClassLoader());

                return intArrayListHolder;
            }

            case 16:

                return new androidx.fragment.app.b_2(p1);

            case 17:

                return new c_2(p1);

            case 18: {

                final d0_2 entry = new d0_2();
                entry.a = p1.readString();
                entry.b = p1.readInt();

                return entry;
            }

            case 19: {

                final androidx.fragment.app.j0 state = new androidx.fragment.app.j0();
                state.e = null;
                state.f = new ArrayList<>();
                state.h = new ArrayList<>();
                state.a = p1.createStringArrayList();
                state.b = p1.createStringArrayList();
                state.c = p1.createTypedArray(androidx.fragment.app.b_2.CREATOR);
                state.d = p1.readInt();
                state.e = p1.readString();
                state.f = p1.createStringArrayList();
                state.h = p1.createTypedArrayList(c_2.CREATOR);
                state.i = p1.createTypedArrayList(d0_2.CREATOR);

                return state;
            }

            case 20:

                return new n0(p1);

            case 21:

                return new androidx.preference.c_2(p1);

            case 22:

                return new androidx.preference.f_2(p1);

            case 23:

                return new i_2(p1);

            case 24:

                return new m_2(p1);

            case 25:

                return new androidx.preference.x_2(p1);

            case 26:

                return new G_2(p1);

            case 27:

                return new H_2(p1);

            case 28: {

                // The parcel holds three n_2 values, then the d_2 value, then the int. The
                // constructor takes them as first, second, datePoint, third, number, so the
                // argument order differs from the stream order.
                final n_2 first = (n_2) p1.readParcelable(n_2.class.getClassLoader());
                final n_2 second = (n_2) p1.readParcelable(n_2.class.getClassLoader());
                final n_2 third = (n_2) p1.readParcelable(n_2.class.getClassLoader());
                final com.google.android.material.datepicker.d_2 datePoint =
                        (com.google.android.material.datepicker.d_2) p1.readParcelable(
                                com.google.android.material.datepicker.d_2.class.getClassLoader());
                final int number = p1.readInt();

                return new com.google.android.material.datepicker.b_2(first, second, datePoint, third, number);
            }

            default: {

                // Every kind not matched above, including negative kinds, reads one long here.
                final long readLong = p1.readLong();

                return new com.google.android.material.datepicker.d_2(readLong);
            }
        }
    }

    /**
     * Each kind must give an array of the same class that createFromParcel builds for it. Kinds
     * above 28, and negative kinds, fall to the default.
     */
    @Override
    public final Object[] newArray(final int newSize) {

        switch (kind) {

            case 0:

                return new Permission[newSize];

            case 1:

                return new IdListRequest[newSize];

            case 2:

                return new ProtoRequest[newSize];

            case 3:

                return new RequestContext[newSize];

            case 4:

                return new DataPointList[newSize];

            case 5:

                return new DataPointUidList[newSize];

            case 6:

                return new ProtoResponse[newSize];

            case 7:

                return new Lap[newSize];

            case 8:

                return new BundleHolder[newSize];

            case 9:

                return new IntSavedState[newSize];

            case 10:

                return new BodyMeasurement[newSize];

            case 11:

                return new WorkoutPoint[newSize];

            case 12:

                return new WeatherInfo[newSize];

            case 13:

                return new IntPairHolder[newSize];

            case 14:

                return new IntArrayHolder[newSize];

            case 15:

                return new IntArrayListHolder[newSize];

            case 16:

                return new androidx.fragment.app.b_2[newSize];

            case 17:

                return new c_2[newSize];

            case 18:

                return new d0_2[newSize];

            case 19:

                return new androidx.fragment.app.j0[newSize];

            case 20:

                return new n0[newSize];

            case 21:

                return new androidx.preference.c_2[newSize];

            case 22:

                return new androidx.preference.f_2[newSize];

            case 23:

                return new i_2[newSize];

            case 24:

                return new m_2[newSize];

            case 25:

                return new androidx.preference.x_2[newSize];

            case 26:

                return new G_2[newSize];

            case 27:

                return new H_2[newSize];

            case 28:

                return new com.google.android.material.datepicker.b_2[newSize];

            default:

                return new com.google.android.material.datepicker.d_2[newSize];
        }
    }
}
