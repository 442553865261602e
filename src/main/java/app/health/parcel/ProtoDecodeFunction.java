/*
 * Parses a byte array into a health client value and serves as the callback that ParcelCreator
 * hands to SharedMemory27Impl for payloads held in shared memory. The kind fixed at construction
 * chooses the proto message. Kinds 0 to 6 build the same types that ParcelCreator builds inline
 * for those kinds, and any other kind builds an ErrorStatus. Parse errors come back as
 * IllegalArgumentException.
 */
package app.health.parcel;

import androidx.health.platform.client.error.ErrorStatus;
import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.proto.ErrorProto;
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

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Turns serialized proto bytes back into one of the health client values; the kind picks the type.
 */
public final class ProtoDecodeFunction extends
        Lambda implements Function1 {

    /**
     * ParcelCreator passes its own kind, from 0 to 6, so this decoder produces the type of that
     * creator's inline branch.
     */
    public final int kind;

    /**
     * arity goes straight to Lambda, and every construction in ParcelCreator passes 1, the single
     * argument of Function1.
     */
    public ProtoDecodeFunction(final int arity, final int kind) {

        super(arity);

        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object p1) {
        // Function1.invoke cannot throw checked exceptions, so a malformed payload becomes
        // IllegalArgumentException with the parse error as its cause.
        try {
            return decode(p1);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every branch casts its argument to byte[] before parsing, so an argument of any other type
     * fails with ClassCastException, which invoke does not wrap.
     */
    private Object decode(final Object p1) throws InvalidProtocolBufferException {

        switch (kind) {

            case 0: {

                final byte[] bytes = (byte[]) p1;
                final PermissionProto.Permission proto = PermissionProto.Permission.parseFrom(bytes);
                // Permission takes the whole proto, while other branches copy chosen fields.
                return new Permission(proto);
            }

            case 1: {

                final byte[] bytes = (byte[]) p1;
                final RequestProto.DeleteDataRequest proto = RequestProto.DeleteDataRequest.parseFrom(bytes);
                final List uids = proto.getUidsList();
                final List clientIds = proto.getClientIdsList();
                // Only the uid and client id lists reach the request.
                return new DeleteDataRequest(uids, clientIds);
            }

            case 2: {

                final byte[] bytes = (byte[]) p1;
                final RequestProto.ReadDataRangeRequest proto = RequestProto.ReadDataRangeRequest.parseFrom(bytes);
                return new ReadDataRangeRequest(proto);
            }

            case 3: {

                final byte[] bytes = (byte[]) p1;
                final RequestProto.RequestContext proto = RequestProto.RequestContext.parseFrom(bytes);
                final String callingPackage = proto.getCallingPackage();
                final int intValue = proto.getSdkVersion();
                final String stringValue = proto.getPermissionToken();
                final boolean flag = proto.getIsInForeground();
                // The fields are passed by position, in the same order as ParcelCreator's kind 3
                // branch.
                return new RequestContext(callingPackage, intValue, stringValue, flag);
            }

            case 4: {

                final byte[] bytes = (byte[]) p1;
                final RequestProto.UpsertDataRequest proto = RequestProto.UpsertDataRequest.parseFrom(bytes);
                final List dataPoints = proto.getDataPointList();
                return new UpsertDataRequest(dataPoints);
            }

            case 5: {

                final byte[] bytes = (byte[]) p1;
                final ResponseProto.InsertDataResponse proto = ResponseProto.InsertDataResponse.parseFrom(bytes);
                final List dataPointUids = proto.getDataPointUidList();
                return new InsertDataResponse(dataPointUids);
            }

            case 6: {

                final byte[] bytes = (byte[]) p1;
                final ResponseProto.ReadDataRangeResponse proto = ResponseProto.ReadDataRangeResponse.parseFrom(bytes);
                return new ReadDataRangeResponse(proto);
            }

            default: {

                // Any kind outside 0 to 6, negative kinds included, ends up here and builds an
                // ErrorStatus from the proto's code.
                final byte[] bytes = (byte[]) p1;
                final ErrorProto.ErrorStatus proto = ErrorProto.ErrorStatus.parseFrom(bytes);
                // the second part is only passed when the proto has it set
                return ErrorStatus.Companion.create(proto.getCode(), proto.hasMessage() ? proto.getMessage() : null);
            }
        }
    }
}
