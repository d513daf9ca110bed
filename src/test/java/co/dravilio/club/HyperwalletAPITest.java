/*
 * Exercises HyperwalletAPI.instance and reads its answers to the game object HyperwalletAPI, each
 * "OnCallback: id:json". Before each test a fresh bearer token names a random user, and the
 * answers show the API acting for that user. The four transfer-method kinds share one create,
 * list, deactivate, list sequence that builds each method name from the kind and calls it by
 * reflection.
 */
package co.dravilio.club;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class HyperwalletAPITest extends LaunchedAppTest {
    private final HyperwalletAPI hyperwallet = HyperwalletAPI.instance;
    /**
     * A new random user for each test instance keeps one test's transfer methods out of another
     * test's lists.
     */
    private final String user = "usr-" + UUID.randomUUID();

    @Before
    public void signIn() {
        String claims = "{\"sub\":\"" + user + "\"}";
        // Three base64url parts: a fixed header, the claims with sub set to the user, and a
        // signature part; GetUser answers the user named in sub.
        hyperwallet.SetAuthToken("eyJhbGciOiJSUzI1NiJ9."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln");
    }

    /** The JSON that the last answer carried. */
    private static JSONObject answer(int callbackId) throws Exception {
        List<String> answers = received("HyperwalletAPI");
        String last = answers.get(answers.size() - 1);
        // The colon after "OnCallback" is at index 10, so searching from 12 finds the one after
        // the id: for "OnCallback: 7:{...}" it is at 13, the prefix checked is "OnCallback: 7:"
        // and the JSON starts at 14.
        assertEquals("OnCallback: " + callbackId + ":", last.substring(0, last.indexOf(':', 12) + 1));
        return new JSONObject(last.substring(last.indexOf(':', 12) + 1));
    }

    private void call(String method, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer arguments are matched to int parameters and every other argument to a String
            // one, so this reaches only methods whose parameters are ints and Strings in that
            // order.
            params[i] = ClassParameter.from(args[i] instanceof Integer ? int.class : String.class, args[i]);
        }
        ReflectionHelpers.callInstanceMethod(hyperwallet, method, params);
    }

    /** Creates two transfer methods of a kind, lists them, deactivates the first and lists again; answers the first. */
    private JSONObject createListDeactivate(String kind, String fields) throws Exception {
        call("Create" + kind, 1, fields);
        JSONObject first = answer(1);
        call("Create" + kind, 2, fields);
        String second = answer(2).getString("token");
        assertEquals("ACTIVATED", first.getString("status"));

        call("List" + kind + "s", 3);
        JSONArray listed = answer(3).getJSONArray("data");
        // Listing answers both methods in creation order, and the second one's type matches the
        // fields sent.
        assertEquals(2, listed.length());
        assertEquals(first.getString("token"), listed.getJSONObject(0).getString("token"));
        assertEquals(new JSONObject(fields).getString("type"), listed.getJSONObject(1).getString("type"));

        call("Deactivate" + kind, 4, user, first.getString("token"));
        JSONObject transition = answer(4);
        assertEquals("ACTIVATED", transition.getString("fromStatus"));
        assertEquals("DE_ACTIVATED", transition.getString("toStatus"));
        call("List" + kind + "s", 5);
        // After deactivation the list holds only the second method; answer(5) is read twice and
        // returns the same last message both times.
        assertEquals(second, answer(5).getJSONArray("data").getJSONObject(0).getString("token"));
        assertEquals(1, answer(5).getJSONArray("data").length());
        return first;
    }

    @Test
    public void getsTheUserThatTheAuthTokenNames() throws Exception {
        hyperwallet.GetUser(1);
        assertEquals(user, answer(1).getString("token"));
    }

    @Test
    public void managesBankCards() throws Exception {
        String card = createListDeactivate("BankCard", "{\"type\":\"BANK_CARD\",\"cardNumber\":\"4111\"}").getString("token");
        hyperwallet.UpdateBankCard(6, "{\"token\":\"" + card + "\",\"dateOfExpiry\":\"2030-12\"}");
        JSONObject updated = answer(6);
        assertEquals("4111", updated.getString("cardNumber"));
        assertEquals("2030-12", updated.getString("dateOfExpiry"));

        // Unparsable fields come back as an errors array with code EXCEPTION rather than as a
        // thrown exception.
        hyperwallet.CreateBankCard(7, "{not json");
        assertEquals("EXCEPTION", answer(7).getJSONArray("errors").getJSONObject(0).getString("code"));
    }

    @Test
    public void managesBankAccounts() throws Exception {
        createListDeactivate("BankAccount", "{\"type\":\"BANK_ACCOUNT\",\"bankAccountId\":\"7861012345\"}");
    }

    @Test
    public void managesPayPalAccounts() throws Exception {
        createListDeactivate("PayPalAccount", "{\"type\":\"PAYPAL_ACCOUNT\",\"email\":\"ada@example.com\"}");
    }

    @Test
    public void managesVenmoAccounts() throws Exception {
        createListDeactivate("VenmoAccount", "{\"type\":\"VENMO_ACCOUNT\",\"accountId\":\"9876543210\"}");
    }

    @Test
    public void failuresAndEmptyListsAreAnsweredToo() throws Exception {
        hyperwallet.ListVenmoAccounts(1);
        // A user with no methods of a kind gets an empty data array, not an error.
        assertEquals(0, answer(1).getJSONArray("data").length());

        hyperwallet.DeactivateBankAccount(2, user, "trm-unknown");
        JSONObject error = answer(2).getJSONArray("errors").getJSONObject(0);
        assertEquals("TRANSFER_METHOD_NOT_FOUND", error.getString("code"));
        assertEquals("token", error.getString("fieldName"));

        hyperwallet.SetAuthToken("");
        hyperwallet.GetUser(3);
        assertEquals("AUTHENTICATION_TOKEN_MISSING", answer(3).getJSONArray("errors").getJSONObject(0).getString("code"));
    }
}
