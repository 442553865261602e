package app.health.parcel;

import healthproto.ProtoValueFactory;

import healthrequest.DataPointList;
import healthrequest.IdListRequest;
import healthrequest.ProtoRequest;
import healthrequest.RequestContext;

import healthresponse.DataPointUidList;
import healthresponse.ProtoResponse;

import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.proto.E0;
import androidx.health.platform.client.proto.G0_2;
import androidx.health.platform.client.proto.I0_2;
import androidx.health.platform.client.proto.J;
import androidx.health.platform.client.proto.K0_2;
import androidx.health.platform.client.proto.M0_2;
import androidx.health.platform.client.proto.N0_2;
import androidx.health.platform.client.proto.X_2;
import androidx.health.platform.client.proto.w0_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Turns serialized proto bytes back into one of the health client values; the kind picks the type.
 */
public final class ProtoDecodeFunction extends
        Lambda implements Function1 {

    /**
     * Kinds 0 to 6 each pick one type and match ParcelCreator kinds 0 to 6 for the same types. Any
     * other value, negative ones too, goes to the default branch.
     */
    public final int kind;

    /**
     * The arity is handed on to Lambda. ParcelCreator always passes 1, since invoke takes a single
     * argument.
     */
    public ProtoDecodeFunction(final int arity, final int kind) {

        super(arity);

        this.kind = kind;
    }

    /**
     * The argument must be a byte array, or the cast throws ClassCastException. Each branch parses
     * the bytes with the same calls ParcelCreator uses for inline storage, so both storage modes
     * build the value the same way.
     */
    @Override
    public final Object invoke(final Object p1) {

        switch (kind) {

            case 0: {

                final byte[] bytes = (byte[]) p1;
                final w0_2 proto = w0_2.v(bytes);
                return new Permission(proto);
            }

            case 1: {

                final byte[] bytes = (byte[]) p1;
                final E0 proto = E0.x(bytes);
                final X_2 uids = proto.v();
                final X_2 clientIds = proto.u();
                return new IdListRequest(uids, clientIds);
            }

            case 2: {

                final byte[] bytes = (byte[]) p1;
                final G0_2 proto = G0_2.z(bytes);
                return new ProtoRequest(proto);
            }

            case 3: {

                final byte[] bytes = (byte[]) p1;
                final I0_2 proto = I0_2.B(bytes);
                final String callingPackage = proto.w();
                final int intValue = proto.z();
                final String stringValue = proto.y();
                final boolean flag = proto.x();
                return new RequestContext(callingPackage, intValue, stringValue, flag);
            }

            case 4: {

                final byte[] bytes = (byte[]) p1;
                final K0_2 proto = K0_2.v(bytes);
                final X_2 dataPoints = proto.t();
                return new DataPointList(dataPoints);
            }

            case 5: {

                final byte[] bytes = (byte[]) p1;
                final M0_2 proto = M0_2.v(bytes);
                final X_2 dataPointUids = proto.t();
                return new DataPointUidList(dataPointUids);
            }

            case 6: {

                final byte[] bytes = (byte[]) p1;
                final N0_2 proto = N0_2.u(bytes);
                return new ProtoResponse(proto);
            }

            default: {

                final byte[] bytes = (byte[]) p1;
                final J proto = J.y(bytes);
                // the second part is only passed when the proto has it set
                return ProtoValueFactory.create(proto.u(), proto.w() ? proto.v() : null);
            }
        }
    }
}
