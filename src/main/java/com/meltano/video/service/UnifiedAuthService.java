/*
 * Sends a user's order to a remote unified-auth service when the SP record's sync flag is "1", and
 * separately reports remaining-user syncs. syncOrder loads the SP and asks checkNeededSyncOrder
 * whether to skip. It then has assembleOrderBean (with setDate) build the JSON payload and POSTs
 * it. Both public methods write a generated sequence into the caller's OrderInfo id. Any
 * resultcode other than "0000" becomes a BussinessException carrying the remote code.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.SPInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.SpDao;
import com.meltano.video.pojo.OrderBean;
import com.meltano.video.pojo.Product;
import com.meltano.video.pojo.SpProduct;
import com.meltano.video.util.SequenceUtils;
import com.meltano.video.util.TimeUtil;
import com.meltano.video.util.URLUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 统一认证中心
 */
@Service
public class UnifiedAuthService {

    @Autowired
    private SpDao spDao;

    @Autowired
    private OrderDao orderDao;

    private static final Logger LOGGER = LoggerFactory.getLogger("unified");


    private static final String AUTH_URL = "http://10.199.99.51:809/unifiedauth/ordersync";
    private static final String AUTH_REMAINSYNC_URL = "http://10.199.99.51:809/unifiedauth/remainUserSync";

    /**
     * Returns true both when no sync is needed and on success; it never returns false, because
     * failures are thrown.
     */
    public Boolean syncOrder(OrderInfo orderInfo) throws Exception {
        SPInfo spInfo = spDao.findById(orderInfo.getSpid());

        if (!checkNeededSyncOrder(orderInfo, spInfo)) {
            return true;
        }
        OrderBean orderBean = assembleOrderBean(orderInfo, spInfo);
        ObjectMapper mapper = new ObjectMapper();
        // The token is non-empty here because checkNeededSyncOrder rejects empty tokens, so the
        // replace below always has something to mask.
        String json = mapper.writeValueAsString(orderBean);
        // 日志中隐藏用户令牌
        LOGGER.info("【AuthRequ====】" + json.replace(orderInfo.getToken(), "******"));
        String resp = URLUtil.post(AUTH_URL, json, 10000, "application/json");
        LOGGER.info("【AuthResp----】" + resp);

        JSONObject obj = JSON.parseObject(resp);
        // Only the exact string "0000" counts as success; any other code, including a missing one,
        // goes to the exception branch.
        if ("0000".equals(obj.getString("resultcode"))) {
            return true;
        } else {
            throw new BussinessException(obj.getString("resultcode"), "UnifiedAuth Failed:" + obj.getString("resultinfo"));
        }

    }

    /**
     * The flag is trimmed, so " 1 " still enables sync, while null or any other value skips it.
     * The token is checked only after the flag passes, so unflagged SPs accept an empty token.
     */
    private boolean checkNeededSyncOrder(OrderInfo orderInfo, SPInfo spInfo) throws Exception {
        if (spInfo.getNeedunifiedauthsync() == null || !"1".equals(spInfo.getNeedunifiedauthsync().trim())) {
            //无需同步
            return false;
        }
        if (StringUtils.isEmpty(orderInfo.getToken())) {
            throw new BussinessException("8002", "TOKEN参数无效");
        }
        return true;
    }

