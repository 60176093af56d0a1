// The app's backend can't be had here: this is its stand-in, a small working replacement that
// answers every call the app makes, computed from a state loaded from stubs/server/data/data.json.
// SMS codes are printed on the console in place of a text message.
// Start it: mvn -q test-compile exec:java   (listens on 127.0.0.1:1454)
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {
    static final Path DATA = Paths.get("stubs", "server", "data");
    private static final long DAY = 24L * 3600 * 1000;

    private static HttpServer server;
    private static JSONObject state;
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 1454);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server once, then (and on every later call) loads the state afresh from the data file. */
    public static synchronized void start(int port) throws IOException {
        reset();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    static synchronized void reset() throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(DATA.resolve("data.json")), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (JSONObject order : list("orders")) {
            if (order.containsKey("finishedDaysAgo")) {
                order.put("finishedAt", now - order.getLongValue("finishedDaysAgo") * DAY);
            }
        }
        for (JSONObject master : list("masters")) {
            for (Object log : master.getJSONArray("logs")) {
                ((JSONObject) log).put("createdAt", now - ((JSONObject) log).getLongValue("daysAgo") * DAY);
            }
        }
        smsCodes.clear();
        uploads.clear();
    }

    /** The code last sent to phone for type (21 register, 22 reset, 23 change phone), as a reader of the console sees it. */
    public static synchronized String smsCode(String phone, String type) {
        return smsCodes.get(phone + "/" + type);
    }

    public static synchronized JSONObject state() {
        return state;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] p = path.replaceAll("/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String text = read(exchange.getRequestBody());
        if (p.length == 3 && p[1].equals("files")) {
            byte[] file = uploads.containsKey(p[2]) ? uploads.get(p[2])
                    : Files.exists(DATA.resolve(p[2])) ? Files.readAllBytes(DATA.resolve(p[2])) : null;
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, Files.probeContentType(Paths.get(p[2])));
            return;
        }
        JSONObject reply;
        try {
            JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            reply = route(method, Arrays.copyOfRange(p, Math.min(2, p.length), p.length), query, body, base);
        } catch (RuntimeException e) {
            reply = fail("请求有误：" + e.getMessage());
        }
        if (reply == null) {
            reply = fail("接口不存在");
        }
        send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** p: the path's parts after /v1. */
    private static JSONObject route(String method, String[] p, Map<String, String> query, JSONObject body, String base) {
        String call = method + " " + String.join("/", p);
        if (call.equals("POST sms")) {
            return sms(body.getString("phone"), body.getString("type"));
        } else if (call.equals("POST master")) {
            return register(body);
        } else if (call.equals("POST master/session")) {
            JSONObject master = find("masters", "username", body.getString("username"));
            if (master == null || !master.getString("password").equals(body.getString("password"))) {
                return fail("用户名或密码错误");
            }
            return ok().fluentPut("obj", user(master));
        } else if (call.equals("PUT master")) {
            JSONObject master = find("masters", "username", body.getString("username"));
            if (master == null) {
                return fail("该手机号未注册");
            }
            if (!useCode(body.getString("username"), "22", body.getString("code"))) {
                return fail("验证码错误");
            }
            master.put("password", body.getString("password"));
            return ok();
        } else if (call.equals("GET master/index")) {
            return index(base);
        } else if (call.equals("GET order")) {
            return page(waitingOrders(), query);
        } else if (p.length == 2 && p[0].equals("order")) {
            return order(method, p[1], body);
        } else if (call.equals("POST feedback")) {
            if (body.getString("content") == null || body.getString("content").trim().isEmpty()) {
                return fail("反馈内容不能为空");
            }
            state.getJSONArray("feedback").add(body);
            return ok();
        } else if (call.equals("GET version/2")) {
            JSONObject version = state.getJSONObject("version");
            return ok().fluentPut("obj", new JSONObject().fluentPut("version", version.getString("version"))
                    .fluentPut("url", base + "/files/" + version.getString("file")));
        } else if (p.length == 2 && p[0].equals("url") && state.getJSONObject("pages").containsKey(p[1])) {
            return ok().fluentPut("obj", new JSONObject().fluentPut("url", base + "/files/" + state.getJSONObject("pages").getString(p[1])));
        } else if (p.length == 4 && p[0].equals("attachment") && p[2].equals("type")) {
            JSONObject master = find("masters", "id", p[1]);
            JSONArray list = new JSONArray();
            if (master != null && master.getJSONObject("attachments").containsKey(p[3])) {
                list.add(new JSONObject().fluentPut("path", base + "/files/" + master.getJSONObject("attachments").getString(p[3])));
            }
            return ok().fluentPut("list", list);
        } else if (p.length >= 2 && p[0].equals("master")) {
            JSONObject master = find("masters", "id", p[1]);
            if (master == null) {
                return fail("用户不存在");
            }
            return master(method, Arrays.copyOfRange(p, 2, p.length), master, query, body, base);
        }
        return null;
    }

    private static JSONObject master(String method, String[] p, JSONObject master, Map<String, String> query, JSONObject body, String base) {
        String call = method + " " + String.join("/", p);
        if (call.equals("GET ")) {
            JSONObject obj = user(master);
            obj.put("img", master.getString("img").isEmpty() ? "" : base + "/files/" + master.getString("img"));
            for (String key : new String[]{"realName", "level", "identityCard"}) {
                obj.put(key, master.get(key));
            }
            JSONObject account = account(master);
            obj.put("Account", new JSONObject().fluentPut("all", account.get("all"))
                    .fluentPut("enable", account.get("enable")).fluentPut("disable", account.get("disable")));
            return ok().fluentPut("obj", obj);
        } else if (call.equals("PUT ")) {
            if (body.containsKey("oldPassword")) {
                if (!master.getString("password").equals(body.getString("oldPassword"))) {
                    return fail("原密码错误");
                }
                master.put("password", body.getString("password"));
                return ok();
            }
            String phone = body.getString("username");
            if (find("masters", "username", phone) != null) {
                return fail("该手机号已注册");
            }
            if (!useCode(phone, "23", body.getString("code"))) {
                return fail("验证码错误");
            }
            master.put("username", phone);
            return ok();
        } else if (call.equals("GET order")) {
            return page(waitingOrders(), query);
        } else if (p.length == 3 && p[0].equals("status") && p[2].equals("order")) {
            List<String> statuses = Arrays.asList(p[1].split(","));
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : list("orders")) {
                if (master.getString("id").equals(order.getString("masterId")) && statuses.contains(order.getString("status"))) {
                    orders.add(order);
                }
            }
            return page(orders, query);
        } else if (call.equals("GET account")) {
            JSONObject obj = account(master);
            List<JSONObject> logs = logs(master);
            obj.put("AccountLogs", logs.subList(0, Math.min(5, logs.size())));
            return ok().fluentPut("obj", obj);
        } else if (call.equals("POST account")) {
            double money = body.getDoubleValue("money");
            JSONObject account = master.getJSONObject("account");
            if (money <= 0 || money > account.getDoubleValue("enable")) {
                return fail("提现金额超出可提现金额");
            }
            account.put("enable", account.getDoubleValue("enable") - money);
            master.getJSONArray("logs").add(new JSONObject().fluentPut("createdAt", System.currentTimeMillis())
                    .fluentPut("type", "2").fluentPut("inOut", "2").fluentPut("money", money));
            return ok().fluentPut("obj", account(master));
        } else if (call.equals("GET accountLog")) {
            return page(logs(master), query);
        } else if (call.equals("GET skill")) {
            JSONArray list = new JSONArray();
            for (Object id : master.getJSONArray("skills")) {
                list.add(new JSONObject().fluentPut("Skill", find("skills", "id", String.valueOf(id))));
            }
            return ok().fluentPut("list", list);
        } else if (call.equals("POST certification")) {
            if (body.getString("realName") == null || body.getString("realName").isEmpty()
                    || body.getString("identityCard") == null || body.getString("identityCard").length() != 18) {
                return fail("认证信息不完整");
            }
            JSONObject attachments = new JSONObject();
            for (String type : new String[]{"11", "12"}) {
                String name = "upload_" + master.getString("id") + "_" + type + ".png";
                uploads.put(name, Base64.getDecoder().decode(body.getString("img" + type)));
                attachments.put(type, name);
            }
            master.fluentPut("realName", body.getString("realName")).fluentPut("identityCard", body.getString("identityCard"))
                    .fluentPut("attachments", attachments).put("isCertification", "1");
            return ok();
        }
        return null;
    }

    private static JSONObject sms(String phone, String type) {
        boolean registered = find("masters", "username", phone) != null;
        if (phone == null || phone.isEmpty()) {
            return fail("请输入手机号");
        } else if (("21".equals(type) || "23".equals(type)) && registered) {
            return fail("该手机号已注册");
        } else if ("22".equals(type) && !registered) {
            return fail("该手机号未注册");
        } else if (!Arrays.asList("21", "22", "23").contains(type)) {
            return fail("验证码类型有误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + type, code);
        System.out.println("SMS to " + phone + " (type " + type + "): code " + code);
        return ok();
    }

    private static boolean useCode(String phone, String type, String code) {
        boolean valid = code != null && code.equals(smsCodes.get(phone + "/" + type));
        if (valid) {
            smsCodes.remove(phone + "/" + type);
        }
        return valid;
    }

    private static JSONObject register(JSONObject body) {
        String phone = body.getString("username");
        if (find("masters", "username", phone) != null) {
            return fail("该手机号已注册");
        }
        if (!useCode(phone, "21", body.getString("code"))) {
            return fail("验证码错误");
        }
        int id = 0;
        for (JSONObject master : list("masters")) {
            id = Math.max(id, master.getIntValue("id"));
        }
        JSONObject master = JSON.parseObject("{realName:'',identityCard:'',isCertification:'0',level:1,img:'',"
                + "skills:[],attachments:{},account:{enable:0,disable:0},logs:[]}");
        master.fluentPut("id", id + 1).fluentPut("username", phone).fluentPut("password", body.getString("password"))
                .fluentPut("token", body.getString("token"));
        master.getJSONObject("account").put("id", 100 + id + 1);
        state.getJSONArray("masters").add(master);
        return ok().fluentPut("obj", user(master));
    }

    private static JSONObject order(String method, String id, JSONObject body) {
        JSONObject order = find("orders", "id", id);
        if (order == null) {
            return fail("订单不存在");
        }
        if ("PUT".equals(method)) {
            if (find("masters", "id", body.getString("masterId")) == null) {
                return fail("用户不存在");
            }
            if (!"2".equals(order.getString("status"))) {
                return fail("订单已被抢");
            }
            order.fluentPut("status", "3").put("masterId", body.getIntValue("masterId"));
        }
        return ok().fluentPut("obj", orderJson(order));
    }

    private static JSONObject index(String base) {
        double total = 0;
        int count = 0;
        Map<String, JSONObject> months = new LinkedHashMap<>();
        Map<String, JSONObject> provinces = new LinkedHashMap<>();
        long monthStart = monthStart();
        for (JSONObject order : list("orders")) {
            if (!order.containsKey("finishedAt")) {
                continue;
            }
            double price = service(order).getDoubleValue("price");
            count++;
            total += price;
            add(provinces, order.getString("province"), price).put("name", order.getString("province"));
            if (order.getLongValue("finishedAt") >= monthStart) {
                JSONObject master = find("masters", "id", order.getString("masterId"));
                add(months, master.getString("id"), price).fluentPut("username", master.getString("username"))
                        .fluentPut("realName", master.getString("realName"))
                        .fluentPut("img", master.getString("img").isEmpty() ? "" : base + "/files/" + master.getString("img"));
            }
        }
        JSONObject ranking = new JSONObject().fluentPut("personalMonth", sorted(months)).fluentPut("provinceAll", sorted(provinces));
        return ok().fluentPut("statisticsAll", new JSONObject().fluentPut("count", count).fluentPut("total", total))
                .fluentPut("ranking", ranking);
    }

    /** The first moment of this month: the monthly ranking and income start there. */
    private static long monthStart() {
        Calendar start = Calendar.getInstance();
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
        return start.getTimeInMillis();
    }

    private static JSONObject add(Map<String, JSONObject> sums, String key, double price) {
        JSONObject sum = sums.get(key);
        if (sum == null) {
            sums.put(key, sum = new JSONObject().fluentPut("count", 0).fluentPut("total", 0.0));
        }
        return sum.fluentPut("count", sum.getIntValue("count") + 1).fluentPut("total", sum.getDoubleValue("total") + price);
    }

    private static JSONArray sorted(Map<String, JSONObject> sums) {
        JSONArray list = new JSONArray(new ArrayList<Object>(sums.values()));
        list.sort((a, b) -> Double.compare(((JSONObject) b).getDoubleValue("total"), ((JSONObject) a).getDoubleValue("total")));
        return list;
    }

    private static List<JSONObject> waitingOrders() {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : list("orders")) {
            if ("2".equals(order.getString("status"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    private static JSONObject orderJson(JSONObject order) {
        JSONObject service = (JSONObject) service(order).clone();
        service.put("ServiceType", find("serviceTypes", "id", service.getString("typeId")));
        return new JSONObject().fluentPut("id", order.get("id")).fluentPut("remark", order.get("remark"))
                .fluentPut("status", order.get("status")).fluentPut("Service", service);
    }

    private static JSONObject service(JSONObject order) {
        return find("services", "id", order.getString("serviceId"));
    }

    /** enable, disable; all and month are sums of the income in the log. */
    private static JSONObject account(JSONObject master) {
        JSONObject account = (JSONObject) master.getJSONObject("account").clone();
        long monthStart = monthStart();
        double all = 0, month = 0;
        for (Object o : master.getJSONArray("logs")) {
            JSONObject log = (JSONObject) o;
            if ("1".equals(log.getString("inOut"))) {
                all += log.getDoubleValue("money");
                if (log.getLongValue("createdAt") >= monthStart) {
                    month += log.getDoubleValue("money");
                }
            }
        }
        return account.fluentPut("all", all).fluentPut("month", month);
    }

    /** The account log, newest first, as the app reads it. */
    private static List<JSONObject> logs(JSONObject master) {
        List<JSONObject> logs = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Object o : master.getJSONArray("logs")) {
            JSONObject log = (JSONObject) o;
            logs.add(new JSONObject().fluentPut("createdAt", format.format(new Date(log.getLongValue("createdAt"))))
                    .fluentPut("time", log.getLongValue("createdAt")).fluentPut("type", log.getString("type"))
                    .fluentPut("inOut", log.getString("inOut")).fluentPut("money", log.getString("money")));
        }
        logs.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        return logs;
    }

    private static JSONObject page(List<JSONObject> rows, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        int from = Math.min(rows.size(), (page - 1) * size);
        JSONArray list = new JSONArray();
        for (JSONObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            list.add(row.containsKey("serviceId") ? orderJson(row) : row);
        }
        return ok().fluentPut("list", list).fluentPut("count", rows.size());
    }

    private static JSONObject user(JSONObject master) {
        return new JSONObject().fluentPut("id", master.get("id")).fluentPut("username", master.get("username"))
                .fluentPut("isCertification", master.get("isCertification"));
    }

    private static List<JSONObject> list(String name) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : state.getJSONArray(name)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static JSONObject find(String name, String key, String value) {
        for (JSONObject o : list(name)) {
            if (value != null && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("status", 1);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("status", 0).fluentPut("msg", msg);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
