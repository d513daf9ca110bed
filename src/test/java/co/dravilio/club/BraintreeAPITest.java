/*
 * Drives BraintreeAPI through the launched activity and checks the lines it sends to the game
 * object BraintreeAPI, each read as "method: id:payload". Card and device-data calls answer at
 * once. PayPal and Venmo open an approval page with an ACTION_VIEW intent and finish only after
 * the test brings the user back, when the activity's onResume hands the current intent to
 * BraintreeAPI.onResume. The cancellation tests fix the order of answers when a flow is left
 * without a link, cancelled through its page or displaced by a newer call.
 */
package co.dravilio.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BraintreeAPITest extends LaunchedAppTest {
    /**
     * Filled with the callback id and the display message: String.format(CANCEL, 5, "User Canceled
     * the operation") must equal the received line character for character, spaces and quotes
     * included.
     */
    private static final String CANCEL = "OnErrorCallback: %d:{ Code:\"CANCEL\", DisplayMessage:\"%s\" }";
    private BraintreeAPI braintree;

    @Before
    public void init() {
        // Created by the activity's onCreate, which the inherited launch method has already run,
        // because JUnit runs a superclass's @Before methods first.
        braintree = BraintreeAPI.instance;
        braintree.SetClientToken("client-token");
        braintree.Init("https://club.example", "co.dravilio.club");
    }

    /** The approval page that the last call opened in the browser. */
    private Uri approvalPage() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next page
        // opened.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getData();
    }

    /** The user comes back from the browser, through the given link or with none. */
    private void returnToApp(String link) {
        // Pause and stop play leaving for the browser; only a non-null link becomes the new
        // intent, otherwise the resume below hands BraintreeAPI the original launch intent.
        app.pause().stop();
        if (link != null) {
            app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        app.restart().resume();
    }

    @Test
    public void collectsDeviceData() throws Exception {
        braintree.CollectDeviceData(1);
        String answer = received("BraintreeAPI").get(0);
        assertTrue(answer, answer.startsWith("OnSuccessCallback: 1:"));
        assertEquals(32, new JSONObject(answer.substring("OnSuccessCallback: 1:".length())).getString("correlation_id").length());
    }

    @Test
    public void tokenizesCardsWithAFreshNonceEach() {
        braintree.TokenizeCard(2, "4111111111111111", "12", "2030", "123", "Ada", "12345", "", "1 Main St", null);
        braintree.TokenizeCardUpdate(3, "01", "2031", "456", "12345", "Springfield", "", "IL");
        List<String> answers = received("BraintreeAPI");
        assertTrue(answers.get(0).startsWith("OnSuccessCallback: 2:"));
        assertTrue(answers.get(1).startsWith("OnSuccessCallback: 3:"));
        // "OnSuccessCallback: 2:" is 21 characters, so substring(21) leaves only the payload for a
        // one-digit id; the two cards must get different nonces.
        assertNotEquals(answers.get(0).substring(21), answers.get(1).substring(21));
    }

    @Test
    public void withoutAClientTokenEachCallAnswersTheError() throws Exception {
        braintree.SetClientToken("");
        braintree.TokenizeCard(2, "4111111111111111", "12", "2030", "123", "Ada", "12345", null, null, null);
        braintree.TokenizePayPal(4);
        List<String> answers = received("BraintreeAPI");
        for (int i = 0; i < 2; i++) {
            // In a line such as "OnErrorCallback: 2:{...}" the method's colon sits at index 15, so
            // searching from 17 finds the colon after the id at 18 and the JSON starts at 19.
            JSONObject error = new JSONObject(answers.get(i).substring(answers.get(i).indexOf(':', 17) + 1));
            assertEquals("No client token: SetClientToken was not called", error.getString("message"));
        }
    }

    @Test
    public void tokenizesPayPalWhenTheUserApproves() {
        braintree.TokenizePayPal(4);
        Uri approval = approvalPage();
        assertEquals("Purchasing Agreement with Cash-Out-Club", approval.getQueryParameter("billing_agreement"));
        returnToApp(approval.getQueryParameter("return_url"));
        // A second resume while the nonce is on its way must not become a cancel, since the first
        // answer has to be the success, a 36-character UUID.
        app.pause().resume(); // again, before the nonce arrives
        String answer = received("BraintreeAPI").get(0);
        assertTrue(answer, answer.matches("OnSuccessCallback: 4:[0-9a-f-]{36}"));
    }

    @Test
    public void payPalAnswersCancelWhenTheUserDoesNotApprove() {
        braintree.TokenizePayPal(5);
        // Coming back with no link cancels 5 at once.
        returnToApp(null);
        braintree.TokenizePayPal(6);
        // Leaving through the page's cancel_url cancels 6 as well.
        returnToApp(approvalPage().getQueryParameter("cancel_url"));
        braintree.TokenizePayPal(7);
        // Starting 8 while 7 is still pending cancels 7; 8 itself has no answer yet when the list
        // is read.
        braintree.TokenizePayPal(8);
        // 6 came back through the page, so its answer waits for the service's reply.
        assertEquals(List.of(String.format(CANCEL, 5, "User Canceled the operation"),
                String.format(CANCEL, 7, "Pending operation was canceled to start another"),
                String.format(CANCEL, 6, "User Canceled the operation")), received("BraintreeAPI"));
    }

    @Test
    public void tokenizesVenmoWhenTheUserApproves() {
        braintree.TokenizeVenmo(5, "profile-9");
        Uri approval = approvalPage();
        assertEquals("profile-9", approval.getQueryParameter("profile_id"));
        assertEquals("MULTI_USE", approval.getQueryParameter("usage"));
        assertEquals("true", approval.getQueryParameter("vault"));
        returnToApp("co.dravilio.club.braintree://venmo/success");
        app.pause().resume(); // again, before the nonce arrives
        assertTrue(received("BraintreeAPI").get(0).matches("OnSuccessCallback: 5:[0-9a-f-]{36}"));
    }

    @Test
    public void venmoAnswersCancelWhenTheUserDoesNotApprove() {
        braintree.TokenizeVenmo(5, "profile-9");
        returnToApp(approvalPage().getQueryParameter("cancel_url"));
        braintree.TokenizeVenmo(6, "profile-9");
        // A link that is not the app's return link is handled like no link, so 6 is cancelled at
        // once.
        returnToApp("https://elsewhere.example/page");
        braintree.TokenizeVenmo(7, "profile-9");
        braintree.TokenizeVenmo(8, "profile-9");
        // 5 came back through the page, so its answer waits for the service's reply.
        assertEquals(List.of(String.format(CANCEL, 6, "User Canceled the operation"),
                String.format(CANCEL, 7, "Pending operation was canceled to start another"),
                String.format(CANCEL, 5, "User Canceled the operation")), received("BraintreeAPI"));
    }
}
