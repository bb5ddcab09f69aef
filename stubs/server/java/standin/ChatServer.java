// Stand-in for the chat server http://chat-server.example:3000 (config call and socket.io bot).
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DataListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

/**
 * Stands in for the chat server at http://chat-server.example:3000: the plain HTTP config call
 * (GET /?env=...) and, on the same port, the socket.io (Engine.IO 3) bot. The bot checks the
 * caller's token by the user lookup it is given, against the instance, and answers messages by
 * looking up the incident, request or HR case numbers they name with the caller's token.
 * Three test-control calls sit beside them: GET /standin/chat-users, POST /standin/reset and
 * POST /standin/token-ttl?seconds=N.
 */
final class ChatServer {

    /**
     * Runs a socket.io server on long polling alone. A handler placed ahead of its authorization
     * step answers every HTTP path outside /socket.io with JSON config or test-control replies. A
     * client must send "authentication" first: its token is checked by a GET to a URL under one of
     * the configured envs, and the token, base and first name are then kept on the client for "new
     * message". Both events run on a daemon thread pool. A named INC, RITM, REQ or HRC number
     * takes precedence over the greeting, thanks and topic patterns, and a 401 from that number's
     * lookup drops the token.
     */
    static final String NEW_MESSAGE = "new message";

    private static final Pattern NUMBER = Pattern.compile("\\b(INC|RITM|REQ|HRC)\\d{7}\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern GREETING = Pattern.compile("^\\s*(hi|hello|hey|good (morning|afternoon|evening))\\b.*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern THANKS = Pattern.compile(".*\\b(thanks|thank you|bye)\\b.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern TOPIC = Pattern.compile(".*\\b(incident|ticket|request|case|approval)s?\\b.*",
            Pattern.CASE_INSENSITIVE);

    private final String botName;
    private final String chatbotUrl;
    private final JsonObject envs;
    private final SSLContext clientTls;
    private final Runnable onReset;
    private final boolean log = Boolean.getBoolean("stub.log");
    private final ExecutorService work = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-chat-bot");
        t.setDaemon(true);
        return t;
    });
    private SocketIOServer server;

    /**
     * clientTls: used for the instance lookups, null means the JVM's default trust store;
     * onReset: what POST /standin/reset runs (puts the instance's records back to the seed).
     */
    ChatServer(JsonObject chatSeed, SSLContext clientTls, Runnable onReset) {
        this.botName = chatSeed.get("bot_name").getAsString();
        this.chatbotUrl = chatSeed.get("chatbot_url").getAsString();
        this.envs = chatSeed.getAsJsonObject("envs");
        this.clientTls = clientTls;
        this.onReset = onReset;
    }

    void start(String host, int port) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        // Long-polling alone: the client then never starts an upgrade, which could stall its buffered packets.
        config.setTransports(Transport.POLLING);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "standinConfig", new ConfigHandler());
            }
        });
        server.addEventListener("authentication", Map.class, new DataListener<Map>() {
            @Override
            public void onData(final SocketIOClient client, final Map data, AckRequest ack) {
                work.execute(() -> authenticate(client, data));
            }
        });
        server.addEventListener("add user", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String name, AckRequest ack) {
                client.set("added_name", name);
                Map<String, Object> joined = new LinkedHashMap<>();
                joined.put("username", name);
                joined.put("numUsers", server.getAllClients().size());
                client.sendEvent("login", joined);
            }
        });
        server.addEventListener(NEW_MESSAGE, Map.class, new DataListener<Map>() {
            @Override
            public void onData(final SocketIOClient client, final Map data, AckRequest ack) {
                work.execute(() -> answer(client, data));
            }
        });
        server.start();
    }

    /** The names announced by "add user" of the clients now connected. */
    List<String> users() {
        List<String> names = new ArrayList<>();
        if (server != null) {
            for (SocketIOClient client : server.getAllClients()) {
                String name = client.get("added_name");
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- socket.io

    /** {token, url, user_id, user_email}: GET url with the token; a user found means authenticated. */
    private void authenticate(SocketIOClient client, Map<?, ?> data) {
        String token = text(data.get("token"));
        String url = text(data.get("url"));
        String base = instanceOf(url);
        JsonObject user = null;
        if (!token.isEmpty() && base != null) {
            Lookup r = get(url, token);
            JsonArray result = r.result();
            if (r.status == 200 && result != null && result.size() > 0 && result.get(0).isJsonObject()) {
                user = result.get(0).getAsJsonObject();
            }
        }
        if (user == null) {
            client.del("token");
            Map<String, Object> no = new LinkedHashMap<>();
            no.put("message", "The token could not be verified");
            client.sendEvent("unauthorized", no);
            trace("unauthorized " + url);
            return;
        }
        client.set("token", token);
        client.set("base", base);
        client.set("first_name", Store.str(user, "first_name"));
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("user_name", Store.str(user, "user_name"));
        ok.put("sys_id", Store.str(user, "sys_id"));
        client.sendEvent("authenticated", ok);
        trace("authenticated " + Store.str(user, "user_name"));
    }

    /** The reply to {message, user_email}, sent back to the sender only, under the bot's name. */
    private void answer(SocketIOClient client, Map<?, ?> data) {
        String token = client.get("token");
        if (token == null) {
            Map<String, Object> no = new LinkedHashMap<>();
            no.put("message", "Authenticate first");
            client.sendEvent("unauthorized", no);
            return;
        }
        String message = text(data.get("message")).trim();
        Object[] reply = reply(message, token, client.<String>get("base"), client.<String>get("first_name"));
        if (reply == null) {
            client.del("token");
            Map<String, Object> no = new LinkedHashMap<>();
            no.put("message", "The token is no longer valid");
            client.sendEvent("unauthorized", no);
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("username", botName);
        out.put("message", reply[0]);
        out.put("is_end_of_intent", reply[1]);
        client.sendEvent(NEW_MESSAGE, out);
        trace("reply to '" + message + "': " + reply[0]);
    }

    /** {text, end of intent}, or null when the instance refuses the token. */
    private Object[] reply(String message, String token, String base, String firstName) {
        Matcher m = NUMBER.matcher(message);
        if (m.find()) {
            String number = m.group().toUpperCase(Locale.ROOT);
            String prefix = m.group(1).toUpperCase(Locale.ROOT);
            String table = prefix.equals("INC") ? "incident" : prefix.equals("RITM") ? "sc_req_item"
                    : prefix.equals("REQ") ? "sc_request" : "hr_case";
            String url = base + "/api/now/table/" + table + "?sysparm_query=" + enc("number=" + number)
                    + "&sysparm_display_value=true&sysparm_fields="
                    + enc("number,short_description,state,approval,stage");
            Lookup r = get(url, token);
            if (r.status == 401) {
                return null;
            }
            JsonArray result = r.result();
            if (r.status != 200 || result == null) {
                return new Object[]{"I could not look up " + number + " just now. Please try again in a moment.", false};
            }
            if (result.size() == 0) {
                return new Object[]{"I could not find " + number + ". Could you check the number?", false};
            }
            JsonObject rec = result.get(0).getAsJsonObject();
            String what = Store.str(rec, "short_description");
            String about = number + (what.isEmpty() ? "" : " (" + what + ")");
            switch (table) {
                case "incident":
                    return new Object[]{"Incident " + about + " is " + Store.str(rec, "state") + ".", true};
                case "sc_req_item":
                    return new Object[]{"Requested item " + about + " is at stage " + Store.str(rec, "stage")
                            + ", approval: " + Store.str(rec, "approval") + ".", true};
                case "sc_request":
                    return new Object[]{"Request " + about + " has approval state " + Store.str(rec, "approval") + ".", true};
                default:
                    return new Object[]{"HR case " + about + " is " + Store.str(rec, "state")
                            + ", approval: " + Store.str(rec, "approval") + ".", true};
            }
        }
        if (GREETING.matcher(message).matches()) {
            return new Object[]{"Hello" + (isEmpty(firstName) ? "" : " " + firstName)
                    + "! I can tell you the state of an incident, a request or an HR case. Which number should I look up?", false};
        }
        if (THANKS.matcher(message).matches()) {
            return new Object[]{"You're welcome. Goodbye!", true};
        }
        if (TOPIC.matcher(message).matches()) {
            return new Object[]{"Which number is it? Incident numbers look like INC0010001, requested items like "
                    + "RITM0010001 and HR cases like HRC0010001.", false};
        }
        return new Object[]{"I can look up incidents (INC...), requests (REQ..., RITM...) and HR cases (HRC...). "
                + "Which number should I check?", false};
    }

    // ---------------------------------------------------------------- the config call

    /** Answers every non-socket.io HTTP request: GET /?env=<name> gives the chat config. */
    private final class ConfigHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof FullHttpRequest) {
                FullHttpRequest req = (FullHttpRequest) msg;
                QueryStringDecoder qs = new QueryStringDecoder(req.uri());
                if (!qs.path().startsWith("/socket.io")) {
                    try {
                        respond(ctx, req, qs);
                    } finally {
                        req.release();
                    }
                    return;
                }
            }
            super.channelRead(ctx, msg);
        }

        private void respond(ChannelHandlerContext ctx, FullHttpRequest req, QueryStringDecoder qs) {
            JsonObject body = new JsonObject();
            HttpResponseStatus status;
            List<String> envParam = qs.parameters().get("env");
            String env = envParam == null || envParam.isEmpty() ? "" : envParam.get(0);
            if (qs.path().equals("/standin/chat-users") && req.method().equals(HttpMethod.GET)) {
                // test control (not part of the chat server's API): who is connected
                status = HttpResponseStatus.OK;
                JsonArray names = new JsonArray();
                for (String name : users()) {
                    names.add(name);
                }
                body.add("users", names);
            } else if (qs.path().equals("/standin/reset") && req.method().equals(HttpMethod.POST)) {
                // test control (not part of the chat server's API): the instance back to its seed
                status = HttpResponseStatus.OK;
                if (onReset != null) {
                    onReset.run();
                }
                body.addProperty("reset", onReset != null);
            } else if (qs.path().equals("/standin/token-ttl") && req.method().equals(HttpMethod.POST)) {
                // test control (not part of the chat server's API): the lifetime of the access
                // tokens that the instance stand-in, in this same JVM, issues from now on
                status = HttpResponseStatus.OK;
                String seconds = String.valueOf(Long.parseLong(qs.parameters().get("seconds").get(0)));
                System.setProperty("stub.token.ttl.seconds", seconds);
                body.addProperty("seconds", seconds);
            } else if (!req.method().equals(HttpMethod.GET) || !qs.path().equals("/")) {
                status = HttpResponseStatus.NOT_FOUND;
                body.addProperty("error", "Not found: " + req.method() + " " + qs.path());
            } else if (env.isEmpty()) {
                status = HttpResponseStatus.BAD_REQUEST;
                body.addProperty("error", "The env parameter is required");
            } else if (!envs.has(env)) {
                status = HttpResponseStatus.NOT_FOUND;
                body.addProperty("error", "Unknown env " + env);
            } else {
                status = HttpResponseStatus.OK;
                body.addProperty("sn_base_url", envs.get(env).getAsString());
                body.addProperty("chatbot_url", chatbotUrl);
                body.addProperty("env", env);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.copiedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=UTF-8");
            res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            trace("config " + req.uri() + " -> " + status.code());
            if (HttpUtil.isKeepAlive(req)) {
                res.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    // ---------------------------------------------------------------- instance calls

    private static final class Lookup {
        final int status;
        final String body;

        Lookup(int status, String body) {
            this.status = status;
            this.body = body;
        }

        JsonArray result() {
            try {
                JsonElement e = JsonParser.parseString(body);
                JsonElement r = e.isJsonObject() ? e.getAsJsonObject().get("result") : null;
                return r != null && r.isJsonArray() ? r.getAsJsonArray() : null;
            } catch (RuntimeException ex) {
                return null;
            }
        }
    }

    /** The instance (one of the configured envs) a URL belongs to, or null for any other URL. */
    private String instanceOf(String url) {
        for (Map.Entry<String, JsonElement> e : envs.entrySet()) {
            String base = e.getValue().getAsString();
            if (url.startsWith(base + "/")) {
                try {
                    URI u = new URI(url);
                    return u.getScheme() + "://" + u.getRawAuthority();
                } catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    private Lookup get(String url, String authorization) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            if (c instanceof HttpsURLConnection && clientTls != null) {
                ((HttpsURLConnection) c).setSSLSocketFactory(clientTls.getSocketFactory());
            }
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Authorization", authorization);
            c.setRequestProperty("Accept", "application/json");
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            return new Lookup(status, StandIns.read(in));
        } catch (IOException e) {
            trace("lookup failed: " + url + ": " + e);
            return new Lookup(-1, "");
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void trace(String line) {
        if (log) {
            System.err.println("[chat] " + line);
        }
    }
}
