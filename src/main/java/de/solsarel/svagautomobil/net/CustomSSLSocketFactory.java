package de.solsarel.svagautomobil.net;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Socket factory for https connections that trusts a server only through the
 * {@link PinningTrustManager}, so a certificate without the pin fails the handshake with an
 * SSLHandshakeException. Host names are checked strictly after the handshake.
 * <p>
 * It does not use the SSL socket factories of HttpClient: the Android platform (and Robolectric's
 * android-all) bring older classes of the same names, which break those factories at run time.
 */
public class CustomSSLSocketFactory implements LayeredConnectionSocketFactory {

    private final SSLSocketFactory socketFactory;
    private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

    private CustomSSLSocketFactory(SSLContext sslContext) {
        this.socketFactory = sslContext.getSocketFactory();
    }

    /**
     * Returns a client whose https connections use the pinning trust manager; http connections
     * stay plain. There is no fallback to the default trust store.
     */
    public static HttpClient getNewHttpClient(Context context) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] { new PinningTrustManager() }, null);
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new CustomSSLSocketFactory(sslContext))
                .build();
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .build();
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
            InetSocketAddress localAddress, HttpContext context) throws IOException {
        Socket sock = socket != null ? socket : createSocket(context);
        try {
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
        } catch (IOException e) {
            sock.close();
            throw e;
        }
        return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, target, port, true);
        try {
            // The PinningTrustManager runs here; a chain without the pin ends in an
            // SSLHandshakeException.
            sslSocket.startHandshake();
            if (!hostnameVerifier.verify(target, sslSocket.getSession())) {
                throw new SSLPeerUnverifiedException("Certificate does not match host name " + target);
            }
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }
}
