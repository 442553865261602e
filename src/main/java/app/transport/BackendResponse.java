/*
 * Holds a send result as an int status code and a wait time, with value equality over both fields.
 * Status 0 is rejected with NullPointerException. toString reads status n as the library Status
 * constant at index n-1, so 1 names the first constant and a code past the last constant throws
 * ArrayIndexOutOfBoundsException.
 */
package app.transport;

import com.google.android.datatransport.runtime.backends.BackendResponse.Status;

public final class BackendResponse {
    public final long nextRequestWaitMillis;
    public final int status;

    public BackendResponse(int n, long j) {
        if (n != 0) {
            this.status = n;
            this.nextRequestWaitMillis = j;
            return;
        }
        throw new NullPointerException("Null status");
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof BackendResponse)) {
            return false;
        }
        BackendResponse backendResponse = (BackendResponse)object;
        return this.status == backendResponse.status && this.nextRequestWaitMillis == backendResponse.nextRequestWaitMillis;
    }

    @Override
    public int hashCode() {
        int n = this.status;
        long l = this.nextRequestWaitMillis;
        // Mixes status with the constant 1000003, then XORs in the long, folded to 32 bits by
        // XORing its high half onto its low half.
        return (n ^ 1000003) * 1000003 ^ (int)(l ^ l >>> 32);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("BackendResponse{status=");
        stringBuilder.append(Status.values()[this.status - 1]);
        stringBuilder.append(", nextRequestWaitMillis=");
        stringBuilder.append(this.nextRequestWaitMillis);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
