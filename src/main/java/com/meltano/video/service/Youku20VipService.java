/*
 * Grants a 31-day membership through a partner's HTTP order endpoint and records each attempt that
 * passes the initial check. giveVip first lets VipControlService approve the request. It then
 * reuses a stored order number for the user and activity, or draws a new one from SysDao, signs
 * the sorted request parameters with HMAC-MD5 and sends the GET request up to twice. A reply
 * counts as success only when its error code is "1" and its order state is true. One VipLog is
 * filled along the way and written through saveLog in the finally block, on both success and
 * failure.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.pojo.YoukuResponse;
import com.meltano.video.util.HMAC;
import com.meltano.video.util.TimeUtil;
import com.meltano.video.util.URLUtil;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class Youku20VipService
{

    /**
     * Activity id sent for spid "1167", which is the only spid giveVip accepts.
     */
    private static final String ACTIVITY_ID_31_youku20 = "20190808880642";

    private static final String AppSecret = "YOUR_APP_SECRET";

    /**
     * Endpoint taken from partner.youku.url; the literal after the colon is used when the property
     * is absent.
     */
    @Value("${partner.youku.url:https://vapi.youku.com/operation/business/create_business_order}")
    private String ORDER_URL;

    private static final Logger log = LoggerFactory.getLogger("viplog");

    @Autowired
    private SysDao sysDao;

    @Autowired
    private VipDao vipDao;

    @Autowired
    VipControlService vipControlService;

    @Autowired
    ComplementSendService complementSendService;

    /**
     * Throws BussinessException with the partner's code path: 9088 for an unsupported spid, 9070
     * when both sends fail or return unparseable replies, 9071 for a partner refusal, and 8000
     * wrapping any other exception.
     */
    public void giveVip(VipInfo activityInfo) throws BussinessException {
        vipControlService.canGiveVip(activityInfo);

        VipLog vipLog = new VipLog();
        vipLog.setResultcode("0");
        vipLog.setErrorinfo("");
        vipLog.setUserid(activityInfo.getUserid());
        vipLog.setActivityType(activityInfo.getActivetype());
        vipLog.setUsertype(activityInfo.getUsertype());
        vipLog.setType(activityInfo.getType());
        vipLog.setUserval(activityInfo.getUserval());

        boolean flagCorp = false;
        String toCorpOrderid = null;
        // A null, empty or whitespace-only vippool falls back to the lookup that ignores the pool.
        if (activityInfo.getVippool() == null || "".equals(activityInfo.getVippool().trim())) {
            toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
        }
        else {
            toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(),
                    activityInfo.getVippool());
        }
        // A non-empty stored order id makes this a resend of an earlier order, so the same
        // out_order_no goes to the partner again instead of a fresh id.
        if (!(toCorpOrderid == null || "".equals(toCorpOrderid))) {
            flagCorp = true;
        }

        Map<String, String> param = new TreeMap<String, String>();
        try {
            // 订单号
            String order_id = null;
            if (flagCorp) {
                order_id = toCorpOrderid;
            }
            else {
                order_id = sysDao.getId();
            }
            // 开始时间
            String begintime = sysDao.getSysTime();
            // 结束时间
            String endtime = sysDao.getLastDay();

            vipLog.setOrderid(order_id);
            vipLog.setBegintime(begintime);
            vipLog.setEndtime(endtime);

            String user = activityInfo.getUserval(); // 手机号
            String timestamp = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");// 时间戳
            String type = "2";

            // A null usertype makes this String switch throw NullPointerException, which ends up
            // as code 8000; values other than "4" and "5" keep type "2".
            switch (activityInfo.getUsertype()) {
                case "4":
                    type = "2";
                    break;
                case "5":
                    type = "3";
                    break;
                default:
                    break;
            }

            String activity_id = "";
            if ("1167".equals(activityInfo.getSpid())) {
                activity_id = ACTIVITY_ID_31_youku20;
                vipLog.setVipdays("31");
            }
            else {
                throw new BussinessException("9088", "该产品不能领取会员");
            }

            param.put("activity_id", activity_id);// 活动id
            param.put("out_order_no", order_id);// 我方订单号
            param.put("timestamp", timestamp);// 时间戳
            param.put("type", type);// 会员类型
            param.put("mobile", user);// 手机号
            
            // The TreeMap keeps its keys in alphabetical order, so the string that gets signed is
            // built from a fixed key order.
            String urlParam = URLUtil.mapToUrl(param);
            log.debug("============签名前查询字符串============");
            log.debug(urlParam);
            String sign = HMAC.hmacDigest(urlParam, AppSecret, "HmacMD5");

            // sign is added only after the digest is computed, so it is never part of its own
            // signed input.
            param.put("sign", sign);

            log.debug("============签名后url============");
            String url = URLUtil.mapToUrl(ORDER_URL, param);
            log.debug(url);

            // 第一次发送
            String result = null;
            boolean flag9070 = false;
            YoukuResponse obj = null;
            try {
                vipLog.setOutput(JSON.toJSONString(param));
                result = URLUtil.get(url);
                vipLog.setReturnput(result);
                log.debug(result);
                obj = JSON.parseObject(result, YoukuResponse.class);
            }
            catch (Exception e) {
                // A reply body already stored is kept; only when none arrived is the exception
                // name and message logged, cut to 240 characters.
                if (vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())) {
                    String errorInfotmp = e.getClass().getName() + ": " + String.valueOf(e.getMessage());
                    if (errorInfotmp.length() > 240) vipLog.setReturnput(errorInfotmp.substring(0, 240));
                    else vipLog.setReturnput(errorInfotmp);
                }
                flag9070 = true;
            }

            // 返回报文有误
            if (flag9070 || result == null || obj == null || obj.getYouku_public_response() == null
                    || obj.getYouku_public_response().getError() == null) {
                // The state is reset so the second send is judged on its own. The first failure is
                // written only to the text log, not to the database.
                result = null;
                flag9070 = false;
                obj = null;

                vipLog.setResultcode("9070");
                vipLog.setErrorinfo("赠送会员超时或者异常");
                // 失败日志
                log.info(JSON.toJSONString(vipLog));

                // The fields are cleared so the values of the failed first send do not leak into
                // the record of the second one.
                vipLog.setReturnput("");
                vipLog.setResultcode("");
                vipLog.setErrorinfo("");

                // 第二次发送
                try {
                    result = URLUtil.get(url);
                    vipLog.setReturnput(result);
                    obj = JSON.parseObject(result, YoukuResponse.class);

                }
                catch (Exception e) {
                    if (vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())) {
                        String errorInfotmp = e.getClass().getName() + ": " + String.valueOf(e.getMessage());
                        if (errorInfotmp.length() > 240) vipLog.setReturnput(errorInfotmp.substring(0, 240));
                        else vipLog.setReturnput(errorInfotmp);
                    }
                    flag9070 = true;

                }

            }
            // The reply is rejected when the request failed or the reply lacks the public response
            // or its error field. After two rejected sends, the 9070 code is set before throwing
            // so that the finally block saves it.
            if (flag9070 || result == null || obj == null || obj.getYouku_public_response() == null
                    || obj.getYouku_public_response().getError() == null) {
                vipLog.setResultcode("9070");
                vipLog.setErrorinfo("赠送会员超时或者异常");
                throw new BussinessException("9070", "赠送会员超时或者异常");
            }

            YoukuResponse.Response response = obj.getYouku_public_response();

            boolean orderState = response.getResult() != null && response.getResult().isOrder_state();
            String msg = response.getMsg();
            String code = response.getError();
            // The partner code "0" is stored as "-0" because "0" in resultcode means success here.
            // For example, error "0" with order_state false is recorded as "-0", not as a grant.
            if ("0".equals(code)) code = "-0";

            boolean flagvip = false;
            // Both conditions are needed: code "1" with order_state false, or a missing result, is
            // treated as a failure.
            if ("1".equals(code) && orderState) {
                flagvip = true;
            }

            // 订单重试表明 ：此订单失败
            try {
                // Only a successful resend of a reused order marks its earlier 9070 rows with
                // status "1". Errors here are printed and ignored so that the grant still counts.
                if (flagCorp && flagvip) {
                    if (vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid) > 0) {
                        vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // On failure the partner's own code is kept for the complement and give records, which
            // both run before the 9071 throw.
            vipLog.setResultcode(flagvip ? "0" : code);
            vipLog.setErrorinfo(msg);

            // 补单使用获取
            complementSendService.updateJoinAccount(activityInfo, vipLog.getResultcode(), msg, order_id);
            // 保存领取记录
            vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());

            if (!flagvip) {
                // 异常信息
                throw new BussinessException("9071", "赠送会员失败(" + msg + ")");
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            vipLog.fail(e);
            // Business exceptions, including the 9071 above, are rethrown unchanged; any other
            // exception becomes 8000 with its message. In both cases vipLog.fail records it first.
            if (e instanceof BussinessException) {
                throw (BussinessException) e;
            }
            throw new BussinessException("8000", e.getMessage());
        }
        finally {
            // The finally block logs and saves every attempt that got past canGiveVip; a refusal
            // from canGiveVip comes before the log object exists and is not saved here.
            log.info(JSON.toJSONString(vipLog));
            saveLog(vipLog);
        }

    }

    /**
     * 保存会员赠送日志
     * 
     * @param vipLog
     */
    public void saveLog(VipLog vipLog) {

        // Null fields are replaced before insert: a missing result code defaults to "-0", never to
        // the success value "0".
        if (vipLog.getReturnput() == null) vipLog.setReturnput("");
        if (vipLog.getResultcode() == null) vipLog.setResultcode("-0");
        if (vipLog.getErrorinfo() == null) vipLog.setErrorinfo("");

        vipDao.insert(vipLog);
    }

}
