/*
 * Checks and fulfils one activity's claims for a VIP membership, then sends a confirmation SMS.
 * checkVip runs the checks in a fixed order and stops at the first failure by throwing
 * BussinessException. Those checks cover a Redis concurrency gate, the activity type, the
 * timestamp, the activity configuration, an MD5 signature, a mobile check, any earlier claim and a
 * qualifying order. checkActivity copies the activity's begin and end times into the VipInfo, and
 * checkOrderRelation reads them later. giveJoin then records a pending claim, asks VipChangeUtil
 * for the membership, and either rolls the claim back or marks it done and sends the SMS.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveAiqyHBDao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.StrUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.VipChangeUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VipAiqyHBService {

    @Autowired
    private RedisService redisService;
    @Autowired
    private ComonService comonService;
    @Autowired
    private MobService mobService;
    @Autowired
    private SysDao sysdao;
    @Autowired
    private CpSpDao cpSpDao;
    @Autowired
    private ActiveAiqyHBDao activeDao;
    @Autowired
    private ActivityConfigDao activityConfigDao;
    @Autowired
    VipChangeUtil vipChangeUtil;

    private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");

    /**
     * checkAiqy7 rejects every request whose activetype differs from this value.
     */
    private static String activetype = "31";
    private static String vipid = "YOUR_VIP_ID";
    private static String vippwd = "YOUR_VIP_PASSWORD";
    /**
     * giveJoin adds the user id and spid to this prefix, so user "u1" with spid "s9" always gets
     * order id "2020aiqy7hb_u1s9".
     */
    private static String orderid_p = "2020aiqy7hb_";


    /**
     * Redis increments a counter keyed by activity type and user id, and this method reads the
     * result. The first request sees 1 and passes, and a later request for the same key sees 2 or
     * more and is rejected with 8001. A Redis error other than BussinessException is only logged,
     * so the request then goes on unchecked.
     */
    public void checkRedis(VipInfo vipInfo) throws BussinessException {
        try
        {
            long count = redisService.incr("joinvip_"+vipInfo.getActivetype()+"_"+vipInfo.getUserid());
            if(count > 1)
            {
                throw new BussinessException("8001", "并发请求，请稍后再试");
            }
        }
        catch (Exception e)
        {
            if(e instanceof  BussinessException)
                throw e;
            ErrorLOGGER.error("",e);
        }

    }

    public void checkAiqy7(VipInfo vipInfo) throws BussinessException {
        if(!activetype.equals(vipInfo.getActivetype()))
        {
            throw new BussinessException("9083", "无效活动");
        }
    }

    public void checkActivity(VipInfo vipInfo) throws BussinessException {
        System.out.println(JSON.toJSONString(vipInfo));

        if(StringUtils.isEmpty(vipInfo.getActivetype()))
        {
            throw new BussinessException("9083", "Activetype无效");
        }
        ActivityConfigBean activityConfigBean = activityConfigDao.getConfig(vipInfo.getActivetype());
        System.out.println(JSON.toJSONString(activityConfigBean));

        // NumberUtils.toLong yields 0 for text it cannot parse. The request passes only when the
        // status is "0" and the database time falls between begintime and endtime, both ends
        // included.
        if(activityConfigBean == null
                || !activityConfigBean.getStatus().equals("0")
                ||NumberUtils.toLong(sysdao.getSysTime()) > NumberUtils.toLong(activityConfigBean.getEndtime())
                ||NumberUtils.toLong(sysdao.getSysTime()) < NumberUtils.toLong(activityConfigBean.getBegintime()))
        {
            throw new BussinessException("9083", "该活动无效");
        }
        // These times are copied into vipInfo because checkOrderRelation later uses them as its
        // query window, so checkActivity must run before it.
        vipInfo.setBegintime(activityConfigBean.getBegintime());
        vipInfo.setEndtime(activityConfigBean.getEndtime());

        if(!StrUtil.isNotBlank(activityConfigBean.getChannel()))
        {
            throw new BussinessException("8501", "活动订购渠道配置异常");
        }

        if(!StrUtil.isNotBlank(vipInfo.getChannel()))
        {
            throw new BussinessException("8502", "channel参数为空");
        }

        // The request's channel, cpid and spid must each be found by StrUtil.have in the matching
        // comma-separated list from the activity configuration.
        String[] channels = activityConfigBean.getChannel().split(",");
        if(!StrUtil.have(channels,vipInfo.getChannel()))
        {
            throw new BussinessException("8503", "此订购渠道不能参加活动");
        }

        //cpid和spid
        if(!StrUtil.isNotBlank(vipInfo.getCpid()))
        {
            throw new BussinessException("8504", "cpid参数为空");
        }

        if(!StrUtil.isNotBlank(vipInfo.getSpid()))
        {
            throw new BussinessException("8505", "spid参数为空");
        }

        if(!StrUtil.isNotBlank(activityConfigBean.getCpid()))
        {
            throw new BussinessException("8506", "活动CPID配置异常");
        }

        if(!StrUtil.isNotBlank(activityConfigBean.getSpid()))
        {
            throw new BussinessException("8507", "活动SPID配置异常");
        }

        String[] cpids = activityConfigBean.getCpid().split(",");
        String[] spids = activityConfigBean.getSpid().split(",");

        if(!StrUtil.have(cpids,vipInfo.getCpid()))
        {
            throw new BussinessException("8508", "cpid不能参加此活动");
        }

        if(!StrUtil.have(spids,vipInfo.getSpid()))
        {
            throw new BussinessException("8509", "spid不能参加此活动");
        }

    }


    /**
     * The shared secret comes from the cp/sp record. The expected signature is the MD5 of userid,
     * channel, cpid, spid, secret and timestamp, joined in that order with no separators.
     */
    public void checkVipSign(VipInfo vipInfo) throws BussinessException {
        String sign = vipInfo.getSignature();
        if(StringUtils.isEmpty(sign))
        {
            throw new BussinessException("9054", "signature不能为空");
        }

        CpSpBean cpSpBean = cpSpDao.getCpSp(vipInfo.getCpid(), vipInfo.getSpid());
        String pwd = cpSpBean.getPwd();

        String localSign = MD5.MD5Encode(vipInfo.getUserid() + vipInfo.getChannel() +
                vipInfo.getCpid() + vipInfo.getSpid() + pwd + vipInfo.getTimestamp());

        // MessageDigest.isEqual compares the bytes in a time that does not depend on where they
        // first differ, and the comparison is case-sensitive.
        if (!MessageDigest.isEqual(localSign.getBytes(StandardCharsets.UTF_8),
                sign.getBytes(StandardCharsets.UTF_8))) {
            throw new BussinessException("9054", "signature校验失败");
        }
    }


    /**
     * The request is rejected if any claim record already exists for this user, cpid and spid.
     */
    public void checkJoinVip(VipInfo vipInfo) throws BussinessException {
        int joincount = activeDao.getJoinRecord(vipInfo.getUserid(),vipInfo.getCpid(),vipInfo.getSpid());
        if(joincount>0)
        {
            throw new BussinessException(
                    "8510",
                    "您已经领取会员，不能重复领取");
        }
    }

    /**
     * At least one order for this user, cp/sp and channel must fall inside the activity window
     * that checkActivity copied into vipInfo.
     */
    public void checkOrderRelation(VipInfo vipInfo) throws BussinessException {
        int ordercount = activeDao.queryOrderRelation(vipInfo.getUserid(),vipInfo.getCpid(),
                vipInfo.getSpid(),vipInfo.getChannel(),
                vipInfo.getBegintime(),vipInfo.getEndtime());
        if(ordercount<=0)
        {
            throw new BussinessException(
                    "8513",
                    "您没有领取资格，不能领取会员");
        }
    }

    /**
     * The order of these checks matters. The Redis gate runs first, and checkActivity must come
     * before checkOrderRelation because it fills in the begin and end times.
     */
    public void checkVip(VipInfo vipInfo) throws BussinessException {
        this.checkRedis(vipInfo);
        checkAiqy7(vipInfo);
        comonService.checkTimestamp(vipInfo.getTimestamp());
        checkActivity(vipInfo);
        checkVipSign(vipInfo);
        mobService.checkVipMob(vipInfo);
        checkJoinVip(vipInfo);
        checkOrderRelation(vipInfo);
    }


    /**
     * The claim row is inserted with status "1" as pending before the membership is requested. If
     * no row is inserted, the request fails with 8512.
     */
    public void giveJoin(VipInfo vipInfo) throws BussinessException {
        String orderid = orderid_p+vipInfo.getUserid()+vipInfo.getSpid();
        int insertCount = activeDao.insert(vipInfo.getUserid(),vipInfo.getCpid(),vipInfo.getSpid(),"1",vipInfo.getActivetype());
        if(insertCount>0) {
            try
            {
                vipChangeUtil.getVip(vipid,vipInfo.getUserid(),vipInfo.getActivetype(),vippwd,"4",vipInfo.getUserid(),orderid,null,vipInfo.getType()+"");

            }
            catch (BussinessException e)
            {
                // roll back the pending join record when the VIP grant fails
                activeDao.deleteJoining(vipInfo.getUserid(),vipInfo.getCpid(),vipInfo.getSpid());
                throw new BussinessException(
                        "8511",
                        "会员领取失败，请稍后再试");
            }

            // The claim is switched to status "0" only after the grant call returns without an
            // exception.
            activeDao.joinSucceed(vipInfo.getUserid(),vipInfo.getCpid(),vipInfo.getSpid(),"0");
            // sendSMS never throws, so a failed SMS does not undo a completed claim.
            sendSMS(vipInfo.getUserid());
        }
        else
        {
            throw new BussinessException(
                    "8512",
                    "会员领取失败，请稍后再试");
        }
    }

    /**
     * The timestamp is in seconds. The user id is DES-encrypted with the key, and the lowercase
     * SHA sign covers smsid, the encrypted number, the timestamp, the content and the key. The
     * method returns the gateway's response, or null if any step throws.
     */
    private String sendSMS(String userid)
    {
        try {
            String smsid = "YOUR_SMS_ID";
            String key="YOUR_SMS_KEY";
            String content= "【示例通信】7日爱奇艺黄金VIP会员已领取至手机号码"+userid+"，请在爱奇艺登录手机号码使用。";
            String timestamp = System.currentTimeMillis()/1000+"";
            String usermob = DesUtil.encode(userid,key);
            String sign = SHAUtil.shaEncode(smsid+usermob+timestamp+content+key).toLowerCase();
            // The number and the content are URL-encoded only after the sign is computed, so the
            // sign covers the raw values.
            usermob = URLEncoder.encode(usermob,"utf-8");
            String contentStr = URLEncoder.encode(content,"utf-8");
            String url = "http://203.0.113.54/smsbusi/sms/send?userid="+usermob+"&smsid="+smsid+"&timestamp="+timestamp
                    +"&content="+contentStr+"&sign="+sign;
            String resp = URLUtil.get(url);
            System.out.println(url+","+resp);
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
