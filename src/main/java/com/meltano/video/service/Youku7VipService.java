/*
 * Grants a 7-yuan Youku membership by placing a signed order with an external endpoint, and
 * records each attempt in a VipLog. giveVip checks eligibility first. It then picks an order id,
 * reusing an earlier one for the same user and channel if one exists, builds sorted parameters,
 * signs them with HMAC-MD5 and sends a GET. It retries once when the call throws or the reply
 * lacks an error field. The reply becomes a result code, and the grant is stored through
 * vipControlService. Every call that reaches the try block writes its log in the finally block
 * through saveLog.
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
public class Youku7VipService {

    //优酷7元领取活动ID
    private static final String ACTIVITY_ID_7_2019 = "20190524569195";

    //应用签名密钥
    private static final String AppSecret = "YOUR_APP_SECRET";

    //优酷发放会员接口地址
    @Value("${partner.youku.url:https://vapi.youku.com/operation/business/create_business_order}")
    private String ORDER_URL;
    private static final Logger log = LoggerFactory.getLogger("viplog");

    @Autowired
    private SysDao sysDao;

    @Autowired
    private VipDao vipDao;

    @Autowired
    VipControlService vipControlService;

    /**
     * 向优酷赠送会员（7元）
     *
     * @param activityInfo
     */
    public void giveVip(VipInfo activityInfo) throws BussinessException {

        //判断该用户或该渠道活动是否已经领取
        vipControlService.canGiveVip(activityInfo);

        // The log starts as a success with empty error info; later steps overwrite these fields
        // when something fails.
        VipLog vipLog = new VipLog();
        vipLog.setResultcode("0");
        vipLog.setErrorinfo("");
        vipLog.setUserid(activityInfo.getUserid());
        vipLog.setActivityType(activityInfo.getActivetype());// 同渠道编码
        vipLog.setUsertype(activityInfo.getUsertype());
        vipLog.setType(activityInfo.getType());
        vipLog.setUserval(activityInfo.getUserval());
        boolean flagCorp = false;
        String toCorpOrderid = null;
        //分梯队
        if (activityInfo.getVippool() != null && !"".equals(activityInfo.getVippool().trim())) {
            // A vippool that is not blank after trimming narrows the earlier-order lookup to that
            // pool.
            toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(), activityInfo.getVippool());
        } else {
            toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
        }

        // A non-empty id means an earlier order exists, and that id is sent as out_order_no
        // instead of a fresh id from sysDao.
        if (toCorpOrderid != null && !"".equals(toCorpOrderid)) {
            flagCorp = true;
        }

        // TreeMap iterates keys in ascending order: activity_id, mobile, out_order_no, timestamp,
        // type.
        Map<String, String> param = new TreeMap<String, String>();

        try {
            String order_id = null;
            if (flagCorp) {
                order_id = toCorpOrderid;
            } else {
                order_id = sysDao.getId();
            }

            String begintime = sysDao.getSysTime();
            String endtime = sysDao.getLastDay();

            vipLog.setOrderid(order_id);
            vipLog.setBegintime(begintime);
            vipLog.setEndtime(endtime);
            //调用第三方
            String user = activityInfo.getUserval();

            String timestamp = TimeUtil.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String type = "2";

            // type defaults to "2". A usertype of "5" gives "3", and "4" or any other value keeps
            // "2". A null usertype makes the switch throw NullPointerException, which ends as code
            // 8000.
            switch (activityInfo.getUsertype()) {
                case "4":
                    type = "2";
                    break;
                case "5":
                    type = "3";
                    break;
            }
            String activity_id = "";
            // 7元优酷会员
            if ("1167".equals(activityInfo.getSpid())) {
                activity_id = ACTIVITY_ID_7_2019;
            } else {
                throw new BussinessException("9088", "该产品不能领取会员");
            }

            vipLog.setVipdays("31");

            param.put("activity_id", activity_id);
            param.put("out_order_no", order_id);
            param.put("timestamp", timestamp);
            param.put("type", type);
            param.put("mobile", user);

            String urlParam = URLUtil.mapToUrl(param);
            log.debug("============签名前查询字符串============");
            log.debug(urlParam);
            // The signature covers the query string built before sign is added, so sign is not
            // part of what it signs.
            String sign = HMAC.hmacDigest(urlParam, AppSecret, "HmacMD5");
            param.put("sign", sign);

            log.debug("============签名后url============");
            String url = URLUtil.mapToUrl(ORDER_URL, param);
            log.debug(url);
            String result = null;
            // Set when the request or the JSON parsing throws.
            boolean flag9070 = false;
            YoukuResponse obj = null;
            try {
                vipLog.setOutput(JSON.toJSONString(param));//请求参数
                result = URLUtil.get(url);
                vipLog.setReturnput(result);//优酷返回
                log.debug(result);
                obj = JSON.parseObject(result, YoukuResponse.class);
            } catch (Exception e) {
                // Exception text is stored only when no response body was captured. It is cut to
                // 240 characters, so a 300-character message keeps its first 240.
                if (vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())) {
                    String errorInfotmp = e.getClass().getName() + ": " + e.getMessage();
                    if (errorInfotmp.length() > 240) {
                        vipLog.setReturnput(errorInfotmp.substring(0, 240));
                    } else {
                        vipLog.setReturnput(errorInfotmp);
                    }
                }
                flag9070 = true;
            }
            //重试
            if (flag9070 || result == null || obj == null || obj.getYouku_public_response() == null || obj.getYouku_public_response().getError() == null) {
                result = null;
                flag9070 = false;
                obj = null;
                vipLog.setResultcode("9070");
                vipLog.setErrorinfo("赠送会员超时或者异常");

                log.info(JSON.toJSONString(vipLog));
                vipLog.setReturnput("");
                vipLog.setResultcode("");
                vipLog.setErrorinfo("");
                try {
                    result = URLUtil.get(url);
                    vipLog.setReturnput(result);//优酷返回
                    obj = JSON.parseObject(result, YoukuResponse.class);
                } catch (Exception e) {
                    if (vipLog.getReturnput() == null || "".equals(vipLog.getReturnput().trim())) {
                        String errorInfotmp = e.getClass().getName() + ": " + e.getMessage();
                        if (errorInfotmp.length() > 240) {
                            vipLog.setReturnput(errorInfotmp.substring(0, 240));
                        } else {
                            vipLog.setReturnput(errorInfotmp);
                        }
                    }
                    flag9070 = true;
                }
            }
            // If the retry also fails, 9070 is thrown before saveVipGive is reached, so no grant
            // record is made on this path.
            if (flag9070 || result == null || obj == null || obj.getYouku_public_response() == null || obj.getYouku_public_response().getError() == null) {
                vipLog.setResultcode("9070");
                vipLog.setErrorinfo("赠送会员超时或者异常");
                throw new BussinessException("9070", "赠送会员超时或者异常");
            } else {
                YoukuResponse.Response response = obj.getYouku_public_response();
                boolean orderState = response.getResult() != null && response.getResult().isOrder_state();
                String msg = response.getMsg();
                String code = response.getError();
                // Result code "0" means success in the log, so an error value of "0" is rewritten
                // to "-0" and cannot be mistaken for success.
                if ("0".equals(code)) {
                    code = "-0";
                }
                boolean flagvip = false;
                // Success needs both error "1" and a true order_state. For example, error "1" with
                // a null result fails and is logged with code "1".
                if ("1".equals(code) && orderState) {
                    flagvip = true;
                }
                try {
                    // When a reused order now succeeds and earlier 9070 records exist for it,
                    // those records are updated. Exceptions here are printed and ignored so the
                    // grant is still recorded.
                    if (flagCorp && flagvip && vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid) > 0) {
                        //更新旧的
                        vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1", "订单重试表明：此订单失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed grant keeps the endpoint's error code and message, and a successful one
                // records "0".
                vipLog.setResultcode(flagvip ? "0" : code);
                vipLog.setErrorinfo(msg);
                //记录领取会员
                vipControlService.saveVipGive(activityInfo, vipLog.getResultcode());
                // The grant is recorded before this check, so a failure is saved with its code and
                // then thrown as 9071.
                if (!flagvip) {
                    throw new BussinessException("9071", "赠送会员失败(" + msg + ")");
                }
            }

        } catch (Exception e) {
            // Every exception, including 9088, 9070 and 9071, is handed to vipLog.fail. Business
            // exceptions are rethrown as they are, and any other exception becomes code 8000 with
            // its message.
            e.printStackTrace();
            vipLog.fail(e);
            if (e instanceof BussinessException) {
                throw (BussinessException) e;
            } else {
                throw new BussinessException("8000", e.getMessage());
            }
        } finally {
            // Runs on success and failure alike, so each attempt past eligibility leaves one info
            // log line and one database row.
            log.info(JSON.toJSONString(vipLog));
            saveLog(vipLog);
        }

    }

    /**
     * Fills null fields before the insert: returnput and errorinfo become empty strings and
     * resultcode becomes "-0", so a row never has nulls in these fields.
     */
    public void saveLog(VipLog vipLog) {
        if (vipLog.getReturnput() == null) {
            vipLog.setReturnput("");
        }
        if (vipLog.getResultcode() == null) {
            vipLog.setResultcode("-0");
        }
        if (vipLog.getErrorinfo() == null) {
            vipLog.setErrorinfo("");
        }
        vipDao.insert(vipLog);
    }

}
