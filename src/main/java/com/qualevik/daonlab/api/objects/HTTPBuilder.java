/*
 * Builds one shared OkHttpClient when the class loads and hands it out through
 * getInstance().getOkHttpClient(). The client speaks only HTTP/1.1 and keeps no idle connections.
 * It times out connects, reads and writes after 30 seconds and logs each call. Its TLS comes from
 * TLSSocketFactory together with the platform default X509 trust manager picked by
 * getGenericTrustManager.
 */
package com.qualevik.daonlab.api.objects;

import com.qualevik.daonlab.api.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

public class HTTPBuilder {

    private static final HTTPBuilder instance = new HTTPBuilder();

    private OkHttpClient mOkHttpClient = null;

    public static HTTPBuilder getInstance(){

        return instance;
    }

    private HTTPBuilder() {

        //create OkHttpClient
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines with status, duration and body size, with
        // no headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        List<Protocol> protocols = new ArrayList<Protocol>();
        // HTTP/1.1 is the only protocol offered, so HTTP/2 is never negotiated; OkHttp requires
        // this entry to be in the list.
        protocols.add(Protocol.HTTP_1_1);
        try {
            // Zero idle connections with a one-second keep-alive means no connection is held for
            // reuse after a call finishes.
            ConnectionPool pool = new ConnectionPool(0, 1, TimeUnit.SECONDS);
            mOkHttpClient = new OkHttpClient.Builder()
                    .protocols(protocols)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .pingInterval(5, TimeUnit.SECONDS)
                    .connectionPool(pool)
                    .sslSocketFactory(new TLSSocketFactory(), getGenericTrustManager())
                    .addInterceptor(logging)
                    .build();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // If the TLS socket factory cannot be built, the error is only printed and
            // getOkHttpClient returns null.
            e.printStackTrace();
        }

    }

    private X509TrustManager getGenericTrustManager(){

        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            tmf.init((KeyStore)null);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        TrustManager trustManagers[] = tmf.getTrustManagers();

        // The builder needs exactly one X509TrustManager; any other result throws, and this
        // exception type is not among those caught in the constructor.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager))
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));

        return  (X509TrustManager)trustManagers[0];
    }

    public OkHttpClient getOkHttpClient(){

        return mOkHttpClient;
    }

}