    private OrderBean assembleOrderBean(OrderInfo orderInfo, SPInfo spInfo) throws SQLException {
        // Ten digits of month, day and time to the second, then a fixed literal, then the
        // SequenceUtils value. The same string becomes the OrderInfo id, seqNumber and orderId.
        String sequence = TimeUtil.dateFormat(new Date(), "MMddHHmmss") + "420010" + SequenceUtils.getSequence();
        orderInfo.setId(sequence);
        OrderBean orderBean = new OrderBean();
        orderBean.setSeqNumber(sequence);
        orderBean.setAccessType(orderInfo.getAccess());
        orderBean.setToken(orderInfo.getToken());
        orderBean.setOrderId(sequence);
        orderBean.setPhone(orderInfo.getUserid());
        orderBean.setPrice(spInfo.getPrice());

        // Access types other than "1" and "2" leave the order method unset.
        if ("1".equals(orderBean.getAccessType())) {
            //自有Portal   1：自有短厅
            orderBean.setOrderMethod("1");
        } else if ("2".equals(orderBean.getAccessType())) {
            //第三方代理商 5：其他
            orderBean.setOrderMethod("5");
        }
        /**
         * 1 包月
         * 0代表包次
         * 3 信息费
         */
        orderBean.setFeeplan(spInfo.getType() == 0 ? "3" : "1");
        //订购关系的操作类型 默认为1
        orderBean.setUpdateType("1");

        orderBean.setSubscribeType("1");
        orderBean.setServiceType("80");

        SpProduct spProduct = new SpProduct(spInfo.getSpid(), spInfo.getSpname());
        orderBean.getSpProduct().add(spProduct);
        Product product = new Product(spInfo.getVacproductid(), spInfo.getSpname());
        orderBean.getProduct().add(product);
        // The payload's spid field is filled from spcode, not from the spid used for the lookup.
        orderBean.setSpid(spInfo.getSpcode());
        orderBean.setSpName(spInfo.getSpcodename());
        orderBean.setDeveloperName("联通在线信息科技有限公司");
        orderBean.setSpServPhone("10010");

        setDate(orderBean);
        return orderBean;
    }

    /**
     * Subscribe, rent and effective times share one "now" string, so they are identical.
     */
    private void setDate(OrderBean orderBean) {
        String format = "yyyyMMddHHmmss";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        String now = TimeUtil.getDateFromFormat(format, calendar);
        orderBean.setSubscribeTime(now);
        orderBean.setRentDate(now);
        orderBean.setEffectiveDate(now);

        //一个月有效
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        orderBean.setExpireDate(TimeUtil.getDateFromFormat(format, calendar));
    }


    /**
     * 同步剩余用户数
     *
     * @param orderInfo
     * @throws BussinessException
     */
    public void remainUserSync(OrderInfo orderInfo) throws BussinessException {
        // Uses the same "1" flag rule as checkNeededSyncOrder, but no token is required for this
        // call.
        SPInfo spInfo = spDao.findById(orderInfo.getSpid());
        if (spInfo.getNeedunifiedauthsync() == null || !"1".equals(spInfo.getNeedunifiedauthsync().trim())) {
            //无需同步
            return;
        }
        // This sequence is built the same way as in assembleOrderBean but independently, so it is
        // a separate value.
        String sequence = TimeUtil.dateFormat(new Date(), "MMddHHmmss") + "420010" + SequenceUtils.getSequence();
        Map<String, String> params = new HashMap<>();
        params.put("userid", orderInfo.getUserid());
        params.put("spid", orderInfo.getSpid());
        params.put("cpid", orderInfo.getCpid());
        params.put("seq", sequence);

        String url = URLUtil.mapToUrl(AUTH_REMAINSYNC_URL, params);
        String resp = null;
        // Any failure of the GET, not only a timeout, is reported as code 10024.
        try {
            resp = URLUtil.get(url);
        } catch (Exception e) {
            throw new BussinessException("10024", "调用订单同步接口超时");
        }
        // The reply is added to the request map so that one log line holds both.
        params.put("response", resp);
        LOGGER.info("【remainUserSycn】" + JSONObject.toJSONString(params));


        JSONObject obj = JSONObject.parseObject(resp);
        String resultcode = obj.getString("resultcode");
        String resultinfo = obj.getString("resultinfo");
        String orderid = obj.getString("seqnumber");
        // The id and remote order id are set before the result check, so they stay on orderInfo
        // even when a BussinessException follows.
        orderInfo.setId(sequence);
        orderInfo.setAuthsycnorderid(orderid);

        if ("0000".equals(resultcode)) {
            return;
        } else {
            throw new BussinessException(resultcode, "UnifiedAuth Failed:" + resultinfo);
        }
    }
}
