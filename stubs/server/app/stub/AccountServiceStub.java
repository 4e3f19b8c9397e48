package app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the account service: an HTTP server on loopback speaking AccountApi's form-encoded
 * protocol. It keeps each token's bound phone, "sends" a code by printing it and keeping it in
 * sentCodes, answers the plugin query with pluginMinVersion and serves a placeholder plugin, and
 * records stat events.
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
        Map<String, String> params = new ConcurrentHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
            }
        }
        String answer = switch (exchange.getRequestURI().getPath()) {
            case "/plugin.apk" -> {
                pluginDownloads++;
                yield "placeholder plugin";
            }
            case "/plugin" -> "code=0&minVersion=" + pluginMinVersion + "&downloadUrl="
                    + URLEncoder.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/plugin.apk", UTF_8);
            case "/stat" -> {
                stats.add(params.get("type"));
                yield "code=0";
            }
            case "/phone/code" -> sendCode(params.getOrDefault("phone", ""));
            case "/phone/bind" -> bind(params);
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
        String code = String.format("%06d", new Random().nextInt(1000000));
        sentCodes.put(phone, code);
        System.out.println("[account service stub] SMS to " + phone + ": " + code);
        return "code=0";
    }

    /** Type 0 binds a first phone; 1 and 2 replace it, given the e-mail code or the old phone and its code. */
    private String bind(Map<String, String> params) {
        String token = params.get("token");
        String phone = params.getOrDefault("phone", "");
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
