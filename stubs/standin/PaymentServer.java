/*
 * Stand-in for the payment server: a small working replacement of the real server, used in
 * development and tests. It listens on 127.0.0.1 (com.sun.net.httpserver), takes requests as a
 * form field requestXml=<JFPay XML> (POST body), dispatches on the <application>
 * element through a registry of application name -> handler method, and answers JFPay XML
 * (respCode/respDesc, result fields, <jsonData> for lists). All answers are computed from the
 * request and the in-memory ServerState, which is loaded from a JSON data file at start.
 *
 * Applications implemented: GetJFPalDetail3 (transaction records), and those of
 * the payment confirmation screen: BankCardBalance, JFPalCardPay and JFPalCardPay3 (bank card),
 * JFPalAcctPay (account), JFPalCarPayment (VIP card), PrepaidPay (e-voucher), GetMobileMac
 * (verification code), QueryHoldCardPerson, SearchContactsPerson, ICDataUpload; and those of the
 * account page: JFPalAcctEnquiry (balances), GetBankCardList2 (bound cards); and those of the
 * VIP card and pay-method screens: MemberCardBalance, RequestOrder (a paid order of merchant
 * 0010000001 recharges the payer's VIP card; one of 0012000001 paid from it is its refund); and
 * EnquiryOrder2 (a partner's order, for the SDK entry). It stands in for the OAuth server as well:
 * the GET paths under /oauth-server/ (partner info, login, authorization) take their parameters
 * from the query (and its requestXml) and answer JSON {"resp_code","resp_msg","data":{...}}.
 * And those of the web pages (ConnectionPlugin): the lottery (GetLotteryCurrentPeriod,
 * GetLotteryAwardNumber, SaveLotteryBetOrder, GetUserLotteryInfo, GetUserLotteryBetRecord,
 * GetUserLotterySuperAdd, GetAwardRecord) and the train query (GetTrainNumberInfo).
 * To add one: write a method Reply name(Map<String, String> params) and register it in the
 * constructor; a handler may throw ServerState.Refusal to answer with its code and message.
 *
 * Cards: cardInfo carries the track-2 text "PAN=YYMM..." somewhere inside, as ASCII in a packed
 * hex record or as hex text behind a prefix; it is hex-decoded (at either alignment, up to three
 * times) until a PAN=YYMM run shows. cardPassword is the PIN as typed on the phone, or a clear
 * ISO 9564 format-0 PIN block (16 hex digits, XOR the PAN, and on the Whty readers 16 more of the
 * random key); "" or FFFFFFFFFFFFFFFF is no PIN.
 * A cardInfo marked "FD" (the FSK audio reader) with cardPassword 000000 is a swipe without PIN,
 * which pays as well.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class PaymentServer {

    public static final String PATH = "/impay/";
    public static final int PAGE_SIZE = 10;

    public static final String CODE_OK = "0000";
    public static final String CODE_NO_USER = "0001";
    public static final String CODE_BAD_CARD = "0003";
    public static final String CODE_BAD_PASSWORD = "0004";
    public static final String CODE_BAD_MAC = "0005";
    public static final String CODE_SHORT_BALANCE = "0006";
    public static final String CODE_ORDER = "0007";
    public static final String CODE_INTERNAL = "9997";
    public static final String CODE_MALFORMED = "9998";
    public static final String CODE_UNSUPPORTED = "9999";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern TRACK2 = Pattern.compile("(\\d{12,19})=\\d{4}");

    /** One application handler: request parameters (child elements of JFPay) -> reply. */
    @FunctionalInterface
    interface Handler {
        Reply handle(Map<String, String> params) throws ServerState.Refusal;
    }

    /** The answer of one handler; PaymentServer adds the application name and writes the XML. */
    static final class Reply {
        final String respCode;
        final String respDesc;
        final Map<String, String> fields = new LinkedHashMap<>();
        String jsonData;

        private Reply(String respCode, String respDesc) {
            this.respCode = respCode;
            this.respDesc = respDesc;
        }

        static Reply ok(String desc) {
            return new Reply(CODE_OK, desc);
        }

        static Reply fail(String code, String desc) {
            return new Reply(code, desc);
        }

        Reply field(String name, String value) {
            fields.put(name, value);
            return this;
        }

        Reply json(String json) {
            jsonData = json;
            return this;
        }
    }

    /** A request that cannot be understood (answered with 9998). */
    private static final class MalformedRequest extends Exception {
        private static final long serialVersionUID = 1L;

        MalformedRequest(String message) {
            super(message);
        }
    }

    private final ServerState state;
    private final Map<String, Handler> applications = new LinkedHashMap<>();
    /** Paths answered with JSON instead of the XML of the applications (the OAuth server's). */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    private PaymentServer(ServerState state) {
        this.state = state;
        register("GetJFPalDetail3", this::getJFPalDetail3);
        register("BankCardBalance", this::bankCardBalance);
        register("JFPalCardPay", this::cardPay);
        register("JFPalCardPay3", this::cardPay);
        register("JFPalAcctPay", this::acctPay);
        register("JFPalCarPayment", this::vipPay);
        register("PrepaidPay", this::prepaidPay);
        register("GetMobileMac", this::getMobileMac);
        register("QueryHoldCardPerson", this::queryHoldCardPerson);
        register("SearchContactsPerson", this::searchContactsPerson);
        register("ICDataUpload", this::icDataUpload);
        register("JFPalAcctEnquiry", this::acctEnquiry);
        register("GetBankCardList2", this::getBankCardList2);
        register("MemberCardBalance", this::memberCardBalance);
        register("RequestOrder", this::requestOrder);
        // the start (home page and login)
        register("UserLogin", this::userLogin);
        register("FaceCollectionValidation", this::faceCollectionValidation);
        // the SDK entry: the partner's order
        register("EnquiryOrder2", this::enquiryOrder2);
        // the OAuth server: GET paths other than /impay/, JSON answers
        route("/oauth-server/clientDetails/getClientInfo", this::clientInfo);
        route("/oauth-server/restful/user/login", this::oauthLogin);
        route("/oauth-server/oauth/authorize", this::authorize);
        // the web pages' applications (ConnectionPlugin.safeAjax)
        register("GetLotteryCurrentPeriod", this::getLotteryCurrentPeriod);
        register("GetLotteryAwardNumber", this::getLotteryAwardNumber);
        register("SaveLotteryBetOrder", this::saveLotteryBetOrder);
        register("GetUserLotteryInfo", this::getUserLotteryInfo);
        register("GetUserLotteryBetRecord", this::getUserLotteryBetRecord);
        register("GetUserLotterySuperAdd", this::getUserLotterySuperAdd);
        register("GetAwardRecord", this::getAwardRecord);
        register("GetTrainNumberInfo", this::getTrainNumberInfo);
    }

    private void register(String application, Handler handler) {
        applications.put(application, handler);
    }

    // ---------------------------------------------------------------- lifecycle

    /**
     * Loads the data file (null = start with no users) and starts listening on 127.0.0.1:port
     * (0 = any free port). Throws UncheckedIOException if the file cannot be read or the port
     * cannot be bound.
     */
    public static PaymentServer start(int port, String dataFile) {
        try {
            ServerState state = dataFile == null ? new ServerState()
                    : ServerState.load(Paths.get(dataFile));
            PaymentServer server = new PaymentServer(state);
            server.listen(port);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-payment-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** The bound port (still answers after stop()). */
    public int getPort() {
        return port;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    // ---------------------------------------------------------------- read-only accessors

    /** Balance in cents, or null for an unknown user. */
    public Long getBalance(String mobileNo) {
        return state.balance(mobileNo);
    }

    /** Copies of all the user's transactions, newest first; null for an unknown user. */
    public List<ServerState.Transaction> getTransactions(String mobileNo) {
        return state.transactions(mobileNo, "all");
    }

    /** The verification code last sent to the user and not yet used by a payment, or null. */
    public String getLastMobileMac(String mobileNo) {
        return state.mobileMac(mobileNo);
    }

    /** Balances in cents, or null where there is no such card. */
    public Long getCardBalance(String cardNo) {
        return state.purseBalance(state.bankCard(cardNo));
    }

    public Long getVipBalance(String mobileNo) {
        return state.purseBalance(state.vipCard(mobileNo));
    }

    public Long getPrepaidBalance(String mobileNo, String cardIdx) {
        return state.purseBalance(state.prepaidCard(mobileNo, cardIdx));
    }

    // ---------------------------------------------------------------- HTTP and XML

    private void serve(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Handler route = routes.get(ex.getRequestURI().getPath());
            String answer = route != null ? routeAnswer(route, ex.getRequestURI().getRawQuery())
                    : answer(body);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", route != null ? "application/json; charset=UTF-8"
                    : "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    /** Computes the XML answer for a raw form body. */
    private String answer(String body) {
        String application = "";
        Reply reply;
        try {
            String xml = formField(body, "requestXml");
            if (xml == null || xml.isBlank()) {
                throw new MalformedRequest("缺少requestXml");
            }
            Map<String, String> params = parseRequest(xml);
            application = params.getOrDefault("application", "").trim();
            if (application.isEmpty()) {
                throw new MalformedRequest("缺少application");
            }
            Handler handler = applications.get(application);
            if (handler == null) {
                reply = Reply.fail(CODE_UNSUPPORTED, "不支持的交易: " + application);
            } else {
                try {
                    reply = handler.handle(params);
                } catch (ServerState.Refusal e) {
                    reply = Reply.fail(e.code, e.getMessage());
                } catch (RuntimeException e) {
                    reply = Reply.fail(CODE_INTERNAL, "服务器内部错误: " + e);
                }
            }
        } catch (MalformedRequest e) {
            reply = Reply.fail(CODE_MALFORMED, "请求格式错误: " + e.getMessage());
        }
        return toXml(application, reply);
    }

    /** Value of one field of an application/x-www-form-urlencoded string, or null. */
    private static String formField(String form, String name) throws MalformedRequest {
        if (form == null || form.isEmpty()) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                    return URLDecoder.decode(value, StandardCharsets.UTF_8);
                }
            } catch (IllegalArgumentException e) {
                throw new MalformedRequest("URL编码错误");
            }
        }
        return null;
    }

    /** Child elements of the JFPay root as name -> text. */
    private static Map<String, String> parseRequest(String xml) throws MalformedRequest {
        Document doc;
        try {
            DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
            doc = b.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new MalformedRequest("XML无法解析");
        }
        Element root = doc.getDocumentElement();
        if (!"JFPay".equals(root.getTagName())) {
            throw new MalformedRequest("根元素不是JFPay");
        }
        Map<String, String> params = new LinkedHashMap<>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                params.put(n.getNodeName(), n.getTextContent());
            }
        }
        return params;
    }

    private static String toXml(String application, Reply reply) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><JFPay>");
        element(sb, "application", application);
        element(sb, "respCode", reply.respCode);
        element(sb, "respDesc", reply.respDesc);
        for (Map.Entry<String, String> e : reply.fields.entrySet()) {
            element(sb, e.getKey(), e.getValue());
        }
        if (reply.jsonData != null) {
            element(sb, "jsonData", reply.jsonData);
        }
        return sb.append("</JFPay>").toString();
    }

    /** Appends <name>text</name>, escaping the text (&, <, >; quotes need none in content). */
    private static void element(StringBuilder sb, String name, String text) {
        sb.append('<').append(name).append('>');
        String s = text == null ? "" : text;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        sb.append("</").append(name).append('>');
    }

    // ---------------------------------------------------------------- applications

    private static Reply noUser() {
        return Reply.fail(CODE_NO_USER, "用户不存在");
    }

    /** Shows cents as yuan with two decimals and a leading ￥ (U+FFE5). */
    static String yuan(long cents) {
        return "\uFFE5" + BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** GetJFPalDetail3: one page (10 records, newest first) of the user's transactions. */
    private Reply getJFPalDetail3(Map<String, String> p) {
        String offsetText = p.getOrDefault("offset", "").trim();
        int offset;
        try {
            offset = offsetText.isEmpty() ? 0 : Integer.parseInt(offsetText);
        } catch (NumberFormatException e) {
            offset = -1;
        }
        if (offset < 0) {
            return Reply.fail(CODE_MALFORMED, "请求参数错误: offset");
        }
        String serverCode = p.getOrDefault("serverCode", "").trim();
        List<ServerState.Transaction> all = state.transactions(p.get("mobileNo"),
                serverCode.isEmpty() ? "all" : serverCode);
        if (all == null) {
            return noUser();
        }
        int from = Math.min(offset, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        List<ServerState.Transaction> page = new ArrayList<>(all.subList(from, to));

        JsonArray info = new JsonArray();
        for (ServerState.Transaction t : page) {
            JsonObject r = new JsonObject();
            r.addProperty("transName", "交易类型|" + t.transName);
            r.addProperty("localDate", "交易日期|" + t.localDate);
            r.addProperty("localTime", "交易时间|" + t.localTime);
            r.addProperty("payType", "支付方式|" + t.payType);
            r.addProperty("payTag", "交易状态|" + t.payTag);
            r.addProperty("amount", "交易金额|" + yuan(t.amount));
            r.addProperty("localLogNo", "流水号|" + t.localLogNo);
            info.add(r);
        }
        JsonObject json = new JsonObject();
        json.addProperty("isLast", to >= all.size() ? "1" : "0");
        json.addProperty("transactionCount", String.valueOf(page.size()));
        json.add("transactionInfo", info);
        return Reply.ok("查询成功").json(GSON.toJson(json));
    }

    // ---- the payment confirmation screen's applications ----

    private ServerState.User user(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = state.user(p.get("mobileNo"));
        if (u == null) {
            throw new ServerState.Refusal(CODE_NO_USER, "用户不存在");
        }
        return u;
    }

    /** The known bank card whose track 2 is in cardInfo. */
    private ServerState.BankCard card(Map<String, String> p) throws ServerState.Refusal {
        String pan = pan(p.getOrDefault("cardInfo", ""), 3);
        if (pan == null) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "无法读取卡信息，请重新刷卡");
        }
        ServerState.BankCard card = state.bankCard(pan);
        if (card == null) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "无效卡号");
        }
        return card;
    }

    /** The PAN of the first PAN=YYMM run in the text or, depth times deep, in its hex decoding. */
    static String pan(String text, int depth) {
        Matcher m = TRACK2.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        for (int start = 0; depth > 0 && start < 2; start++) {
            StringBuilder bytes = new StringBuilder();
            for (int i = start; i + 1 < text.length(); i += 2) {
                int hi = Character.digit(text.charAt(i), 16);
                int lo = Character.digit(text.charAt(i + 1), 16);
                bytes.append(hi < 0 || lo < 0 ? '\0' : (char) (hi << 4 | lo));
            }
            String pan = pan(bytes.toString(), depth - 1);
            if (pan != null) {
                return pan;
            }
        }
        return null;
    }

    /** The PIN in cardPassword: "" for none, null for a PIN block that is not format 0. */
    static String pin(String cardPassword, String pan) {
        String s = cardPassword == null ? "" : cardPassword.trim();
        if (s.matches("[0-9A-Fa-f]{32}")) {
            s = s.substring(0, 16); // a reader's PIN block followed by its random key
        }
        if (s.isEmpty() || s.equalsIgnoreCase("FFFFFFFFFFFFFFFF")) {
            return "";
        }
        if (!s.matches("[0-9A-Fa-f]{16}")) {
            return s; // typed on the phone
        }
        String panField = "000000000000" + pan.substring(0, pan.length() - 1);
        String block = String.format("%016X", Long.parseUnsignedLong(s, 16)
                ^ Long.parseLong(panField.substring(panField.length() - 12), 16));
        int n = Character.digit(block.charAt(1), 16);
        if (block.charAt(0) != '0' || n < 4 || n > 12 || !block.substring(2).matches("\\d{" + n + "}F*")) {
            return null;
        }
        return block.substring(2, 2 + n);
    }

    /** Checks the card's PIN; no PIN passes only where emptyAllowed or on an FD swipe without PIN. */
    private static void checkPin(ServerState.BankCard card, Map<String, String> p, boolean emptyAllowed)
            throws ServerState.Refusal {
        if (p.getOrDefault("cardInfo", "").startsWith("FD") && "000000".equals(p.get("cardPassword"))) {
            return;
        }
        String pin = pin(p.get("cardPassword"), card.cardNo);
        if ("".equals(pin)) {
            if (emptyAllowed) {
                return;
            }
            throw new ServerState.Refusal(CODE_BAD_PASSWORD, "请输入银行卡密码");
        }
        if (!card.pin.equals(pin)) {
            throw new ServerState.Refusal(CODE_BAD_PASSWORD, "银行卡密码错误");
        }
    }

    /** Checks the payment password, then the verification code against the one last issued. */
    private void checkPasswordAndMac(ServerState.User u, Map<String, String> p) throws ServerState.Refusal {
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) {
            throw new ServerState.Refusal(CODE_BAD_PASSWORD, "请输入支付密码");
        }
        if (!password.equals(u.password)) {
            throw new ServerState.Refusal(CODE_BAD_PASSWORD, "支付密码错误");
        }
        String issued = state.mobileMac(u.mobileNo);
        String mac = p.getOrDefault("mobileMac", "").trim();
        if (issued == null) {
            throw new ServerState.Refusal(CODE_BAD_MAC, "请先获取验证码");
        }
        if (mac.isEmpty()) {
            throw new ServerState.Refusal(CODE_BAD_MAC, "请输入验证码");
        }
        if (!mac.equals(issued)) {
            throw new ServerState.Refusal(CODE_BAD_MAC, "验证码错误");
        }
    }

    /** orderAmt in cents ("1234"), or in yuan when it has a point or ￥ ("￥12.34"). */
    private static long amount(Map<String, String> p) throws ServerState.Refusal {
        String raw = p.getOrDefault("orderAmt", "");
        String s = raw.replace("\uFFE5", "").replace("\u00A5", "").trim();
        try {
            BigDecimal v = new BigDecimal(s);
            long cents = (s.equals(raw.trim()) && s.indexOf('.') < 0 ? v : v.movePointRight(2)).longValueExact();
            if (cents > 0) {
                return cents;
            }
        } catch (NumberFormatException | ArithmeticException e) {
            // falls through to the refusal
        }
        throw new ServerState.Refusal(CODE_MALFORMED, "订单金额错误");
    }

    /** Pays the order from the purse and answers with the fields the screen reads. */
    private Reply pay(ServerState.User u, ServerState.Purse from, Map<String, String> p, String payType,
            String shownCard) throws ServerState.Refusal {
        long amount = amount(p);
        String orderId = p.getOrDefault("orderId", "").trim();
        if (orderId.isEmpty()) {
            throw new ServerState.Refusal(CODE_MALFORMED, "缺少订单号");
        }
        boolean vip = "VIP卡".equals(payType);
        ServerState.Transaction t = state.pay(u.mobileNo, from, amount, orderId, payType,
                vip ? "VIP卡消费" : "商品购买", vip ? "200100" : "100500");
        t = vipOrderPaid(u, orderId, t);
        String printInfo = "00交易类型 " + t.transName + ",00支付方式 " + payType
                + (shownCard == null ? "" : ",00卡号 " + masked(shownCard)) + ",00金额 " + yuan(amount)
                + ",00交易流水号 " + t.localLogNo + ",00日期 " + t.localDate + ",00时间 " + t.localTime;
        return Reply.ok("支付成功").field("orderId", orderId).field("realAmt", String.valueOf(amount))
                .field("transLogNo", t.localLogNo).field("printInfo", printInfo);
    }

    /** First six and last four digits, the rest masked. */
    private static String masked(String cardNo) {
        return cardNo.length() < 10 ? cardNo
                : cardNo.substring(0, 6) + "*".repeat(cardNo.length() - 10) + cardNo.substring(cardNo.length() - 4);
    }

    /** BankCardBalance: the card's balance; the PIN may be left empty. */
    private Reply bankCardBalance(Map<String, String> p) throws ServerState.Refusal {
        user(p);
        ServerState.BankCard card = card(p);
        checkPin(card, p, true);
        return Reply.ok("查询成功").field("cardNo", masked(card.cardNo))
                .field("balanceValue", String.valueOf(state.purseBalance(card)));
    }

    /**
     * JFPalCardPay, JFPalCardPay3: pays from the bank card; the holder is checked when sent. The
     * answer carries the issuer's answer for an IC card (icData: tag 8A, "00" approved, "05" not).
     */
    private Reply cardPay(Map<String, String> p) {
        try {
            return payByCard(p).field("icData", "8A023030");
        } catch (ServerState.Refusal e) {
            return Reply.fail(e.code, e.getMessage()).field("icData", "8A023035");
        }
    }

    private Reply payByCard(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        ServerState.BankCard card = card(p);
        checkPin(card, p, false);
        if (p.containsKey("userName") && !(p.get("userName").equals(card.holderName)
                && p.getOrDefault("cardId", "").equalsIgnoreCase(card.idNumber))) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "持卡人姓名或证件号不符");
        }
        return pay(u, card, p, "银行卡", card.cardNo);
    }

    /** JFPalAcctPay: pays from the account balance. */
    private Reply acctPay(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        checkPasswordAndMac(u, p);
        return pay(u, u, p, "账户余额", null);
    }

    /** JFPalCarPayment: pays from the user's VIP card (cardNo, when sent, must be it). */
    private Reply vipPay(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        ServerState.VipCard vip = state.vipCard(u.mobileNo);
        if (vip == null) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "未开通VIP卡");
        }
        String cardNo = p.getOrDefault("cardNo", "").trim();
        if (!cardNo.isEmpty() && !cardNo.equals(vip.cardNo)) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "VIP卡号错误");
        }
        checkPasswordAndMac(u, p);
        return pay(u, vip, p, "VIP卡", vip.cardNo).field("cardNo", vip.cardNo);
    }

    /** PrepaidPay: pays from the e-voucher cardIdx; cardTag is its number's last four digits. */
    private Reply prepaidPay(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        ServerState.PrepaidCard card = state.prepaidCard(u.mobileNo, p.get("cardIdx"));
        if (card == null || !card.cardNo.endsWith(p.getOrDefault("cardTag", ""))) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "电子券不存在");
        }
        checkPasswordAndMac(u, p);
        return pay(u, card, p, "电子券", card.cardNo);
    }

    /** GetMobileMac: sends the user a new 6-digit code (kept for the next payment). */
    private Reply getMobileMac(Map<String, String> p) throws ServerState.Refusal {
        user(p);
        state.issueMobileMac(p.get("mobileNo"));
        return Reply.ok("验证码已发送");
    }

    /** QueryHoldCardPerson: the card holder as printInfo "name|idNumber"; no PIN needed. */
    private Reply queryHoldCardPerson(Map<String, String> p) throws ServerState.Refusal {
        user(p);
        ServerState.BankCard card = card(p);
        checkPin(card, p, true);
        JsonObject holder = new JsonObject();
        holder.addProperty("name", card.holderName);
        holder.addProperty("idNumber", card.idNumber);
        return Reply.ok("查询成功").field("printInfo", card.holderName + "|" + card.idNumber)
                .json(GSON.toJson(holder));
    }

    /** SearchContactsPerson: the user's saved cards as [{"itCardId","itName"}]. */
    private Reply searchContactsPerson(Map<String, String> p) throws ServerState.Refusal {
        JsonArray list = new JsonArray();
        for (ServerState.Contact c : state.contacts(user(p).mobileNo)) {
            JsonObject o = new JsonObject();
            o.addProperty("itCardId", c.cardNo);
            o.addProperty("itName", c.name);
            list.add(o);
        }
        return Reply.ok("查询成功").json(GSON.toJson(list));
    }

    /** ICDataUpload: takes the reader's IC exchange (cmdId, sendData, response); nothing reads it back. */
    private Reply icDataUpload(Map<String, String> p) throws ServerState.Refusal {
        user(p);
        return Reply.ok("上传成功");
    }

    // ---- the account page's applications ----

    /** JFPalAcctEnquiry: the account balance (balanceValue) and its available part (balanceB), in cents. */
    private Reply acctEnquiry(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        return Reply.ok("查询成功").field("balanceValue", String.valueOf(state.balance(u.mobileNo)))
                .field("balanceB", String.valueOf(state.availableBalance(u.mobileNo)));
    }

    /**
     * GetBankCardList2: the user's bound cards of bindType, cardNum of them from index cardIdx on, as
     * {"isLast","bankCount","bankInfo":[{"cardIdx","bindType","bankName","cardNo" (masked)}]}.
     */
    private Reply getBankCardList2(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        int from;
        int num;
        try {
            from = Integer.parseInt(p.getOrDefault("cardIdx", "").trim());
            num = Integer.parseInt(p.getOrDefault("cardNum", "").trim());
        } catch (NumberFormatException e) {
            from = -1;
            num = 0;
        }
        if (from < 0 || num <= 0) {
            return Reply.fail(CODE_MALFORMED, "请求参数错误: cardIdx/cardNum");
        }
        List<ServerState.BoundCard> all = state.boundCards(u.mobileNo, p.getOrDefault("bindType", "").trim());
        int to = Math.min(from + num, all.size());
        JsonArray info = new JsonArray();
        for (int i = from; i < to; i++) {
            ServerState.BoundCard c = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("cardIdx", String.format("%02d", i));
            o.addProperty("bindType", c.bindType);
            o.addProperty("bankName", c.bankName);
            o.addProperty("cardNo", masked(c.cardNo));
            info.add(o);
        }
        JsonObject json = new JsonObject();
        json.addProperty("isLast", to >= all.size() ? "1" : "0");
        json.addProperty("bankCount", String.valueOf(info.size()));
        json.add("bankInfo", info);
        return Reply.ok("查询成功").json(GSON.toJson(json));
    }

    // ---- the VIP card and the orders of the pay-method screen ----

    static final String MERCHANT_VIP_RECHARGE = "0010000001";
    static final String MERCHANT_VIP_REFUND = "0012000001";

    private ServerState.VipCard vipCard(ServerState.User u) throws ServerState.Refusal {
        ServerState.VipCard vip = state.vipCard(u.mobileNo);
        if (vip == null) {
            throw new ServerState.Refusal(CODE_BAD_CARD, "未开通会员卡");
        }
        return vip;
    }

    /** MemberCardBalance: the user's VIP card (balance in cents, number, activation date, refund fee rate). */
    private Reply memberCardBalance(Map<String, String> p) throws ServerState.Refusal {
        ServerState.VipCard vip = vipCard(user(p));
        return Reply.ok("查询成功").field("availableBalance", String.valueOf(state.purseBalance(vip)))
                .field("cardNo", vip.cardNo).field("createTime", vip.createTime)
                .field("reimburseScale", vip.reimburseScale);
    }

    /**
     * RequestOrder: a new order of orderAmt for merchantId (kept to settle its payment); the answer
     * carries its orderId and realAmt (cents) and what the chosen payTool pays from: balanceValue of
     * the account (02), of the VIP card with its cardNo (03), of the first e-voucher with its cardIdx
     * and cardNo (04).
     */
    private Reply requestOrder(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        long amount = amount(p);
        String merchantId = p.getOrDefault("merchantId", "").trim();
        String payTool = p.getOrDefault("payTool", "").trim();
        if (merchantId.isEmpty()) {
            throw new ServerState.Refusal(CODE_MALFORMED, "缺少商户号");
        }
        if (merchantId.equals(MERCHANT_VIP_RECHARGE) || merchantId.equals(MERCHANT_VIP_REFUND)) {
            vipCard(u);
        }
        Reply r = Reply.ok("下单成功");
        if ("02".equals(payTool)) {
            r.field("balanceValue", String.valueOf(state.purseBalance(u)));
        } else if ("03".equals(payTool)) {
            ServerState.VipCard vip = vipCard(u);
            r.field("balanceValue", String.valueOf(state.purseBalance(vip))).field("cardNo", vip.cardNo);
        } else if ("04".equals(payTool)) {
            ServerState.PrepaidCard card = state.firstPrepaidCard(u.mobileNo);
            if (card == null) {
                throw new ServerState.Refusal(CODE_BAD_CARD, "没有可用的电子券");
            }
            r.field("balanceValue", String.valueOf(state.purseBalance(card))).field("cardIdx", card.cardIdx)
                    .field("cardNo", card.cardNo);
        }
        String orderId = state.newOrder(merchantId);
        return r.field("orderId", orderId).field("realAmt", String.valueOf(amount));
    }

    /**
     * After a payment: a VIP recharge order adds the amount to the payer's VIP card and is recorded
     * as "会员卡充值"; a refund order paid from the VIP card is recorded as "会员卡退款" (the payment
     * has taken the amount off). Other payments stay as they are.
     */
    private ServerState.Transaction vipOrderPaid(ServerState.User u, String orderId, ServerState.Transaction t) {
        String merchantId = state.orderMerchant(orderId);
        if (MERCHANT_VIP_RECHARGE.equals(merchantId)) {
            return state.settleVipOrder(u.mobileNo, t.localLogNo, "会员卡充值", t.amount);
        }
        if (MERCHANT_VIP_REFUND.equals(merchantId) && "VIP卡".equals(t.payType)) {
            return state.settleVipOrder(u.mobileNo, t.localLogNo, "会员卡退款", 0);
        }
        return t;
    }

    // ---- the start's applications (home page and login): UserLogin, FaceCollectionValidation ----

    /** The private half of the app's password key (Constants.RSA_MODULUS, exponent 65537). */
    private static final java.math.BigInteger LOGIN_KEY_MODULUS = new java.math.BigInteger(
            "EEFFA1A9F3E35BFF9BA574F11A8CD5447746BBC242877797BA78538B0DA2BC82729D138B9F6FF3C0555BDC07BF46255839F62ECDD06AC68B00F00337B8A57497177969F36D3F7F6ACE24154F62F6BD2DE43438972FD6ADF302EC8A954E16E8F78B67840D9740E831161EB7E844306ACD01507EAE6FC12895B66618AA6F6B3B47", 16);
    private static final java.math.BigInteger LOGIN_KEY_EXPONENT = new java.math.BigInteger(
            "47206CCC5778E2783FAA0E13730356B4F98A63767CB63431439D6BBF865F581ABA6164DFB8A368B764AFE1DBAC6103DC2DE3C62A1A4CACA9D1AD9C4788FC34A5EF602519124E30D22195D55082176EF454D7EE08A1CA443A45D15E7A05D947B32F4666FA656E3575F831D359DE781EA592430D868D4746B4C0D6F5B16CBB4C01", 16);

    /** The text the app enciphered (RSA, PKCS#1 v1.5, hex), or null if it cannot be read. */
    static String decipher(String hex) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, java.security.KeyFactory.getInstance("RSA")
                    .generatePrivate(new java.security.spec.RSAPrivateKeySpec(LOGIN_KEY_MODULUS, LOGIN_KEY_EXPONENT)));
            return new String(cipher.doFinal(java.util.HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * UserLogin: password is mobileNo + the login password, enciphered; answers the user's
     * verification flag (attribute authFlag, "0" = not verified), realName, identity, type, email
     * (attributes) and a new token.
     */
    private Reply userLogin(Map<String, String> p) throws ServerState.Refusal {
        ServerState.User u = user(p);
        String plain = decipher(p.getOrDefault("password", ""));
        if (plain == null || !plain.equals(u.mobileNo + state.password(u.mobileNo))) {
            throw new ServerState.Refusal(CODE_BAD_PASSWORD, "登录密码错误");
        }
        String m = u.mobileNo;
        String flag = state.userAttribute(m, "authFlag");
        return Reply.ok("登录成功").field("flag", flag == null ? "0" : flag).field("realName", state.realName(m))
                .field("identity", state.userAttribute(m, "identity")).field("type", state.userAttribute(m, "type"))
                .field("email", state.userAttribute(m, "email"))
                .field("token", java.util.UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * FaceCollectionValidation: the user's face-pay status (attribute faceUserStatus, "0" = face not
     * collected). An enrolled user ("1") settles to the first withdrawal card: bindStatus "1", its
     * masked number and the user's name ("0" and none without one), for the product of attribute
     * faceProductId.
     */
    private Reply faceCollectionValidation(Map<String, String> p) throws ServerState.Refusal {
        String m = user(p).mobileNo;
        String status = state.userAttribute(m, "faceUserStatus");
        Reply reply = Reply.ok("查询成功").field("userStatus", status == null ? "0" : status);
        if ("1".equals(status)) {
            List<ServerState.BoundCard> cards = state.boundCards(m, "01");
            reply.field("bindStatus", cards.isEmpty() ? "0" : "1")
                    .field("settlementAccount", cards.isEmpty() ? "" : masked(cards.get(0).cardNo))
                    .field("settlementName", cards.isEmpty() ? "" : state.realName(m))
                    .field("productId", state.userAttribute(m, "faceProductId"));
        }
        return reply;
    }

    // ---- the SDK entry and the OAuth server ----

    static final String CODE_NO_CLIENT = "0008";

    private void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The JSON answer of a route: its query fields and, if sent, the fields of its requestXml. */
    private String routeAnswer(Handler route, String rawQuery) {
        Reply reply;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String name = pair.indexOf('=') < 0 ? pair : pair.substring(0, pair.indexOf('='));
                params.put(name, formField(pair, name));
            }
            if (params.containsKey("requestXml")) {
                params.putAll(parseRequest(params.get("requestXml")));
            }
            reply = route.handle(params);
        } catch (MalformedRequest e) {
            reply = Reply.fail(CODE_MALFORMED, "请求格式错误: " + e.getMessage());
        } catch (ServerState.Refusal e) {
            reply = Reply.fail(e.code, e.getMessage());
        }
        JsonObject json = new JsonObject();
        json.addProperty("resp_code", reply.respCode);
        json.addProperty("resp_msg", reply.respDesc);
        if (!reply.fields.isEmpty()) {
            json.add("data", GSON.toJsonTree(reply.fields));
        }
        return GSON.toJson(json);
    }

    private ServerState.Partner partner(Map<String, String> p) throws ServerState.Refusal {
        ServerState.Partner partner = state.partner(p.get("client_id"));
        if (partner == null) {
            throw new ServerState.Refusal(CODE_NO_CLIENT, "应用不存在");
        }
        return partner;
    }

    /** getClientInfo: the partner's client_id, client_name and client_logo. */
    private Reply clientInfo(Map<String, String> p) throws ServerState.Refusal {
        ServerState.Partner partner = partner(p);
        return Reply.ok("查询成功").field("client_id", partner.clientId).field("client_name", partner.clientName)
                .field("client_logo", partner.clientLogo);
    }

    /** user/login: the sign-in of UserLogin; data: the new session_id. */
    private Reply oauthLogin(Map<String, String> p) throws ServerState.Refusal {
        return Reply.ok("登录成功").field("session_id", userLogin(p).fields.get("token"));
    }

    /** authorize: the user (mobilNo) lets the partner see the scopes; data: a new request_token. */
    private Reply authorize(Map<String, String> p) throws ServerState.Refusal {
        partner(p);
        if (!state.hasUser(p.get("mobilNo"))) {
            throw new ServerState.Refusal(CODE_NO_USER, "用户未登录");
        }
        return Reply.ok("授权成功").field("request_token", java.util.UUID.randomUUID().toString().replace("-", ""));
    }

    /** EnquiryOrder2: the partner's order orderId of merchantId as {"orderStatus","feeCode","orderId","orderAmt" (yuan)}. */
    private Reply enquiryOrder2(Map<String, String> p) throws ServerState.Refusal {
        ServerState.PartnerOrder order = state.partnerOrder(p.get("orderId"), p.get("merchantId"));
        if (order == null) {
            throw new ServerState.Refusal(CODE_ORDER, "订单不存在");
        }
        JsonObject json = new JsonObject();
        json.addProperty("orderStatus", order.status);
        json.addProperty("feeCode", order.feeCode);
        json.addProperty("orderId", order.orderId);
        json.addProperty("orderAmt", BigDecimal.valueOf(order.amount, 2).toPlainString());
        return Reply.ok("查询成功").json(GSON.toJson(json));
    }
    // ---- the web pages' applications (ConnectionPlugin.safeAjax): lottery and train query ----
    // The lottery requests carry no mobileNo: the pages' bets go to the one lottery account kept here.

    /** The rows of a list from offset (a number, "" = 0), PAGE_SIZE of them. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) throws ServerState.Refusal {
        String text = p.getOrDefault("offset", "").trim();
        try {
            int from = text.isEmpty() ? 0 : Integer.parseInt(text);
            return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
        } catch (RuntimeException e) {
            throw new ServerState.Refusal(CODE_MALFORMED, "请求参数错误: offset");
        }
    }

    private ServerState.Lottery lottery(Map<String, String> p) throws ServerState.Refusal {
        ServerState.Lottery l = state.lottery(p.get("lotteryId"));
        if (l == null) {
            throw new ServerState.Refusal(CODE_MALFORMED, "彩种不存在");
        }
        return l;
    }

    /** GetLotteryCurrentPeriod: each lottery's period on sale [{"lotteryId","lotteryName","periodId","endTime","price"}]. */
    private Reply getLotteryCurrentPeriod(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (ServerState.Lottery l : state.lotteries()) {
            JsonObject o = new JsonObject();
            o.addProperty("lotteryId", l.lotteryId);
            o.addProperty("lotteryName", l.lotteryName);
            o.addProperty("periodId", l.periodId);
            o.addProperty("endTime", l.endTime);
            o.addProperty("price", String.valueOf(l.price));
            list.add(o);
        }
        return Reply.ok("查询成功").json(GSON.toJson(list));
    }

    /** GetLotteryAwardNumber: the lottery's draws, newest first: queryFlag "0" the latest only, else a page from offset. */
    private Reply getLotteryAwardNumber(Map<String, String> p) throws ServerState.Refusal {
        List<ServerState.Draw> draws = lottery(p).draws;
        if ("0".equals(p.get("queryFlag"))) {
            draws = draws.subList(0, Math.min(1, draws.size()));
        } else {
            draws = page(draws, p);
        }
        return Reply.ok("查询成功").json(GSON.toJson(draws));
    }

    /**
     * SaveLotteryBetOrder: a bet for the period on sale; betData holds the bets separated by ";",
     * totalAmt (cents) must be bets x price x bookPeriods. Answers {"orderId","totalAmt"}.
     */
    private Reply saveLotteryBetOrder(Map<String, String> p) throws ServerState.Refusal {
        ServerState.Lottery l = lottery(p);
        ServerState.BetOrder o = new ServerState.BetOrder();
        o.lotteryId = l.lotteryId;
        o.periodId = p.getOrDefault("periodId", "").trim();
        o.betData = p.getOrDefault("betData", "").trim();
        o.realName = p.getOrDefault("realName", "").trim();
        o.certType = p.getOrDefault("certType", "").trim();
        o.certPid = p.getOrDefault("certPid", "").trim();
        if (!o.periodId.equals(l.periodId)) {
            throw new ServerState.Refusal(CODE_ORDER, "第" + o.periodId + "期不在销售中");
        }
        if (o.realName.isEmpty() || o.certPid.isEmpty() || o.betData.isEmpty()) {
            throw new ServerState.Refusal(CODE_MALFORMED, "请填写购彩人和投注号码");
        }
        try {
            o.bookPeriods = Integer.parseInt(p.getOrDefault("bookPeriods", "").trim());
            o.totalAmt = Long.parseLong(p.getOrDefault("totalAmt", "").trim());
        } catch (NumberFormatException e) {
            o.bookPeriods = 0;
        }
        if (o.bookPeriods < 1 || o.totalAmt != o.betData.split(";").length * l.price * o.bookPeriods) {
            throw new ServerState.Refusal(CODE_MALFORMED, "投注金额不符");
        }
        state.saveBetOrder(o);
        JsonObject json = new JsonObject();
        json.addProperty("orderId", o.orderId);
        json.addProperty("totalAmt", String.valueOf(o.totalAmt));
        return Reply.ok("投注成功").json(GSON.toJson(json));
    }

    /** GetUserLotteryInfo: the bettor of the last order (empty before any) and the orders' count and amount. */
    private Reply getUserLotteryInfo(Map<String, String> p) {
        List<ServerState.BetOrder> orders = state.betOrders();
        ServerState.BetOrder last = orders.isEmpty() ? new ServerState.BetOrder() : orders.get(0);
        long total = 0;
        for (ServerState.BetOrder o : orders) {
            total += o.totalAmt;
        }
        JsonObject json = new JsonObject();
        json.addProperty("realName", last.realName == null ? "" : last.realName);
        json.addProperty("certType", last.certType == null ? "" : last.certType);
        json.addProperty("certPid", last.certPid == null ? "" : last.certPid);
        json.addProperty("betCount", String.valueOf(orders.size()));
        json.addProperty("betAmt", String.valueOf(total));
        return Reply.ok("查询成功").json(GSON.toJson(json));
    }

    /** GetUserLotteryBetRecord: the bet orders, newest first, a page from offset. */
    private Reply getUserLotteryBetRecord(Map<String, String> p) throws ServerState.Refusal {
        return betRecords(state.betOrders(), p);
    }

    /** GetUserLotterySuperAdd: the additions (orders for more than one period), newest first. */
    private Reply getUserLotterySuperAdd(Map<String, String> p) throws ServerState.Refusal {
        List<ServerState.BetOrder> adds = new ArrayList<>();
        for (ServerState.BetOrder o : state.betOrders()) {
            if (o.bookPeriods > 1) {
                adds.add(o);
            }
        }
        return betRecords(adds, p);
    }

    private Reply betRecords(List<ServerState.BetOrder> orders, Map<String, String> p) throws ServerState.Refusal {
        JsonArray list = new JsonArray();
        for (ServerState.BetOrder o : page(orders, p)) {
            JsonObject r = new JsonObject();
            r.addProperty("orderId", o.orderId);
            r.addProperty("lotteryName", state.lottery(o.lotteryId).lotteryName);
            r.addProperty("periodId", o.periodId);
            r.addProperty("betData", o.betData);
            r.addProperty("bookPeriods", String.valueOf(o.bookPeriods));
            r.addProperty("totalAmt", String.valueOf(o.totalAmt));
            r.addProperty("orderTime", o.orderTime);
            list.add(r);
        }
        return Reply.ok("查询成功").json(GSON.toJson(list));
    }

    /** GetAwardRecord: the prizes won, a page from offset. */
    private Reply getAwardRecord(Map<String, String> p) throws ServerState.Refusal {
        return Reply.ok("查询成功").json(GSON.toJson(page(state.awards(), p)));
    }

    /**
     * GetTrainNumberInfo: the trains from outCity to arrCity on outDate (yyyy-MM-dd) leaving within
     * timeQuantum ("HH:mm-HH:mm", "" = all day), of trainType (the letters the numbers start with,
     * "" = all), for a known mobileNo; each with outDate added.
     */
    private Reply getTrainNumberInfo(Map<String, String> p) throws ServerState.Refusal {
        user(p);
        String date = p.getOrDefault("outDate", "").trim();
        String[] span = p.getOrDefault("timeQuantum", "").trim().split("-");
        String types = p.getOrDefault("trainType", "").trim();
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ServerState.Refusal(CODE_MALFORMED, "请求参数错误: outDate");
        }
        JsonArray list = new JsonArray();
        for (ServerState.Train t : state.trains()) {
            if (t.outCity.equals(p.get("outCity")) && t.arrCity.equals(p.get("arrCity"))
                    && (types.isEmpty() || types.indexOf(t.trainNo.charAt(0)) >= 0)
                    && (span.length < 2 || t.outTime.compareTo(span[0]) >= 0 && t.outTime.compareTo(span[1]) <= 0)) {
                JsonObject o = GSON.toJsonTree(t).getAsJsonObject();
                o.addProperty("outDate", date);
                list.add(o);
            }
        }
        return Reply.ok("查询成功").json(GSON.toJson(list));
    }
}
