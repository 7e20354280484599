/*
 * Stand-in for the client of the map application server, which can't be had.
 * Holds only the members Map calls: it POSTs the AXL request over HTTP to the host and
 * port set before, with the service as ServiceName in the query string, and keeps the
 * answer's body. See stubs/axlserver/AxlServer.java for the server side.
 */
package com.esri.aims.mtier.beans;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AppServerLink {
    private String host;
    private int port;
    private String responseAXL;

    public void setAppServerHost(String host)
    {
        this.host = host;
    }

    public void setAppServerPort(int port)
    {
        this.port = port;
    }

    public void sendAXLRequest(String service, String request, Object context)
    {
        try
        {
            URL url = new URL("http://" + host + ":" + port + "/?ServiceName=" + service);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = con.getOutputStream())
            {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = con.getInputStream())
            {
                responseAXL = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot reach the map server at " + host + ":" + port + ": " + e, e);
        }
    }

    public String getResponseAXL()
    {
        return responseAXL;
    }
}
