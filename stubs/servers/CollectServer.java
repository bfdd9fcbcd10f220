// Stand-in for the analytics collection server: inflates each POSTed body (zlib), keeps and prints
// each record in it (one a line) and answers {"status":0}; a body it can't inflate, or any body
// while refuse is set, gets {"status":1}.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

public class CollectServer {
    public static final List<String> RECORDS = new CopyOnWriteArrayList<>();
    public static volatile boolean refuse = false;

    static void register(HttpServer server) {
        server.createContext("/collect", ex -> {
            int status = 1;
            try {
                String body = new String(Stubs.readAll(new InflaterInputStream(ex.getRequestBody())), "UTF-8");
                if (!refuse) {
                    for (String record : body.split("\n")) {
                        if (record.isEmpty()) continue;
                        RECORDS.add(record);
                        System.out.println("collect: " + record);
                    }
                    status = 0;
                }
            } catch (IOException e) {
                System.out.println("collect: unreadable body: " + e);
            }
            Stubs.reply(ex, "{\"status\":" + status + "}");
        });
    }
}
