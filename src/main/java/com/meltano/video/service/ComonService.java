/*
 * Validates incoming order, cancellation, async-list, VIP and SMS-activity requests before they
 * are processed, and decides whether an order may proceed in the caller's province. Each signature
 * check rejects an empty signature, loads a shared secret, joins the request fields with that
 * secret in a fixed order, and compares the MD5Encode digest with the supplied signature. The
 * secret is either the pwd of the cpid/spid record from CpSpDao or the password of the channel
 * from ChannelDao. Failures are raised as BussinessException with code 9054. checkOrder runs the
 * timestamp check before the cpid/spid signature check. valiProvinceLimit reads a cpid whitelist
 * from the dictionary and blocking rows from the common-config table.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityMsgBean;
import com.meltano.video.bean.AsynOrderBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ChannelDao;
import com.meltano.video.mapper.CommConfDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.util.MD5;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 通用服务，处理通用逻辑
 * 
 */
@Component
public class ComonService {

    /**
     * 日志对象
     */
    private static Logger log = Logger.getLogger(ComonService.class);

    /**
     * Supplies the cpid/spid record whose pwd is the secret for checkSign, checkGetVipSign,
     * checkGetMsgSign and checkQueryVipSign.
     */
    @Autowired
    private CpSpDao cpSpDao;

    /**
     * Supplies the per-channel password used by the channel-keyed checks: both async checks,
     * checkSignChannel, checkSignChannelQuery and checkChannelQueryVipSign.
     */
    @Autowired
    private ChannelDao channelDao;

    /**
     * Read only for the notProvinceLimitcpid key in valiProvinceLimit.
     */
    @Autowired
    private DictionaryDao dictionaryDao;

    /**
     * Queried for province/channel/interface/type rows that block an order in valiProvinceLimit.
     */
    @Autowired
    private CommConfDao commConfDao;

