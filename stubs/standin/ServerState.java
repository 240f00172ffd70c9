/*
 * Stand-in for the payment server: the in-memory state of the stand-in server.
 * Holds the users (keyed by mobileNo) with their balances and transaction lists, loads the
 * starting data from a JSON file with Gson, and offers the small synchronized operations the
 * application handlers in PaymentServer use. Nothing is persisted; every answer the server gives
 * is computed from this state.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServerState {

    /** Transaction status values, kept without the "交易状态|" label. */
    public static final String STATUS_SUCCESS = "交易成功";
    public static final String STATUS_FAILED = "交易失败";
    public static final String STATUS_REFUNDED = "已退款";

    /** One account. Field names double as the data-file keys. */
    public static final class User {
        String mobileNo;
        String password;
        String realName;
        long balance;                       // cents
        List<Transaction> transactions = new ArrayList<>();
        /** Free per-user key/value slot for later applications (optional in the data file). */
        Map<String, String> attributes = new LinkedHashMap<>();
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
        public String getLocalDate() { return localDate; }
        public String getLocalTime() { return localTime; }
        public String getPayType() { return payType; }
        public String getPayTag() { return payTag; }
        public long getAmount() { return amount; }
        public String getLocalLogNo() { return localLogNo; }
        public String getServerCode() { return serverCode; }
    }

    /** Shape of the data file: {"settings":{...},"users":[{...}]}. */
    private static final class DataFile {
        Map<String, String> settings;
        List<User> users;
    }

    /** Newest first: by date, then time, then localLogNo (all descending). */
    static final Comparator<Transaction> NEWEST_FIRST = Comparator
            .comparing((Transaction t) -> nz(t.localDate))
            .thenComparing(t -> nz(t.localTime))
            .thenComparing(t -> nz(t.localLogNo))
            .reversed();

    private final Map<String, User> users = new LinkedHashMap<>();
    /** Global key/value slot for later applications (optional "settings" object in the data file). */
    private final Map<String, String> settings = new LinkedHashMap<>();
    /** Highest numeric localLogNo seen at load time; a starting point for later applications. */
    private long lastLogNo;

    /** Empty state. */
    public ServerState() {
    }

    /** Loads the state from the JSON data file (UTF-8). */
    public static ServerState load(Path dataFile) throws IOException {
        DataFile data;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, DataFile.class);
        } catch (JsonParseException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        ServerState state = new ServerState();
        if (data == null) {
            return state;
        }
        if (data.settings != null) {
            state.settings.putAll(data.settings);
        }
        if (data.users != null) {
            for (User u : data.users) {
                state.addUser(u, dataFile);
            }
        }
        return state;
    }

    private void addUser(User u, Path source) throws IOException {
        if (u == null || u.mobileNo == null || u.mobileNo.isEmpty()) {
            throw new IOException("user without mobileNo in " + source);
        }
        if (users.containsKey(u.mobileNo)) {
            throw new IOException("duplicate mobileNo " + u.mobileNo + " in " + source);
        }
        if (u.transactions == null) {
            u.transactions = new ArrayList<>();
        }
        if (u.attributes == null) {
            u.attributes = new LinkedHashMap<>();
        }
        for (Transaction t : u.transactions) {
            if (t == null || t.localLogNo == null || t.localDate == null || t.localTime == null) {
                throw new IOException("transaction without localLogNo/localDate/localTime for "
                        + u.mobileNo + " in " + source);
            }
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

    /**
     * Refunds the user's successful transaction with this localLogNo: marks it refunded and adds
     * its amount back to the balance. Returns false if there is no such refundable transaction.
     */
    public synchronized boolean refund(String mobileNo, String localLogNo) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        if (u == null || localLogNo == null) {
            return false;
        }
        for (Transaction t : u.transactions) {
            if (localLogNo.equals(t.localLogNo) && STATUS_SUCCESS.equals(t.payTag)) {
                t.payTag = STATUS_REFUNDED;
                u.balance += t.amount;
                return true;
            }
        }
        return false;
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

    /** Status (payTag) of one transaction, or null if the user or transaction does not exist. */
    public synchronized String transactionStatus(String mobileNo, String localLogNo) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        if (u == null) {
            return null;
        }
        for (Transaction t : u.transactions) {
            if (t.localLogNo.equals(localLogNo)) {
                return t.payTag;
            }
        }
        return null;
    }

    public synchronized List<String> mobileNos() {
        return Collections.unmodifiableList(new ArrayList<>(users.keySet()));
    }

    public synchronized String userAttribute(String mobileNo, String key) {
        User u = mobileNo == null ? null : users.get(mobileNo);
        return u == null ? null : u.attributes.get(key);
    }

    public synchronized String setting(String key) {
        return settings.get(key);
    }

    public synchronized long lastLogNo() {
        return lastLogNo;
    }
}
