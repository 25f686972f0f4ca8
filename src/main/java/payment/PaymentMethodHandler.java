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

import kc.f_2;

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
        if (f_2.d(method, "getHash")) {
            String orderId = (String) call.a("orderId");
            f_2.l(orderId);
            String mid = (String) call.a("mid");
            f_2.l(mid);
            String trnAmt = (String) call.a("trnAmt");
            f_2.l(trnAmt);
            String trnCurrency = (String) call.a("trnCurrency");
            f_2.l(trnCurrency);
            String meTransReqType = (String) call.a("meTransReqType");
            f_2.l(meTransReqType);
            String enckey = (String) call.a("enckey");
            f_2.l(enckey);
            String responseUrl = (String) call.a("responseUrl");
            f_2.l(responseUrl);
            String trnRemarks = (String) call.a("trnRemarks");
            f_2.l(trnRemarks);
            String addField1 = (String) call.a("addField1");
            f_2.l(addField1);
            String addField2 = (String) call.a("addField2");
            f_2.l(addField2);
            String addField3 = (String) call.a("addField3");
            f_2.l(addField3);
            String addField4 = (String) call.a("addField4");
            f_2.l(addField4);
            String addField5 = (String) call.a("addField5");
            f_2.l(addField5);
            String addField6 = (String) call.a("addField6");
            f_2.l(addField6);
            String addField7 = (String) call.a("addField7");
            f_2.l(addField7);
            String addField8 = (String) call.a("addField8");
            f_2.l(addField8);
            String addField9 = (String) call.a("addField9");
            f_2.l(addField9);
            String addField10 = (String) call.a("addField10");
            f_2.l(addField10);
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
                if (f_2.d(merchantRequest.status, "Success")) {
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
        } else if (f_2.d(method, "getStatus")) {
            String orderId = (String) call.a("orderId");
            f_2.l(orderId);
            String mid = (String) call.a("mid");
            f_2.l(mid);
            String url = (String) call.a("url");
            f_2.l(url);
            String trnRefNo = (String) call.a("pgMeTrnRefNo");
            f_2.l(trnRefNo);
            String encKey = (String) call.a("enckey");
            f_2.l(encKey);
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
        } else if (f_2.d(method, "parseStatus")) {
            String resMsg = (String) call.a("resMsg");
            f_2.l(resMsg);
            String encKey = (String) call.a("enckey");
            f_2.l(encKey);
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
