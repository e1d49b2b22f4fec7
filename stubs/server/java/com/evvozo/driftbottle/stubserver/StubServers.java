/*
 * Stand-in for the app's servers, which can't be had: the HTTP API (ApiServer, Api) and the XMPP
 * server (ImServer) on this machine, with the setting that points the app at them (pointApp).
 */
package com.evvozo.driftbottle.stubserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

public class StubServers {

    public static final String IM_DOMAIN = "chat.driftbottle.example";
    public static final int IM_PORT = 5222;
    /** The loopback address the servers listen on (-Dstub.host, so that runs side by side keep apart). */
    public static final String HOST = System.getProperty("stub.host", "127.0.0.1");

    public final Api api = new Api();
    public ApiServer http;
    public ImServer im;

    /** Starts the HTTP API on httpPort (0: any free port) and the XMPP server on 5222. */
    public static StubServers start(int httpPort) throws Exception {
        StubServers s = new StubServers();
        s.im = new ImServer(IM_DOMAIN, IM_PORT);
        s.api.im = s.im;
        s.im.hook = s.api;
        s.http = new ApiServer(s.api, httpPort, keys());
        return s;
    }

    public void stop() {
        http.stop();
        im.stop();
    }

    /**
     * The setting: points the app's server addresses (DataService.IP_HTTP, URL_BASE, URL_BASE_PORT,
     * URL_BASE_PORT_UPLOAD, IP_IM and the SIP server) at host and this HTTP port, so that no run
     * calls an address the code names. Call it before the app starts.
     */
    public static void pointApp(String host, int httpPort) throws Exception {
        Class<?> ds = Class.forName("com.elmetec.net.DataService");
        String base = "http://" + host + ":" + httpPort + "/";
        ds.getField("IP_HTTP").set(null, host);
        ds.getField("IP_IM").set(null, host);
        ds.getField("URL_BASE").set(null, base);
        ds.getField("URL_BASE_PORT").set(null, base);
        ds.getField("URL_BASE_PORT_UPLOAD").set(null, base);
        ds.getField("server").set(null, host + ":6050");
    }

    public void pointApp() throws Exception {
        pointApp(HOST, http.port());
    }

    /** The stand-in keys: [sign key MD5 upper-case, AES key bytes], from the file named by bottle.keys. */
    static Object[] keys() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("bottle.keys", "stubs/bottle-keys.properties"))) {
            p.load(in);
        }
        byte[] aes = MessageDigest.getInstance("SHA-1").digest(p.getProperty("encrypt2").getBytes("UTF-8"));
        return new Object[] {Api.md5(p.getProperty("encrypt")).toUpperCase(), java.util.Arrays.copyOf(aes, 16)};
    }

    public static void main(String[] args) throws Exception {
        StubServers s = start(Integer.getInteger("stub.http.port", 6666));
        System.out.println("Stand-in HTTP API on http://" + HOST + ":" + s.http.port() + "/, XMPP "
                + IM_DOMAIN + " on " + HOST + ":" + IM_PORT);
    }
}
