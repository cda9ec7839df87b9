package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the API server stand-in: what the server holds, in memory, shared by all areas: accounts, the sign
 * each account holds now (its session), family members, uploaded files, each area's records, and the SMS
 * outbox (codes it "sends" are printed and kept here, checked on use and spent once used). What a real server
 * would already hold comes from stubs/server/data.json.
 */
public class Store {

    public static final int VISITOR = 10000000;

    /** An account: its phone, its password as the app sends it, its profile fields (mem_name, mem_sex ...). */
    public static class Account {
        public final int userid;
        public String mobile;
        public String password = "";
        public String source;
        public int gold;
        /** Profile fields as the app names them, starting from data.json's "profile". */
        public final JSONObject profile = new JSONObject();

        Account(int userid) {
            this.userid = userid;
        }
    }

    /** A family member: account member is in owner's family (and each may switch to the other). */
    public static class Member {
        public final int id;
        public final int owner;
        public final int member;

        Member(int id, int owner, int member) {
            this.id = id;
            this.owner = owner;
            this.member = member;
        }
    }

    /** A code in the SMS outbox. */
    public static class Sms {
        public final String mobile;
        public final String code;
        boolean used;

        Sms(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger userids = new AtomicInteger(VISITOR + 1);
    public final JSONObject data = data();
    public final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    /** The sign each account holds now: md5(userid + password), with "" after a code sign-in. */
    public final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    public final List<Member> family = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    private final List<Sms> outbox = Collections.synchronizedList(new ArrayList<>());

    Store() {
        Account visitor = new Account(VISITOR);
        visitor.source = "1";
        visitor.profile.putAll(data.getJSONObject("profile"));
        visitor.profile.putAll(data.getJSONObject("visitor"));
        accounts.put(VISITOR, visitor);
        sessions.put(VISITOR, sign(VISITOR, ""));
        // -Dserver.version=N: the newest version offered (else data.json's, the app's own), its apk a placeholder in files/
        int offered = Integer.getInteger("server.version", data.getJSONObject("version").getIntValue("version"));
        data.getJSONObject("version").fluentPut("version", offered).fluentPut("name", offered + ".0");
    }

    private static JSONObject data() {
        try {
            String dir = System.getProperty("server.dir", "stubs/server");
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get(dir, "data.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("server: data.json not found (run from the project folder)", e);
        }
    }

    public int nextId() {
        return ids.getAndIncrement();
    }

    public Account account(int userid) {
        return accounts.get(userid);
    }

    public Account accountByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The account of a phone, made on its first use (a new phone number becomes an account). */
    public synchronized Account accountFor(String mobile) {
        Account account = accountByMobile(mobile);
        if (account == null) {
            account = new Account(userids.getAndIncrement());
            account.mobile = mobile;
            account.source = "5";
            account.profile.putAll(data.getJSONObject("profile"));
            account.profile.put("mem_name", mobile.substring(0, 3) + "****" + mobile.substring(7));
            accounts.put(account.userid, account);
        }
        return account;
    }

    /** The sign as the app builds it (MoliUtils.buildSignature): md5(userid + password). */
    public static String sign(int userid, String password) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((userid + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a session: from now on the account's sign is md5(userid + password). */
    public void signIn(Account account, String password) {
        sessions.put(account.userid, sign(account.userid, password));
    }

    public boolean signed(int userid, String sign) {
        return sign != null && sign.equals(sessions.get(userid));
    }

    /** Sends a new code to a phone: printed, and kept in the outbox until it is used. */
    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.add(new Sms(mobile, code));
        System.out.println("server: SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent (to any phone), or null. */
    public String lastSms() {
        synchronized (outbox) {
            return outbox.isEmpty() ? null : outbox.get(outbox.size() - 1).code;
        }
    }

    /** Whether code is the last unused code sent to mobile; it is spent when it is. */
    public boolean useSms(String mobile, String code) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                Sms sms = outbox.get(i);
                if (sms.mobile.equals(mobile)) {
                    boolean ok = !sms.used && sms.code.equals(code);
                    sms.used |= ok;
                    return ok;
                }
            }
        }
        return false;
    }

    /** A fresh random token, such as getRandomCode hands out. */
    public String randomToken() {
        return new BigInteger(64, random).toString(16);
    }

    public String saveFile(String filename, byte[] data) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String name = randomToken() + (dot < 0 ? "" : filename.substring(dot));
        files.put(name, data);
        return name;
    }

    /** An uploaded file, or else one of the pictures a real server holds for its catalogue (stubs/server/files). */
    public byte[] file(String name) {
        byte[] uploaded = files.get(name);
        try {
            Path held = Paths.get(System.getProperty("server.dir", "stubs/server"), "files", name);
            return uploaded != null || name.contains("/") || !Files.isRegularFile(held) ? uploaded : Files.readAllBytes(held);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An area's records (kind such as "feedback"), each a JSONObject with the app's field names; the list is
     * synchronized. Kinds read across areas: "follow" ({userid, focus_userid}: userid follows focus_userid).
     */
    public List<JSONObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
    }
}
