// Stand-in for the app's backend: reads its data files (stubs/data, on the test class path under
// stubs/) and holds the records of its state.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Data {

    private Data() {
    }

    /** The bytes of a data file, or null when there is no such file. */
    static byte[] bytes(String file) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/" + file)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String text(String file) {
        byte[] b = bytes(file);
        if (b == null) {
            throw new IllegalStateException("missing data file stubs/" + file);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** A tab-separated file: '#' lines are comments, the first other line names the columns. */
    static List<Map<String, String>> table(String file) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : text(file).split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** A JSON file whose "{base}" marks are replaced by the server's url. */
    static JsonElement json(String file, String base) {
        return JsonParser.parseString(text(file).replace("{base}", base));
    }

    static Properties props(String file) {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/stubs/" + file), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    /** An insured person; the e-card (ecState 1 authorised, 2 never activated, 3 lapsed) is theirs. */
    static final class Person {
        final String idcode, name, insuAdmdvs, insuType;
        String mobile, ecState, authcode;
        long authcodeExpire;

        Person(Map<String, String> row) {
            idcode = row.get("idcode").toUpperCase();
            name = row.get("name");
            mobile = row.get("mobile");
            insuAdmdvs = row.get("insuAdmdvs");
            insuType = row.get("insuType");
            ecState = row.get("ecState");
        }
    }

    /** An app account of an insured person (kept under the person's idcode). */
    static final class Account {
        final String userId;
        String password;

        Account(String password, String userId) {
            this.password = password;
            this.userId = userId;
        }
    }

    /** A token: a login (reset false) or a face-checked password reset (reset true). */
    static final class Session {
        final String token, idcode;
        final long expire;
        final boolean reset;

        Session(String token, String idcode, long expire, boolean reset) {
            this.token = token;
            this.idcode = idcode;
            this.expire = expire;
            this.reset = reset;
        }
    }

    /** A payment order, which the app lists as a message. */
    static final class Order {
        final String rid, idcode, orderCreateTime, amount, merchant;
        String orderState, isRead;

        Order(Map<String, String> row) {
            rid = row.get("rid");
            idcode = row.get("idcode").toUpperCase();
            orderState = row.get("orderState");
            orderCreateTime = row.get("orderCreateTime");
            isRead = row.get("isRead");
            amount = row.get("amount");
            merchant = row.get("merchant");
        }
    }

    /** A login QR code shown by a web service; one scan can authorise it once. */
    static final class Qr {
        final String code, service;
        String scannedBy;
        boolean authorised;

        Qr(Map<String, String> row) {
            code = row.get("qrCode");
            service = row.get("service");
        }
    }

    /** Something handed out for a while: a certify id, a code, a ticket, a photo (value) of an owner. */
    static final class Grant {
        final String owner, value;
        final long expire;

        Grant(String owner, String value, long expire) {
            this.owner = owner;
            this.value = value;
            this.expire = expire;
        }

        boolean alive() {
            return System.currentTimeMillis() < expire;
        }
    }
}
