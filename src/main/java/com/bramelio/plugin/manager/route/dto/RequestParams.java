/*
 * Plain Serializable carrier of the pre-sign form's fields, so it can travel as the
 * "REQUEST_PARAMS" extra that PayMethodActivity reads; every value, the amount included, stays a
 * String.
 */
package com.bramelio.plugin.manager.route.dto;

import java.io.Serializable;

/** A NowPay pre-sign form's fields (set by name from the form). */
public class RequestParams implements Serializable {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderAmt;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String payChannelType;
    public String mhtReserved;
    public String mhtSignType;
    public String mhtSignature;
    public String consumerId;
    public String version;
}
