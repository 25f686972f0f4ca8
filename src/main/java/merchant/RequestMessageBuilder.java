/*
 * Checks seven mandatory fields in a fixed order, then encrypts their pipe-joined values with
 * trnRemarks appended, using the request's own encKey. Results come back through the request
 * object, not a return value, so callers must read status to learn whether reqMsg was written.
 */
package merchant;

import crypto.AesEncryptor;

/**
 * Makes the encrypted request message of a merchant request.
 */
public final class RequestMessageBuilder {

    private RequestMessageBuilder() {}

    /**
     * Sets status to "Success" and reqMsg to the encrypted message, or status to
     * "field is mandatory" for the first mandatory field that is empty.
     */
    public static void build(MerchantRequest request) throws Exception {
        // This order decides which name is reported when several fields are empty; trnRemarks is
        // not checked.
        String[][] mandatory = {
                {"orderId", request.orderId}, {"mid", request.mid}, {"trnAmt", request.trnAmt},
                {"trnCurrency", request.trnCurrency}, {"meTransReqType", request.meTransReqType},
                {"encKey", request.encKey}, {"responseUrl", request.responseUrl}};
        for (String[] field : mandatory) {
            // Whitespace-only values count as empty, so " " for mid gives status "mid is
            // mandatory" and leaves reqMsg as it was.
            if (field[1] == null || field[1].trim().isEmpty()) {
                request.status = field[0] + " is mandatory";
                return;
            }
        }
        // A malformed Base64 key or an unusable key length throws out of build here, before status
        // is changed.
        AesEncryptor encryptor = new AesEncryptor();
        encryptor.setKey(request.encKey);
        // encKey is left out of the text, and responseUrl comes before trnRemarks. Example: O1,
        // M1, 100, INR, S, url, r gives O1|M1|100|INR|S|url|r before encryption.
        request.reqMsg = encryptor.encrypt(String.join("|", request.orderId, request.mid, request.trnAmt,
                request.trnCurrency, request.meTransReqType, request.responseUrl, request.trnRemarks));
        request.status = "Success";
    }
}
