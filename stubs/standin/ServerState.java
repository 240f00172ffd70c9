/*
 * Stand-in for the payment server: the in-memory state of the stand-in server.
 * Holds the users (keyed by mobileNo) with their balances, VIP card, e-vouchers, saved contacts and
 * transaction lists, the bank cards the server knows (keyed by card number), the verification
 * codes issued, the paid orders and the partners (OAuth clients with their
 * orders), and for the web pages the lotteries with their draws, the bet orders and prizes, and
 * the trains; loads the starting data from a JSON file
 * with Gson, and offers the small synchronized operations the application handlers in
 * PaymentServer use. Nothing is persisted; every answer the server gives is computed from this
 * state.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

public final class ServerState {

    /** Transaction status values, kept without the "交易状态|" label. */
    public static final String STATUS_SUCCESS = "交易成功";
    public static final String STATUS_FAILED = "交易失败";

    /** Anything a payment is taken from: the account, a bank card, the VIP card, an e-voucher. */
    public static class Purse {
        long balance;                       // cents
    }

    /** One account; its balance is the account balance. Field names double as the data-file keys. */
    public static final class User extends Purse {
        String mobileNo;
        String password;                    // also the payment password
        String realName;
        VipCard vipCard;                    // null: none
        List<PrepaidCard> prepaidCards = new ArrayList<>();
        List<Contact> contacts = new ArrayList<>();
        List<Transaction> transactions = new ArrayList<>();
        /** Free per-user key/value slot for later applications (optional in the data file). */
        Map<String, String> attributes = new LinkedHashMap<>();
        // account page: the part of the balance not yet available (cents) and the bound cards
        long frozen;
        List<BoundCard> boundCards = new ArrayList<>();
    }

    /** A bank card bound to an account; bindType "01" is a withdrawal card. */
    public static final class BoundCard {
        String bindType;
        String bankName;
        String cardNo;
    }

    /** A bank card the server knows. Field names double as the data-file keys. */
    public static final class BankCard extends Purse {
        String cardNo;
        String pin;
        String holderName;
        String idNumber;
    }

    public static final class VipCard extends Purse {
        String cardNo;
        String createTime;                  // activation date
        String reimburseScale;              // refund fee rate, e.g. "0.006"
    }

    /** An e-voucher (prepaid card), picked by its index. */
    public static final class PrepaidCard extends Purse {
        String cardIdx;
        String cardNo;
    }

    /** A saved transfer contact. */
    public static final class Contact {
        String cardNo;
        String name;
    }

    /** A payment refused for a reason the user can read. */
    public static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One transaction record. Field names double as the data-file keys. */
    public static final class Transaction {
        String transName;
        String localDate;                   // yyyy-MM-dd
        String localTime;                   // HH:mm:ss
        String payType;
        String payTag;                      // STATUS_*
        long amount;                        // cents
        String localLogNo;
        String serverCode;

        Transaction copy() {
            Transaction t = new Transaction();
            t.transName = transName;
            t.localDate = localDate;
            t.localTime = localTime;
            t.payType = payType;
            t.payTag = payTag;
            t.amount = amount;
            t.localLogNo = localLogNo;
            t.serverCode = serverCode;
            return t;
        }

        public String getTransName() { return transName; }
        public String getLocalLogNo() { return localLogNo; }
    }

    /** Shape of the data file: {"bankCards":[{...}],"users":[{...}],"partners":[{...}]}. */
    private static final class DataFile {
        List<BankCard> bankCards;
        List<User> users;
        List<Partner> partners;
        // the web pages' applications (optional)
        List<Lottery> lotteries;
        List<Award> lotteryAwards;
        List<Train> trains;
    }

    /** Newest first: by date, then time, then localLogNo (all descending). */
    static final Comparator<Transaction> NEWEST_FIRST = Comparator
            .comparing((Transaction t) -> nz(t.localDate))
            .thenComparing(t -> nz(t.localTime))
            .thenComparing(t -> nz(t.localLogNo))
            .reversed();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, BankCard> bankCards = new LinkedHashMap<>();
    /** The last verification code issued to each user, until a payment uses it. */
    private final Map<String, String> mobileMacs = new LinkedHashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    /** Highest numeric localLogNo so far: seen at load time, then given to each payment. */
    private long lastLogNo;

    /** Empty state. */
    public ServerState() {
    }

    /** Loads the state from the JSON data file (UTF-8). */
    public static ServerState load(Path dataFile) throws IOException {
        DataFile data;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, DataFile.class);
        }
        ServerState state = new ServerState();
        if (data == null) {
            return state;
        }
        if (data.bankCards != null) {
            for (BankCard c : data.bankCards) {
                state.bankCards.put(c.cardNo, c);
            }
        }
        if (data.users != null) {
            for (User u : data.users) {
                state.addUser(u);
            }
        }
        if (data.partners != null) {
            for (Partner p : data.partners) {
                state.partners.put(p.clientId, p);
            }
        }
        state.addWebData(data);
        return state;
    }

    private void addUser(User u) {
        if (u.transactions == null) {
            u.transactions = new ArrayList<>();
        }
        if (u.attributes == null) {
            u.attributes = new LinkedHashMap<>();
        }
        if (u.prepaidCards == null) {
            u.prepaidCards = new ArrayList<>();
        }
        if (u.contacts == null) {
            u.contacts = new ArrayList<>();
        }
        if (u.boundCards == null) {
            u.boundCards = new ArrayList<>();
        }
        for (Transaction t : u.transactions) {
            if (t.payTag == null) {
                t.payTag = STATUS_SUCCESS;
            }
            if (t.serverCode == null) {
                t.serverCode = "";
            }
            try {
                lastLogNo = Math.max(lastLogNo, Long.parseLong(t.localLogNo));
            } catch (NumberFormatException ignored) {
                // non-numeric log numbers are allowed; they just don't move the counter
            }
        }
        users.put(u.mobileNo, u);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- operations used by the handlers ----

    public synchronized boolean hasUser(String mobileNo) {
        return mobileNo != null && users.containsKey(mobileNo);
    }

    /**
     * Copies of the user's transactions whose serverCode matches ("all" or null = every one),
     * newest first; null if the user does not exist.
     */
    public synchronized List<Transaction> transactions(String mobileNo, String serverCode) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        if (u == null) {
            return null;
        }
        boolean all = serverCode == null || "all".equals(serverCode);
        List<Transaction> out = new ArrayList<>();
        for (Transaction t : u.transactions) {
            if (all || serverCode.equals(t.serverCode)) {
                out.add(t.copy());
            }
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    public synchronized User user(String mobileNo) {
        return mobileNo == null ? null : users.get(mobileNo);
    }

    public synchronized BankCard bankCard(String cardNo) {
        return cardNo == null ? null : bankCards.get(cardNo);
    }

    public synchronized VipCard vipCard(String mobileNo) {
        User u = user(mobileNo);
        return u == null ? null : u.vipCard;
    }

    public synchronized PrepaidCard prepaidCard(String mobileNo, String cardIdx) {
        User u = user(mobileNo);
        if (u != null) {
            for (PrepaidCard c : u.prepaidCards) {
                if (cardIdx != null && cardIdx.equals(c.cardIdx)) {
                    return c;
                }
            }
        }
        return null;
    }

    public synchronized List<Contact> contacts(String mobileNo) {
        User u = user(mobileNo);
        return u == null ? null : new ArrayList<>(u.contacts);
    }

    /** Issues a new 6-digit verification code to the user; null for an unknown user. */
    public synchronized String issueMobileMac(String mobileNo) {
        if (!hasUser(mobileNo)) {
            return null;
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        mobileMacs.put(mobileNo, code);
        return code;
    }

    /** The verification code waiting for the user's next payment, or null. */
    public synchronized String mobileMac(String mobileNo) {
        return mobileMacs.get(mobileNo);
    }

    /**
     * Pays the order from the purse: lowers its balance, marks the order paid, uses up the user's
     * verification code and adds a successful transaction to the user's records (a copy is
     * returned). Refused when the order is already paid or the purse holds less than the amount.
     */
    public synchronized Transaction pay(String mobileNo, Purse from, long amount, String orderId,
            String payType, String transName, String serverCode) throws Refusal {
        if (paidOrders.contains(orderId)) {
            throw new Refusal(PaymentServer.CODE_ORDER, "订单已支付");
        }
        if (from.balance < amount) {
            throw new Refusal(PaymentServer.CODE_SHORT_BALANCE, "余额不足");
        }
        from.balance -= amount;
        paidOrders.add(orderId);
        mobileMacs.remove(mobileNo);
        LocalDateTime now = LocalDateTime.now();
        Transaction t = new Transaction();
        t.transName = transName;
        t.localDate = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        t.localTime = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        t.payType = payType;
        t.payTag = STATUS_SUCCESS;
        t.amount = amount;
        t.localLogNo = String.format("%06d", ++lastLogNo);
        t.serverCode = serverCode;
        users.get(mobileNo).transactions.add(t);
        return t.copy();
    }

    // ---- the account page ----

    /** The balance less its frozen part (not below 0), or null if the user does not exist. */
    public synchronized Long availableBalance(String mobileNo) {
        User u = user(mobileNo);
        return u == null ? null : Math.max(0, u.balance - u.frozen);
    }

    /** The user's bound cards of this bindType, in binding order; null if the user does not exist. */
    public synchronized List<BoundCard> boundCards(String mobileNo, String bindType) {
        User u = user(mobileNo);
        if (u == null) {
            return null;
        }
        List<BoundCard> out = new ArrayList<>();
        for (BoundCard c : u.boundCards) {
            if (c.bindType != null && c.bindType.equals(bindType)) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- read-only accessors (for tests and later parts) ----

    /** Balance in cents, or null if the user does not exist. */
    public synchronized Long balance(String mobileNo) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        return u == null ? null : u.balance;
    }

    public synchronized String realName(String mobileNo) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        return u == null ? null : u.realName;
    }

    public synchronized String password(String mobileNo) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        return u == null ? null : u.password;
    }

    public synchronized String userAttribute(String mobileNo, String key) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        return u == null ? null : u.attributes.get(key);
    }

    /** Balance in cents of an account or card, or null for none. */
    public synchronized Long purseBalance(Purse purse) {
        return purse == null ? null : purse.balance;
    }

    // ---- orders (RequestOrder) and the VIP card ----

    /** Merchant of each order handed out by RequestOrder. */
    private final Map<String, String> orderMerchants = new LinkedHashMap<>();
    private long lastOrderNo;

    /** A new order: its 16-digit id (the date and a sequence number). */
    public synchronized String newOrder(String merchantId) {
        String orderId = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                + String.format("%08d", ++lastOrderNo);
        orderMerchants.put(orderId, merchantId);
        return orderId;
    }

    /** The merchant of an order handed out by RequestOrder, or null. */
    public synchronized String orderMerchant(String orderId) {
        return orderMerchants.get(orderId);
    }

    public synchronized PrepaidCard firstPrepaidCard(String mobileNo) {
        User u = user(mobileNo);
        return u == null || u.prepaidCards.isEmpty() ? null : u.prepaidCards.get(0);
    }

    /**
     * Records the user's transaction localLogNo as a VIP card one (transName, serverCode 200100)
     * and adds credit (cents) to the user's VIP card; returns a copy of the transaction.
     */
    public synchronized Transaction settleVipOrder(String mobileNo, String localLogNo, String transName,
            long credit) {
        User u = users.get(mobileNo);
        if (u.vipCard != null) {
            u.vipCard.balance += credit;
        }
        for (Transaction t : u.transactions) {
            if (t.localLogNo.equals(localLogNo)) {
                t.transName = transName;
                t.serverCode = "200100";
                return t.copy();
            }
        }
        return null;
    }

    // ---- the partners: OAuth clients and their orders (SDK entry) ----

    /** A partner: an OAuth client with the orders it hands in. Field names double as the data-file keys. */
    public static final class Partner {
        String clientId;
        String clientName;
        String clientLogo;                  // the icon's address
        List<PartnerOrder> orders = new ArrayList<>();
    }

    /** A partner's order. */
    public static final class PartnerOrder {
        String orderId;
        String merchantId;
        long amount;                        // cents
        String feeCode;
        String status;
    }

    private final Map<String, Partner> partners = new LinkedHashMap<>();

    public synchronized Partner partner(String clientId) {
        return clientId == null ? null : partners.get(clientId);
    }

    /** The partners' order orderId of merchantId, or null. */
    public synchronized PartnerOrder partnerOrder(String orderId, String merchantId) {
        for (Partner p : partners.values()) {
            for (PartnerOrder o : p.orders) {
                if (o.orderId.equals(orderId) && o.merchantId.equals(merchantId)) {
                    return o;
                }
            }
        }
        return null;
    }

    // ---- the web pages' applications: lottery and train query (ConnectionPlugin.safeAjax) ----

    /** A lottery on sale: its current period and its past draws (newest first). */
    public static final class Lottery {
        String lotteryId;
        String lotteryName;
        long price;                         // cents a bet
        String periodId;                    // the period on sale
        String endTime;                     // its sales end
        List<Draw> draws = new ArrayList<>();
    }

    public static final class Draw {
        String periodId;
        String awardNumber;
        String awardDate;
    }

    /** A bet order (of the one lottery account the pages use); bookPeriods > 1 is an addition. */
    public static final class BetOrder {
        String orderId;
        String lotteryId;
        String periodId;
        String betData;
        int bookPeriods;
        long totalAmt;                      // cents
        String orderTime;
        String realName;
        String certType;
        String certPid;
    }

    /** A prize won (starting data only). */
    public static final class Award {
        String lotteryId;
        String periodId;
        String betData;
        long awardAmt;                      // cents
    }

    /** A train running every day between two cities. */
    public static final class Train {
        String trainNo;
        String outCity;
        String arrCity;
        String outTime;                     // HH:mm
        String arrTime;
        long price;                         // cents
    }

    private final Map<String, Lottery> lotteries = new LinkedHashMap<>();
    private final List<BetOrder> betOrders = new ArrayList<>();
    private final List<Award> awards = new ArrayList<>();
    private final List<Train> trains = new ArrayList<>();

    private void addWebData(DataFile data) {
        if (data.lotteries != null) {
            for (Lottery l : data.lotteries) {
                lotteries.put(l.lotteryId, l);
            }
        }
        if (data.lotteryAwards != null) {
            awards.addAll(data.lotteryAwards);
        }
        if (data.trains != null) {
            trains.addAll(data.trains);
        }
    }

    public synchronized List<Lottery> lotteries() {
        return new ArrayList<>(lotteries.values());
    }

    public synchronized Lottery lottery(String lotteryId) {
        return lotteryId == null ? null : lotteries.get(lotteryId);
    }

    /** Keeps the bet order (newest first) under a new order id, stamped now. */
    public synchronized BetOrder saveBetOrder(BetOrder o) {
        o.orderId = newOrder("lottery");
        o.orderTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        betOrders.add(0, o);
        return o;
    }

    public synchronized List<BetOrder> betOrders() {
        return new ArrayList<>(betOrders);
    }

    public synchronized List<Award> awards() {
        return new ArrayList<>(awards);
    }

    public synchronized List<Train> trains() {
        return new ArrayList<>(trains);
    }
}
