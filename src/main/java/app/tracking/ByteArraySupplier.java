package app.tracking;

import java.io.IOException;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UnsynchronizedByteArrayInputStream;

/**
 * Supplies an input stream over the byte range offset..offset+length of data; data must be a byte[]
 * or get() throws ClassCastException.
 */
public final class ByteArraySupplier implements IOSupplier
{
    public final Object data;
    public final int offset;
    public final int length;
    /** A start request of the recording service (dispatch case 25): the service, sport and type. */
    public Object service;
    public int sport;
    public int type;

    public ByteArraySupplier(int offset, int length, Object data)
    {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public Object get() throws IOException
    {
        byte[] buffer = (byte[]) this.data;
        return new UnsynchronizedByteArrayInputStream(
                buffer,
                this.offset,
                this.length
        );
    }
}
