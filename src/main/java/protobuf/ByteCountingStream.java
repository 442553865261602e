/*
 * Output stream that discards bytes and only adds their count to byteCount, so an encoding can be
 * measured before its length prefix is written. In mode 0, an array range such as offset 2 and
 * length 5 on a six-byte array is rejected.
 */
package protobuf;

import java.io.IOException;
import java.io.OutputStream;

public final class ByteCountingStream extends OutputStream {
    /**
     * The stream never resets it; callers zero it before use.
     */
    public long byteCount;
    // Mode 0 checks the bounds of array writes; any other mode only counts.
    public final int mode;

    public ByteCountingStream(int mode) {
        this.mode = mode;
    }

    @Override // java.io.OutputStream
    public final void write(int b) {
        switch (this.mode) {
            case 0:
                this.byteCount++;
                return;
            default:
                this.byteCount++;
                return;
        }
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bytes, int offset, int length) {
        switch (this.mode) {
            case 0:
                if (offset >= 0 && offset <= bytes.length && length >= 0 && offset + length <= bytes.length && offset + length >= 0) {
                    this.byteCount += length;
                    return;
                }
                throw new IndexOutOfBoundsException();
            default:
                this.byteCount += length;
                return;
        }
    }

    @Override // java.io.OutputStream
    public void write(byte[] bytes) throws IOException {
        switch (this.mode) {
            case 0:
                this.byteCount += bytes.length;
                return;
            default:
                // The base OutputStream routes this to write(bytes, 0, bytes.length), so every
                // mode adds the full array length.
                super.write(bytes);
                return;
        }
    }
}
