// Stand-in for the four geo-IP services PhoneUtil asks (Sina, ip.cn, chinaz, ip-api): each looks the
// caller's address up in TABLE and answers in the format its PhoneUtil method parses, or in that
// service's "nothing found" form for an address the table doesn't know.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeoIpServer {
    /** {address prefix, province, city, province in pinyin, city in pinyin} */
    public static final List<String[]> TABLE = new CopyOnWriteArrayList<>(new String[][] {
        {"127.", "广东", "广州", "Guangdong", "Guangzhou"},
        {"10.", "北京", "北京", "Beijing", "Beijing"},
        {"192.168.", "浙江", "杭州", "Zhejiang", "Hangzhou"}});

    static void register(HttpServer server) {
        server.createContext("/sina", ex -> {
            String[] row = lookup(ex);
            Stubs.reply(ex, row == null ? "var remote_ip_info = -2;"
                : "var remote_ip_info = {\"ret\":1,\"country\":\"" + escape("中国") + "\",\"province\":\""
                    + escape(row[1]) + "\",\"city\":\"" + escape(row[2]) + "\",\"district\":\"\",\"isp\":\"\"};");
        });
        server.createContext("/ipcn", ex -> {
            String[] row = lookup(ex);
            Stubs.reply(ex, "<html><body><p>IP: " + address(ex) + "</p><p>GeoIP: "
                + (row == null ? "" : row[4] + ", " + row[3] + ", China") + "</p></body></html>");
        });
        server.createContext("/chinaz", ex -> {
            String[] row = lookup(ex);
            Stubs.reply(ex, "{ip:'" + address(ex) + "',address:'"
                + (row == null ? "IANA保留地址" : row[1] + "省" + row[2] + "市") + "'}");
        });
        server.createContext("/ipapi", ex -> {
            String[] row = lookup(ex);
            // Addresses under 127., 10. and 192.168. get a city from TABLE here, unlike ip-api,
            // which answers status "fail" with message "reserved range" for them; a success answer
            // here also lacks fields ip-api sends, such as countryCode, lat and lon.
            Stubs.reply(ex, row == null ? "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + address(ex) + "\"}"
                : "{\"status\":\"success\",\"country\":\"China\",\"regionName\":\"" + row[3]
                    + "\",\"city\":\"" + row[4] + "\",\"query\":\"" + address(ex) + "\"}");
        });
    }

    static String address(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    static String[] lookup(HttpExchange exchange) {
        for (String[] row : TABLE) {
            if (address(exchange).startsWith(row[0])) return row;
        }
        return null;
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) out.append(String.format("\\u%04x", (int) c));
        return out.toString();
    }
}
