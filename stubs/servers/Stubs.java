// Stand-in harness: runs the stand-ins for the outside servers (GeoIpServer, CollectServer,
// PushServer) on one HTTP server on 127.0.0.1 and points the app's address settings at them.
package servers;

import com.mitanix.sdk.data.util.PhoneUtil;
import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;
import com.mitanix.support.Contants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class Stubs {
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GeoIpServer.register(server);
        CollectServer.register(server);
        PushServer.register(server);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        PhoneUtil.sGetAddrUrl_sina = base + "/sina";
        PhoneUtil.sGetAddrUrl_ipcn = base + "/ipcn";
        PhoneUtil.sGetAddrUrl_chaz = base + "/chinaz";
        PhoneUtil.sGetAddrUrl_ipapi = base + "/ipapi";
        DataAnalyseManage.getInstance().setHttpAddress(base + "/collect");
        Contants.message_push_url = base + "/push";
        return server;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        reply(exchange, body.getBytes("UTF-8"));
    }
}
