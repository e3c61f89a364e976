/*
 * Stand-in for the WeChat open SDK's PayReq (com.tencent.mm.opensdk.modelpay), which can't be had
 * here: a WeChat Pay request, signed by the pay server.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
