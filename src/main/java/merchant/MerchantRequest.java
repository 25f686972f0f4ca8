/*
 * Mutable holder shared by the caller and RequestMessageBuilder: the caller fills the input
 * fields, and build writes status and, on success, reqMsg.
 */
package merchant;

/**
 * The data of a merchant's payment request, and the message made from it.
 */
public final class MerchantRequest {

    public String orderId;
    public String mid;
    public String trnAmt;
    public String trnCurrency;
    public String meTransReqType;
    public String encKey;
    public String responseUrl;
    public String trnRemarks;
    public String status;
    public String reqMsg;
}
