// Stand-in for the message push server: decrypts the POSTed params with the shared XXTEA key, looks
// the appid up in MESSAGES and answers {"status":0,"data":[{"time":...,"contact":...}]} encrypted,
// plus the one trailing byte the client drops; an unknown appid or unreadable params get status 1.
package servers;

import com.mitanix.support.Contants;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xxtea.XXTEA;

public class PushServer {
    /** appid → {time, text} */
    public static final Map<String, String[][]> MESSAGES = new HashMap<>();
    static {
        MESSAGES.put("hxct", new String[][] {
            {"2099-12-31 20:00:00", "新赛季开启，登录领取赛季奖励！"},
            {"2020-01-01 12:00:00", "元旦活动已结束"}});
    }

    static void register(HttpServer server) {
        server.createContext("/push", ex -> {
            byte[] plain = XXTEA.decrypt(Stubs.readAll(ex.getRequestBody()), Contants.key);
            Map<String, String> params = new HashMap<>();
            if (plain != null) {
                String query = new String(plain, "UTF-8");
                System.out.println("push: " + query);
                for (String pair : query.split("&")) {
                    String[] field = pair.split("=", 2);
                    params.put(field[0], field.length > 1 ? field[1] : "");
                }
            }
            String[][] messages = MESSAGES.get(params.get("appid"));
            StringBuilder data = new StringBuilder();
            for (int i = 0; messages != null && i < messages.length; i++) {
                data.append(i == 0 ? "" : ",").append("{\"time\":\"").append(messages[i][0])
                    .append("\",\"contact\":\"").append(messages[i][1]).append("\"}");
            }
            String json = "{\"status\":" + (messages == null ? 1 : 0) + ",\"data\":[" + data + "]}";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(XXTEA.encrypt(json, Contants.key));
            body.write('\n');
            Stubs.reply(ex, body.toByteArray());
        });
    }
}