    /**
     *
     * 校验订购，取消订购参数
     * 
     * @param orderInfo
     *            订购与取消订购的bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkOrder(OrderInfo orderInfo) throws BussinessException {
        // 完成timestamp校验
        checkTimestamp(orderInfo.getTimestamp());
        // 完成签名校验
        checkSign(orderInfo);
    }

    /**
     *
     * 校验订购，取消订购参数
     * 
     * @param asynOrderBean
     *            异步列表bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkSignAsyn(AsynOrderBean asynOrderBean) throws BussinessException {

        // The signed string is orderid+channel+timestamp+action+password; for example orderid
        // "o1", channel "ch", timestamp "100", action "add" and password "k" give MD5 of
        // "o1ch100addk". A null field is concatenated as the text "null".
        String sign = asynOrderBean.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }

        String pwd = channelDao.queryChannel(asynOrderBean.getChannel())
                .getPassword();

        String localSign = MD5.MD5Encode(asynOrderBean.getOrderid()
                + asynOrderBean.getChannel()
                + asynOrderBean.getTimestamp()
                + asynOrderBean.getAction()
                + pwd);

        // 校验签名
        if (!localSign.equals(asynOrderBean.getSignature())) {
            // The comparison is exact and case-sensitive, so the caller must produce the same hex
            // casing that MD5Encode returns.
            throw new BussinessException("9054", "signature校验失败");
        }
    }

    /**
     *
     * 校验异步查询列表参数
     * 
     * @param asynOrderBean
     *            异步列表bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkSignAsynQuery(AsynOrderBean asynOrderBean) throws BussinessException {
        System.out.println(JSON.toJSONString(asynOrderBean));
        String sign = asynOrderBean.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }

        String pwd = channelDao.queryChannel(asynOrderBean.getChannel())
                .getPassword();

        // Unlike checkSignAsyn, the query variant leaves out action:
        // orderid+channel+timestamp+password.
        String localSign = MD5.MD5Encode(asynOrderBean.getOrderid()
                + asynOrderBean.getChannel()
                + asynOrderBean.getTimestamp()
                + pwd);

        // 校验签名
        if (!localSign.equals(asynOrderBean.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }
    }

    /**
     *
     * 校验订购，取消订购参数
     * 
     * @param orderInfo
     *            订购与取消订购的bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkSign(OrderInfo orderInfo) throws BussinessException {
        String sign = orderInfo.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        // The secret belongs to the cpid/spid pair, not to a channel.
        CpSpBean cpSpBean = cpSpDao.getCpSp(orderInfo.getCpid(),
                orderInfo.getSpid());
        if (cpSpBean == null) {
            // An unknown pair is reported as 9059, separately from a wrong signature (9054).
            throw new BussinessException("9059", "cpid/spid参数不正确");
        }
        String pwd = cpSpBean.getPwd();
        // Field order is cpid+spid+userid+pwd+timestamp, with the secret placed before the
        // timestamp; reordering any part changes the digest and breaks existing callers.
        String localSign = MD5.MD5Encode(orderInfo.getCpid()
                + orderInfo.getSpid()
                + orderInfo.getUserid()
                + pwd
                + orderInfo.getTimestamp());

        // 校验签名
        if (!localSign.equals(orderInfo.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }

    }

    /**
     *
     * 校验订购，取消订购参数
     * 
     * @param orderInfo
     *            订购与取消订购的bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkSignChannel(OrderInfo orderInfo) throws BussinessException {
        // Keyed by the channel password rather than cpid/spid.
        String sign = orderInfo.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        String pwd = channelDao.queryChannel(orderInfo.getChannel())
                .getPassword();
        // Field order is orderid+type+cpid+spid+userid+password+timestamp.
        String localSign = MD5.MD5Encode(orderInfo.getOrderid()
                + orderInfo.getType()
                + orderInfo.getCpid()
                + orderInfo.getSpid()
                + orderInfo.getUserid()
                + pwd
                + orderInfo.getTimestamp());

        // 校验签名
        if (!localSign.equals(orderInfo.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }

    }

    /**
     *
     * 校验订购，取消订购参数
     * 
     * @param orderInfo
     *            订购与取消订购的bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkSignChannelQuery(OrderInfo orderInfo) throws BussinessException {
        String sign = orderInfo.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        String pwd = channelDao.queryChannel(orderInfo.getChannel())
                .getPassword();
        // Same field order as checkSign, but the secret comes from the channel instead of the
        // cpid/spid pair, and orderid and type are not signed.
        String localSign = MD5.MD5Encode(orderInfo.getCpid()
                + orderInfo.getSpid()
                + orderInfo.getUserid()
                + pwd
                + orderInfo.getTimestamp());

        // 校验签名
        if (!localSign.equals(orderInfo.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }

    }

    /**
     *
     * 校验赠送VIP参数
     * 
     * @param activityInfo
     *            活动bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkGetVipSign(VipInfo activityInfo) throws BussinessException {
        String sign = activityInfo.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        CpSpBean cpSpBean = cpSpDao.getCpSp(activityInfo.getCpid(),
                activityInfo.getSpid());
        String pwd = cpSpBean.getPwd();
        // Field order is userid+userval+pwd+timestamp; cpid and spid only select the secret and
        // are not part of the signed string.
        String localSign = MD5.MD5Encode(activityInfo.getUserid()
                + activityInfo.getUserval()
                + pwd
                + activityInfo.getTimestamp());

        // 校验签名
        if (!localSign.equals(activityInfo.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }
    }

    /**
     *
     * 校验获取短信内容参数
     * 
     * @param activityMsgBean
     *            活动对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkGetMsgSign(ActivityMsgBean activityMsgBean) throws BussinessException {
        String sign = activityMsgBean.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        CpSpBean cpSpBean = cpSpDao.getCpSp(activityMsgBean.getCpid(),
                activityMsgBean.getSpid());
        // TreeMap iterates keys alphabetically, so pairs are appended in the order cpid, serialid,
        // spid, timestamp, type, userid whatever order the puts use. With values c, s, p, t, y, u
        // and pwd k, the signed text is "cpidcserialidsspidptimestamptypeyuseriduk".
        Map<String, String> map = new TreeMap<String, String>();
        map.put("cpid", activityMsgBean.getCpid());
        map.put("spid", activityMsgBean.getSpid());
        map.put("userid", activityMsgBean.getUserid());
        map.put("serialid", activityMsgBean.getSerialid());
        map.put("timestamp", activityMsgBean.getTimestamp());
        map.put("type", activityMsgBean.getType());
        StringBuilder str = new StringBuilder();
        for (String key : map.keySet()) {
            str.append(key);
            // A null value is appended as "null", so the client must sign that text for absent
            // fields.
            str.append(map.get(key));
        }
        String pwd = cpSpBean.getPwd();
        // The secret goes last, with no key name in front of it.
        str.append(pwd);
        String localSign = MD5.MD5Encode(str.toString());
        System.out.println("localSign=" + localSign);
        System.out.println("Signature=" + activityMsgBean.getSignature());
        // 校验签名
        if (!localSign.equals(activityMsgBean.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }
    }

    /**
     *
     * 校验查询VIP参数
     * 
     * @param activityInfo
     *            活动bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkQueryVipSign(VipInfo activityInfo) throws BussinessException {
        String sign = activityInfo.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        CpSpBean cpSpBean = cpSpDao.getCpSp(activityInfo.getCpid(),
                activityInfo.getSpid());
        String pwd = cpSpBean.getPwd();
        // Field order is userid+pwd+timestamp.
        String localSign = MD5.MD5Encode(activityInfo.getUserid()
                + pwd
                + activityInfo.getTimestamp());

        // 校验签名
        if (!localSign.equals(activityInfo.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }

    }

    /**
     *
     * 校验查询VIP参数
     * 
     * @param activityInfo
     *            活动bean对象
     * @throws BussinessException
     *             业务异常
     */
    public void checkChannelQueryVipSign(VipInfo activityInfo) throws BussinessException {
        String sign = activityInfo.getSignature();

        if (StringUtils.isEmpty(sign)) {
            throw new BussinessException("9054", "signature不能为空");
        }
        String pwd = channelDao.queryChannel(activityInfo.getChannel())
                .getPassword();
        // Field order is userid+activetype+channel+password+timestamp.
        String localSign = MD5.MD5Encode(activityInfo.getUserid()
                + activityInfo.getActivetype()
                + activityInfo.getChannel()
                + pwd
                + activityInfo.getTimestamp());

        // 校验签名
        if (!localSign.equals(activityInfo.getSignature())) {
            throw new BussinessException("9054", "signature校验失败");
        }

    }

