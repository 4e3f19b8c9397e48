/*
 * Answers each request on loopback from its form body and keeps bound phones, sent codes and stats
 * in public fields a test can read; unlike a real service, it sends no SMS and serves a text
 * placeholder for the plugin APK.
 */
package app.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the account service (see README): an HTTP server on loopback speaking AccountApi's
 * protocol, keeping each token's phone.
 */
public class AccountServiceStub {
    public final Map<String, String> boundPhones = new ConcurrentHashMap<>();
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    public final List<String> stats = new CopyOnWriteArrayList<>();
    public volatile int pluginMinVersion;
    public volatile int pluginDownloads;
    private final HttpServer server;

    public AccountServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
            }
        }
        String phone = params.getOrDefault("phone", "");
        String answer = switch (exchange.getRequestURI().getPath()) {
            case "/plugin.apk" -> "placeholder plugin " + pluginDownloads++;
            case "/plugin" -> "code=0&minVersion=" + pluginMinVersion + "&downloadUrl=http%3A%2F%2F127.0.0.1%3A"
                    + server.getAddress().getPort() + "%2Fplugin.apk";
            case "/stat" -> {
                stats.add(params.get("type"));
                yield "code=0";
            }
            case "/phone/code" -> sendCode(phone);
            case "/phone/bind" -> bind(params, phone);
            default -> refuse(404, "未知请求");
        };
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return refuse(1, "请输入正确的手机号");
        }
        sentCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
        // The code only goes to standard output, so a test reads it from sentCodes.
        System.out.println("[account service stub] SMS to " + phone + ": " + sentCodes.get(phone));
        return "code=0";
    }

    /** Type 0 binds a first phone; 1 and 2 replace it. */
    private String bind(Map<String, String> params, String phone) {
        String token = params.get("token");
        String type = params.get("type");
        if (!params.getOrDefault("code", "").equals(sentCodes.get(phone))) {
            return refuse(2, "验证码错误");
        } else if (type.equals("0") && boundPhones.containsKey(token)) {
            return refuse(3, "该账号已绑定手机");
        } else if (type.equals("1") && !params.containsKey("emailCode")) {
            return refuse(4, "请先验证邮箱");
        } else if (type.equals("2") && !(params.containsKey("oldPhoneCode") && params.getOrDefault("oldPhone", "").equals(boundPhones.get(token)))) {
            return refuse(5, "原手机号验证失败");
        }
        sentCodes.remove(phone);
        boundPhones.put(token, phone);
        return "code=0";
    }

    private static String refuse(int code, String msg) {
        return "code=" + code + "&msg=" + URLEncoder.encode(msg, UTF_8);
    }
}
