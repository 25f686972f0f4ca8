package payment;

import androidx.appcompat.widget.a0_2;
import androidx.datastore.preferences.protobuf.h_2;

import com.meshilogic.online_tcs.MainActivity;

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

import qb.i_2;

import rb.o_2;
import rb.p_2;
import rb.q_2;

import merchant.MerchantRequest;

public final class PaymentMethodHandler implements p_2 {

    public final MainActivity activity;

    public PaymentMethodHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(o_2 call, q_2 result) throws InvalidKeyException, IllegalBlockSizeException {
        String method = call.a;
        if (NullChecks.areEqual(method, "getHash")) {
            String orderId = (String) call.a("orderId");
            NullChecks.checkNotNull(orderId);
            String mid = (String) call.a("mid");
            NullChecks.checkNotNull(mid);
            String trnAmt = (String) call.a("trnAmt");
            NullChecks.checkNotNull(trnAmt);
            String trnCurrency = (String) call.a("trnCurrency");
            NullChecks.checkNotNull(trnCurrency);
            String meTransReqType = (String) call.a("meTransReqType");
            NullChecks.checkNotNull(meTransReqType);
            String enckey = (String) call.a("enckey");
            NullChecks.checkNotNull(enckey);
            String responseUrl = (String) call.a("responseUrl");
            NullChecks.checkNotNull(responseUrl);
            String trnRemarks = (String) call.a("trnRemarks");
            NullChecks.checkNotNull(trnRemarks);
            String addField1 = (String) call.a("addField1");
            NullChecks.checkNotNull(addField1);
            String addField2 = (String) call.a("addField2");
            NullChecks.checkNotNull(addField2);
            String addField3 = (String) call.a("addField3");
            NullChecks.checkNotNull(addField3);
            String addField4 = (String) call.a("addField4");
            NullChecks.checkNotNull(addField4);
            String addField5 = (String) call.a("addField5");
            NullChecks.checkNotNull(addField5);
            String addField6 = (String) call.a("addField6");
            NullChecks.checkNotNull(addField6);
            String addField7 = (String) call.a("addField7");
            NullChecks.checkNotNull(addField7);
            String addField8 = (String) call.a("addField8");
            NullChecks.checkNotNull(addField8);
            String addField9 = (String) call.a("addField9");
            NullChecks.checkNotNull(addField9);
            String addField10 = (String) call.a("addField10");
            NullChecks.checkNotNull(addField10);
            String returnValue = "Error in generating request message";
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
                h_2.k(merchantRequest);
                if (NullChecks.areEqual(merchantRequest.status, "Success")) {
                    returnValue = merchantRequest.reqMsg;
                    String message = "Merchant Request: " + returnValue;
                    System.out.println(message);
                } else {
                    String message = "Error in generating request message";
                    System.out.println(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnValue = "Error";
            }
            ((i_2) result).success(returnValue);
        } else if (NullChecks.areEqual(method, "getStatus")) {
            String orderId = (String) call.a("orderId");
            NullChecks.checkNotNull(orderId);
            String mid = (String) call.a("mid");
            NullChecks.checkNotNull(mid);
            String url = (String) call.a("url");
            NullChecks.checkNotNull(url);
            String trnRefNo = (String) call.a("pgMeTrnRefNo");
            NullChecks.checkNotNull(trnRefNo);
            String encKey = (String) call.a("enckey");
            NullChecks.checkNotNull(encKey);
            if (mid.trim().isEmpty()) {
                throw new IllegalArgumentException("mid is mandatory");
            } else if (encKey.trim().isEmpty()) {
                throw new IllegalArgumentException("encKey is mandatory");
            } else if (orderId.trim().isEmpty()) {
                throw new IllegalArgumentException("orderId is mandatory");
            } else if (url.trim().isEmpty()) {
                throw new IllegalArgumentException("url is mandatory");
            } else {
                a0_2 helper = new a0_2(29, (Object) null);
                helper.W(encKey);
                String reqMsg = "merchantReqStrT=" + helper.S(StringConcat.builderOf(mid, "|", orderId, "|", trnRefNo).append("|||||||||||").toString()) + "&mid=" + mid;
                String message = reqMsg;
                System.out.println(message);
                ((i_2) result).success(reqMsg);
            }
        } else if (NullChecks.areEqual(method, "parseStatus")) {
            String resMsg = (String) call.a("resMsg");
            NullChecks.checkNotNull(resMsg);
            String encKey = (String) call.a("enckey");
            NullChecks.checkNotNull(encKey);
            String status;
            try {
                byte[] decodedKey = Base64Codec.decode(encKey);
                SecretKeySpec secretKey = new SecretKeySpec(decodedKey, "AES");
                Cipher cipher;
                try {
                    cipher = Cipher.getInstance("AES");
                    // 2 = decrypt mode
                    cipher.init(2, secretKey);
                } catch (NoSuchAlgorithmException e) {
                    throw new Exception("Invalid Java Version");
                } catch (NoSuchPaddingException e) {
                    throw new Exception("Invalid Key");
                }
                try {
                    byte[] decodedData = Base64Codec.decode(resMsg);
                    byte[] plainText = cipher.doFinal(decodedData);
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

            ((i_2) result).success(status);
        } else {
            ((i_2) result).notImplemented();
        }
    }
}
