/*
 * Answers Flutter method-channel calls by method name, with one branch per supported name.
 * "getHash" copies call arguments into a MerchantRequest and lets RequestMessageBuilder produce
 * the request message. "getStatus" builds a pipe-delimited status query and encrypts it with
 * AesEncryptor. "parseStatus" base64-decodes a key and a response, then AES-decrypts the response
 * into a status string. Each branch either replies through result exactly once or throws, and any
 * other name gets notImplemented.
 */
package payment;

import com.meshilogic.online_tcs.MainActivity;

import crypto.AesEncryptor;

import encoding.Base64Codec;

import text.StringConcat;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import checks.NullChecks;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import merchant.MerchantRequest;
import merchant.RequestMessageBuilder;

public final class PaymentMethodHandler implements MethodChannel.MethodCallHandler {

    public final MainActivity activity;

    public PaymentMethodHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) throws InvalidKeyException, IllegalBlockSizeException {
        // The branches compare this name with NullChecks.areEqual, so a name must match one of the
        // three strings exactly to be handled.
        String method = call.method;
        if (NullChecks.areEqual(method, "getHash")) {
            // Every argument is read with call.argument and passed to NullChecks.checkNotNull
            // before it is used. The same pattern repeats for each parameter in all three
            // branches.
            String orderId = call.argument("orderId");
            NullChecks.checkNotNull(orderId);
            String mid = call.argument("mid");
            NullChecks.checkNotNull(mid);
            String trnAmt = call.argument("trnAmt");
            NullChecks.checkNotNull(trnAmt);
            String trnCurrency = call.argument("trnCurrency");
            NullChecks.checkNotNull(trnCurrency);
            String meTransReqType = call.argument("meTransReqType");
            NullChecks.checkNotNull(meTransReqType);
            String enckey = call.argument("enckey");
            NullChecks.checkNotNull(enckey);
            String responseUrl = call.argument("responseUrl");
            NullChecks.checkNotNull(responseUrl);
            String trnRemarks = call.argument("trnRemarks");
            NullChecks.checkNotNull(trnRemarks);
            String addField1 = call.argument("addField1");
            NullChecks.checkNotNull(addField1);
            String addField2 = call.argument("addField2");
            NullChecks.checkNotNull(addField2);
            String addField3 = call.argument("addField3");
            NullChecks.checkNotNull(addField3);
            String addField4 = call.argument("addField4");
            NullChecks.checkNotNull(addField4);
            String addField5 = call.argument("addField5");
            NullChecks.checkNotNull(addField5);
            String addField6 = call.argument("addField6");
            NullChecks.checkNotNull(addField6);
            String addField7 = call.argument("addField7");
            NullChecks.checkNotNull(addField7);
            String addField8 = call.argument("addField8");
            NullChecks.checkNotNull(addField8);
            String addField9 = call.argument("addField9");
            NullChecks.checkNotNull(addField9);
            String addField10 = call.argument("addField10");
            NullChecks.checkNotNull(addField10);
            // Defaults to the error text, so a build that finishes without a "Success" status
            // still sends a string back. Dart can therefore see three outcomes: the request
            // message, this text, or "Error".
            String returnValue = "Error in generating request message";
            // Only eight of the fetched values are copied into the request before it is built.
            MerchantRequest merchantRequest = new MerchantRequest();
            merchantRequest.orderId = orderId;
            merchantRequest.mid = mid;
            merchantRequest.trnAmt = trnAmt;
            merchantRequest.trnCurrency = trnCurrency;
            merchantRequest.meTransReqType = meTransReqType;
            merchantRequest.encKey = enckey;
            merchantRequest.responseUrl = responseUrl;
            merchantRequest.trnRemarks = trnRemarks;
            try {
                // fills in the request message and its status
                RequestMessageBuilder.build(merchantRequest);
                // The status must equal "Success" exactly; any other status keeps the default
                // error text as the reply.
                if (NullChecks.areEqual(merchantRequest.status, "Success")) {
                    returnValue = merchantRequest.reqMsg;
                    System.out.println("Merchant Request: " + returnValue);
                } else {
                    System.out.println("Error in generating request message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the build replaces the reply with "Error" instead of leaving
                // it unanswered.
                returnValue = "Error";
            }
            // Runs after the try/catch, so this branch always answers with some string.
            result.success(returnValue);
        } else if (NullChecks.areEqual(method, "getStatus")) {
            String orderId = call.argument("orderId");
            NullChecks.checkNotNull(orderId);
            String mid = call.argument("mid");
            NullChecks.checkNotNull(mid);
            String url = call.argument("url");
            NullChecks.checkNotNull(url);
            String trnRefNo = call.argument("pgMeTrnRefNo");
            NullChecks.checkNotNull(trnRefNo);
            String encKey = call.argument("enckey");
            NullChecks.checkNotNull(encKey);
            // Checks run in the order mid, encKey, orderId, url, and the first blank value wins.
            // Whitespace-only input counts as blank because of trim(). The
            // IllegalArgumentException leaves onMethodCall without calling result, and trnRefNo is
            // never checked here.
            if (mid.trim().isEmpty()) {
                throw new IllegalArgumentException("mid is mandatory");
            } else if (encKey.trim().isEmpty()) {
                throw new IllegalArgumentException("encKey is mandatory");
            } else if (orderId.trim().isEmpty()) {
                throw new IllegalArgumentException("orderId is mandatory");
            } else if (url.trim().isEmpty()) {
                throw new IllegalArgumentException("url is mandatory");
            } else {
                // The key must be set on the encryptor before encrypt is called.
                AesEncryptor encryptor = new AesEncryptor();
                encryptor.setKey(encKey);
                // The plaintext is mid, orderId and trnRefNo joined by "|", followed by eleven
                // more pipes. For example, "M1|O7|R9" plus "|||||||||||" gives 14 fields, the last
                // 11 empty. The ciphertext becomes merchantReqStrT, and mid is appended after it
                // unencrypted.
                String reqMsg = "merchantReqStrT=" + encryptor.encrypt(StringConcat.builderOf(mid, "|", orderId, "|", trnRefNo).append("|||||||||||").toString()) + "&mid=" + mid;
                System.out.println(reqMsg);
                result.success(reqMsg);
            }
        } else if (NullChecks.areEqual(method, "parseStatus")) {
            String resMsg = call.argument("resMsg");
            NullChecks.checkNotNull(resMsg);
            String encKey = call.argument("enckey");
            NullChecks.checkNotNull(encKey);
            String status;
            try {
                // The decoded byte length sets the AES key size. A length other than 16, 24 or 32
                // bytes makes init throw InvalidKeyException, which the outer catch handles.
                byte[] decodedKey = Base64Codec.decode(encKey);
                SecretKeySpec secretKey = new SecretKeySpec(decodedKey, "AES");
                Cipher cipher;
                try {
                    cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                } catch (NoSuchAlgorithmException e) {
                    throw new Exception("Invalid Java Version");
                } catch (NoSuchPaddingException e) {
                    throw new Exception("Invalid Key");
                }
                try {
                    byte[] decodedData = Base64Codec.decode(resMsg);
                    // doFinal needs the whole ciphertext at once. An IllegalBlockSizeException
                    // here is not caught by the inner handler and falls through to the outer
                    // catch.
                    byte[] plainText = cipher.doFinal(decodedData);
                    // Decodes the plaintext bytes with the platform's default charset.
                    status = new String(plainText);
                } catch (BadPaddingException e) {
                    throw new Exception("Invalid input String");
                }
                System.out.println("Response Status : " + status);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Response Status : ");
                status = "";
            } catch (Throwable e) {
                System.out.println("Response Status : ");
                status = "";
            }

            result.success(status);
        } else {
            // Any method name not matched above is reported back to Flutter as not implemented.
            result.notImplemented();
        }
    }
}
