/*
 * Stand-in for the host platform's connection to the bank: the plug-in sets the uri, and send POSTs
 * the request text over HTTP to the bank host and port from the bank parameters plus that uri, in
 * the request charset, and returns the reply text.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import kd.ebg.egf.common.context.RequestContextUtils;

public class ConnectionFactory {

    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String send(String request) {
        String charset = RequestContextUtils.getCharset();
        try {
            URL url = new URL("http", RequestContextUtils.getBankParameterValue("host"),
                    Integer.parseInt(RequestContextUtils.getBankParameterValue("port")), uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=" + charset);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(charset));
            }
            try (InputStream in = connection.getInputStream()) {
                return new Scanner(in, charset).useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
