/*
 * Wraps another SSLSocketFactory so that each socket it creates has its enabled TLS versions set
 * from a fixed list. The constructor turns the requested TLS values into protocol id strings once.
 * Every createSocket overload then asks the delegate for a socket and passes it through
 * applyProtocols before returning it. Cipher suite queries go straight to the delegate.
 */
package app.security;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.acra.security.TLS;

import kotlin.collections.CollectionsKt;

public final class DelegatingSslSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    public final ArrayList<String> protocols;

    public DelegatingSslSocketFactory(SSLSocketFactory sSLSocketFactory, List<? extends TLS> list) {
        this.delegate = sSLSocketFactory;
        // toMutableList copies the list, so removing V1_3 below does not alter the caller's list.
        List<TLS> tlsList = CollectionsKt.toMutableList((Iterable<? extends TLS>) list);
        // TLS 1.3 is only offered from API level 29 on
        if (Build.VERSION.SDK_INT < 29) {
            tlsList.remove(TLS.V1_3);
        }
        List<TLS> list2 = tlsList;
        // Each remaining TLS value becomes its getId string; for example, [V1_2, V1_3] on API 28
        // leaves protocols holding only V1_2's id, in input order.
        ArrayList<String> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tlsList, 10));
        for (TLS tls : list2) {
            arrayList.add(tls.getId());
        }
        this.protocols = arrayList;
    }

    /**
     * Plain sockets are returned untouched. For an SSLSocket, the loop looks for any supported
     * protocol that is also in protocols; only if one matches does it enable the whole protocols
     * list, not just the matching names. With no match the socket keeps its own defaults, so an
     * empty protocols list never changes anything.
     */
    public final void applyProtocols(Socket socket) {
        boolean z;
        if (socket instanceof SSLSocket) {
            SSLSocket sSLSocket = (SSLSocket) socket;
            String[] supportedProtocols = sSLSocket.getSupportedProtocols();
            int length = supportedProtocols.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    z = false;
                    break;
                }
                String str = supportedProtocols[i];
                List<String> list = this.protocols;
                if (list.contains(str)) {
                    z = true;
                    break;
                }
                i++;
            }
            if (z) {
                List<String> list2 = this.protocols;
                sSLSocket.setEnabledProtocols((String[]) list2.toArray(new String[0]));
            }
        }
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
        // Layered over an existing socket; the autoClose flag z is handed on unchanged, and the
        // result gets the same protocol setup.
        Socket createSocket = this.delegate.createSocket(socket, str, i, z);
        applyProtocols(createSocket);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(String str, int i) throws IOException {
        Socket createSocket = this.delegate.createSocket(str, i);
        applyProtocols(createSocket);
        return createSocket;
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(String str, int i, InetAddress inetAddress, int i2) throws IOException {
        Socket createSocket = this.delegate.createSocket(str, i, inetAddress, i2);
        applyProtocols(createSocket);
        return createSocket;
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, i);
        applyProtocols(createSocket);
        return createSocket;
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, i, inetAddress2, i2);
        applyProtocols(createSocket);
        return createSocket;
    }
}
