/*
 * Tests drive the PaymentMethodHandler built by a Robolectric-launched MainActivity, passing each
 * method name and argument map through onMethodCall and reading the answer recorded in an
 * EngineResult. getHash is checked by decrypting its reply with the same Base64 key, and getStatus
 * by feeding its inner message back through parseStatus. Some failures come back as fixed reply
 * strings, while an empty mandatory status field throws out of onMethodCall. An unknown method
 * name is only flagged as not implemented.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meshilogic.online_tcs.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.EngineResult;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodHandlerTest {

    /**
     * Base64 of a 16-character ASCII string, so it decodes to 16 bytes, a valid AES-128 key; the
     * same value goes to the handler as enckey and to decrypt.
     */
    private static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes(StandardCharsets.UTF_8));

    private PaymentMethodHandler handler;

    @Before
    public void startApp() {
        // setup() runs the activity through create, start and resume, so paymentChannel is read
        // only after the activity has built it.
        handler = Robolectric.buildActivity(MainActivity.class).setup().get().paymentChannel;
    }

    /**
     * Any exception from onMethodCall passes straight out to the test, which is how
     * getStatusNamesTheFirstEmptyMandatoryField sees the IllegalArgumentException.
     */
    private EngineResult call(String method, Map<String, Object> args) throws Exception {
        EngineResult result = new EngineResult();
        handler.onMethodCall(new MethodCall(method, args), result);
        return result;
    }

    private static String decrypt(String message) throws Exception {
        // Plain "AES" takes the provider's default mode and padding, so the check only passes if
        // the handler encrypts with that same default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(KEY), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(message)), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> hashArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("orderId", "ORD1");
        args.put("mid", "M100");
        args.put("trnAmt", "10.00");
        args.put("trnCurrency", "INR");
        args.put("meTransReqType", "S");
        args.put("enckey", KEY);
        args.put("responseUrl", "https://merchant.test/back");
        args.put("trnRemarks", "fees");
        // The ten addField values are all empty, and the expected plaintext below has none of
        // them, so empty extras add nothing to the joined message.
        for (int i = 1; i <= 10; i++) {
            args.put("addField" + i, "");
        }
        return args;
    }

    private static Map<String, Object> statusArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("orderId", "ORD1");
        args.put("mid", "M100");
        args.put("url", "https://pg.test/status");
        args.put("pgMeTrnRefNo", "REF9");
        args.put("enckey", KEY);
        return args;
    }

    @Test
    public void getHashAnswersTheEncryptedRequestMessage() throws Exception {
        String reply = (String) call("getHash", hashArgs()).reply;

        // Seven values joined by "|" in the order orderId, mid, trnAmt, trnCurrency,
        // meTransReqType, responseUrl, trnRemarks.
        assertEquals("ORD1|M100|10.00|INR|S|https://merchant.test/back|fees", decrypt(reply));
    }

    @Test
    public void getHashAnswersErrorsForAnEmptyFieldOrAnUnusableKey() throws Exception {
        Map<String, Object> args = hashArgs();
        // A value of only a space counts as empty and gives the request-message error text.
        args.put("responseUrl", " ");
        assertEquals("Error in generating request message", call("getHash", args).reply);

        args = hashArgs();
        // Five zero bytes are not a valid AES key length, and this failure gives the shorter
        // "Error" reply.
        args.put("enckey", Base64.getEncoder().encodeToString(new byte[5]));
        assertEquals("Error", call("getHash", args).reply);
    }

    @Test
    public void getStatusMessageParsesBackToItsPlainText() throws Exception {
        String reply = (String) call("getStatus", statusArgs()).reply;

        // The reply is form-encoded as merchantReqStrT=<encrypted message>&mid=M100, so cutting
        // off the known prefix and suffix leaves only the encrypted part.
        assertTrue(reply, reply.startsWith("merchantReqStrT=") && reply.endsWith("&mid=M100"));
        String message = reply.substring("merchantReqStrT=".length(), reply.length() - "&mid=M100".length());
        Map<String, Object> args = new HashMap<>();
        args.put("resMsg", message);
        args.put("enckey", KEY);
        // In the status plaintext mid comes before orderId, unlike the hash message, followed by
        // the trailing empty fields.
        assertEquals("M100|ORD1|REF9|||||||||||", call("parseStatus", args).reply);
    }

    @Test
    public void getStatusNamesTheFirstEmptyMandatoryField() throws Exception {
        // Each pair is the argument key and the name used in the message; enckey is reported as
        // encKey. Only one field is emptied per round.
        for (String[] field : new String[][]{{"mid", "mid"}, {"enckey", "encKey"}, {"orderId", "orderId"}, {"url", "url"}}) {
            Map<String, Object> args = statusArgs();
            args.put(field[0], "");
            try {
                call("getStatus", args);
                fail(field[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(field[1] + " is mandatory", e.getMessage());
            }
        }
    }

    @Test
    public void parseStatusAnswersEmptyForWhatCannotBeDecrypted() throws Exception {
        Map<String, Object> args = new HashMap<>();
        // Thirteen bytes of plain text are not a whole AES block, so decryption fails, and the
        // handler answers an empty string instead of throwing.
        args.put("resMsg", Base64.getEncoder().encodeToString("not encrypted".getBytes(StandardCharsets.UTF_8)));
        args.put("enckey", KEY);

        assertEquals("", call("parseStatus", args).reply);
    }

    @Test
    public void otherMethodsAreNotImplemented() throws Exception {
        // reply stays null here; only the flag is set.
        assertTrue(call("getBalance", new HashMap<>()).notImplemented);
    }
}
