package app.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import app.core.util.StreamUtils;

/**
 * Executes a given RequestSpec against a web server.
 * On success the response is stored as a UTF-8 String in responseBody.
 */
public final class HttpFetcher {
    
    public String responseBody = null;
    public InputStream inputStream = null;
    public RequestSpec request = null;
    public String expectedHost;
    
    /**
     * Constructs the HttpFetcher.
     * @param request the request to execute
     * @param expectedHost value handed to the trust manager of HTTPS connections
     */
    public HttpFetcher(RequestSpec request, String expectedHost) {
        this.request = request;
        this.expectedHost = expectedHost;
    }
    
    /**
     * Executes the request against the web server
     * @return 0 on success, 8 on HTTP 401, 22 on HTTP 404, 4 on a failed SSL handshake, 1 otherwise
     */
    public final int execute() {
        
        // check for misuse
        if ( request == null  ) {
            return 1;
        }

        // Starts as failure, so every path that does not set it explicitly reports 1.
        int rc = 1;

        try {
            
            // create an HTTP(s) connection and set up the method
            HttpURLConnection connection = null;
            URL url = request.getUrl();
 
            // create an HTTPS or an HTTP connection
            if ( "https".equals(url.getProtocol().toLowerCase()) ) {
                HttpsURLConnection connectionSecure = (HttpsURLConnection) url.openConnection();
                connection = connectionSecure;
                // Certification check
                TrustManager[] trustManagers = {new PinningTrustManager(expectedHost)};
                SSLContext sc = null;
                try {
                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, trustManagers, null);
                } catch (Exception e) {
                    // Wrapping setup failures as IOException sends them to the generic catch, so
                    // execute returns 1.
                    throw new IOException(e.getMessage());
                }
                // Only this connection uses the custom trust manager; the JVM default socket
                // factory is left unchanged.
                connectionSecure.setSSLSocketFactory(sc.getSocketFactory());
            }
            else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // Other control
            connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);

            // Dispatch the request
            final String requestType = request.method == 1 ? "POST" : "GET";
            switch( requestType ) {
                case "GET" : 
                    // do nothing here
                    break;
                case "POST" : 
                    connection.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    out.write(request.body);
                    out.flush();
                    out.close();
                    break;
                default : break;
            }

            // For POST, getOutputStream has already connected, so this call then does nothing.
            connection.connect();
            
            // then wait for the results
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream(); 
                if (inputStream != null) {
                        responseBody = StreamUtils.readString(inputStream, "UTF-8");
                        // Only HTTP 200 with a readable stream gives 0; other 2xx codes return 1.
                        rc = 0;
                }
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                rc = 8;
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                rc = 22;
            } else {
                // any other status code leaves the failure result
                connection.getResponseCode();
            }
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            // Must stay ahead of the IOException catch, since SSLHandshakeException is a subclass
            // of it; otherwise handshake failures would return 1 instead of 4.
            rc = 4;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed whatever the outcome, and close errors are swallowed so
                // they cannot change rc.
                if ( inputStream != null ) inputStream.close();
            } catch (Exception e) {}
        }
        
        return rc;
    }
}
