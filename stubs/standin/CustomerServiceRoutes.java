/*
 * Part of the stand-in server: the customer-service H5 pages the SDK's pops show. GET /cs/list lists the
 * sessions with their unread answers; GET /cs/chat?session=N shows a session (and marks its answers read);
 * POST /cs/chat?session=N (form text=...) adds the player's message; POST /cs/answer?session=N (form
 * text=...) is the agent's side, an answer unread until the chat is shown; POST /cs/end?session=N ends
 * the session (the page's finallySession()). The pages talk to the app through
 * window.SDKCustomerServiceJS as a device's WebView would run them.
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CustomerServiceRoutes {
    private static final class Session {
        final List<String[]> messages = new ArrayList<>(); // {from, text}
        int unread;
        boolean ended;
    }

    private static final Map<Integer, Session> sessions = new TreeMap<>();

    private CustomerServiceRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/cs/list", request -> html("消息列表", list()));
        server.route("/cs/chat", request -> {
            int id = Integer.parseInt(request.query.getOrDefault("session", "1"));
            synchronized (sessions) {
                Session session = add(id, "player", request);
                session.unread = 0;
                return html("在线客服", chat(id, session));
            }
        });
        server.route("/cs/answer", request -> {
            int id = Integer.parseInt(request.query.getOrDefault("session", "1"));
            synchronized (sessions) {
                Session session = add(id, "agent", request);
                return CoreRoutes.ok(new JSONObject().put("session", id).put("unread", session.unread));
            }
        });
        server.route("/cs/end", request -> {
            int id = Integer.parseInt(request.query.getOrDefault("session", "1"));
            synchronized (sessions) {
                Session session = sessions.get(id);
                if (session == null) {
                    return CoreRoutes.fail(404, "no session " + id);
                }
                session.ended = true;
                return CoreRoutes.ok(new JSONObject().put("session", id).put("messages", session.messages.size()));
            }
        });
    }

    // a POST's text=... into the session (an agent's answer is unread until the chat is shown)
    private static Session add(int id, String from, StandInServer.Request request) {
        Session session = sessions.computeIfAbsent(id, k -> new Session());
        String text = request.method.equals("POST") ? request.form().get("text") : null;
        if (text != null && !text.isEmpty() && !session.ended) {
            session.messages.add(new String[]{from, text});
            if (from.equals("agent")) {
                session.unread++;
            }
        }
        return session;
    }

    private static String list() throws Exception {
        StringBuilder body = new StringBuilder("<ul>");
        int total = 0;
        JSONObject latest = null;
        synchronized (sessions) {
            for (Map.Entry<Integer, Session> e : sessions.entrySet()) {
                Session s = e.getValue();
                total += s.unread;
                for (String[] m : s.messages) {
                    if (s.unread > 0 && m[0].equals("agent")) {
                        latest = new JSONObject().put("session", e.getKey()).put("text", m[1]);
                    }
                }
                body.append(link(e.getKey(), "会话 " + e.getKey() + (s.ended ? "（已结束）" : "") + " · 未读 " + s.unread));
            }
            body.append(link(sessions.size() + 1, "新会话"));
        }
        body.append("</ul><script>var js = window.SDKCustomerServiceJS;\njs.getUnreadMessageNum(").append(total).append(");\n");
        if (latest != null) {
            body.append("js.notifyForNewMsg(").append(JSONObject.quote(latest.toString())).append(");\n");
        }
        return body.append("</script>").toString();
    }

    private static String link(int id, String text) {
        String url = "/cs/chat?session=" + id;
        return "<li><a href=\"" + url + "\" onclick=\"SDKCustomerServiceJS.enterCustomerServiceChat(this.href)\">"
                + escape(text) + "</a></li>";
    }

    private static String chat(int id, Session session) {
        StringBuilder body = new StringBuilder();
        for (String[] m : session.messages) {
            body.append("<p class=\"").append(m[0]).append("\">").append(escape(m[1])).append("</p>");
        }
        String url = "/cs/chat?session=" + id;
        if (session.ended) {
            body.append("<p>会话已结束</p><script>SDKCustomerServiceJS.autoFinallySession();</script>");
        } else {
            body.append("<form method=\"post\" action=\"").append(url).append("\"><input name=\"text\">")
                    .append("<input type=\"file\" accept=\"image/*\"><button>发送</button></form>");
        }
        return body.append("<script>function finallySession() { fetch('/cs/end?session=").append(id)
                .append("', {method: 'POST'}).then(function () { location.reload(); }); }\n")
                .append("if (SDKCustomerServiceJS.isGameClient() == 1) { SDKCustomerServiceJS.setPortraitScreen(); }</script>")
                .toString();
    }

    private static StandInServer.Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new StandInServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