    /**
     *
     * 校验timestamp,计算误差在5分钟以内
     * 
     * @param strtimestamp
     *            时间对象字符串
     * @throws BussinessException
     *             业务异常
     */
    public void checkTimestamp(String strtimestamp) throws BussinessException {
        // 判断是否为空
        if (StringUtils.isEmpty(strtimestamp)) {
            throw new BussinessException("9052", "timestamp参数不能为空");
        }
        // NumberUtils.toLong returns 0 for non-numeric input, so a malformed value ends up as
        // expired (9053) rather than as a parse error.
        long timestamp = NumberUtils.toLong(strtimestamp);
        // 获取当前时间
        long nowTimestamp = System.currentTimeMillis() / 1000;
        // 校验时间戳
        if (Math.abs(nowTimestamp - timestamp) > (5 * 60)) {
            // Seconds are compared in both directions: with now at 1000, 700 and 1300 pass, while
            // 699 and 1301 fail.
            throw new BussinessException("9053", "timestamp已失效");
        }
    }

    /**
     * 校验办理省份限制，命中限制配置时抛出业务异常
     */
    public void valiProvinceLimit(OrderInfo orderInfo) throws BussinessException {
        // Kept outside the try so the finally block can tell whether a block was raised.
        boolean haspass = true;
        String errorInfo = "";// 提示信息
        String errorcode = "";

        List<HashMap> confList = null;
        try {
            String notProvinceLimitcpid = dictionaryDao.getValue("notProvinceLimitcpid");//不受省份业务限制的cpid
            if (!StringUtils.isEmpty(notProvinceLimitcpid) && !StringUtils.isEmpty(orderInfo.getCpid())) {
                // Whitelist entries are matched exactly after a plain comma split, so "a, b"
                // yields " b", which does not match cpid "b".
                List<String> cpids = Arrays.asList(notProvinceLimitcpid.split(","));
                if (cpids != null && cpids.contains(orderInfo.getCpid())) {
                    return;
                }
            }
            String province = orderInfo.getProvince();
            orderInfo.getArea();
            String invokeface = orderInfo.getInvokeface();
            // Type is "1" only for the cancel interface and "0" for every other interface value.
            String type = "0";
            if ("cancel".equals(invokeface)) {
                type = "1";
            }
            String channel = orderInfo.getChannel();
            if (StringUtils.isEmpty(province)) {
                // An empty province becomes the wildcard "*" passed to the limit query.
                province = "*";
            }
            if (StringUtils.isEmpty(invokeface)) {
                // Without an interface name no limit is looked up and the order is allowed.
                return;
            }
            if (StringUtils.isEmpty(province)) {
                province = "*";
            }
            if (StringUtils.isEmpty(type)) {
                type = "*";
            }
            if (StringUtils.isEmpty(channel)) {
                channel = "*";
            }
            confList = commConfDao.qryProvInvokeLimit(province, channel, invokeface, type);
            // Any returned row blocks the request; the row contents are not read.
            if (confList != null && confList.size() > 0) {
                haspass = false;
                errorcode = "9003";
                errorInfo = "您号码的归属地暂未开放该业务，敬请期待。";
                // The message includes the province only when one was supplied.
                if (province.equals("*") == false) {
                    errorInfo = "您号码的归属地" + province + "暂未开放该业务，敬请期待。";
                }
                // For Guangdong with type "0", a different message replaces the province message.
                if ("广东".equals(province) && "0".equals(type)) {
                    errorInfo = "业务平台满载，正在升级中，暂时无法受理新用户订购，敬请谅解！";
                }
                throw new BussinessException(errorcode, errorInfo);
            }
        } catch (Exception e) {
            // Business errors reach the caller. Any other exception is logged and swallowed, so
            // the method returns normally and the order is not blocked.
            if (e instanceof BussinessException) {
                throw e;
            } else {
                e.printStackTrace();
                if (orderInfo != null) {
                    log.error(orderInfo.getUserid() + "，" + orderInfo.getSpid() + "，" + "order" + "，验证办理省份限制出现异常，" + e.getMessage(), e);
                }
            }
        } finally {
            // Runs only when a block was raised; it logs the province as given on orderInfo, not
            // the "*" substitute.
            if (haspass == false) {
                log.info(haspass + "，confList=>" + confList + "，province=>" + orderInfo.getProvince() + "，userid=>" + orderInfo.getUserid() + "，invokeface=>order" + "，channel=>" + orderInfo.getChannel()
                        + "，type=>" + orderInfo.getType() + "，" + "办理省份限制返回信息：errorcode=>" + errorcode + "，errorInfo=>" + errorInfo);
            }
        }

    }

    /**
     * Standalone entry point that prints the MD5Encode digest of a fixed string; none of the
     * service methods call it.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(MD5.MD5Encode("jTjSV5V08j0XHeLZcUR13QhW9MHpjhzc/+6Tpcu0zq828Ey/hAWi3A==tenc12341520783541"));
    }

}
