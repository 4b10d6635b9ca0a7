/*
 * Validates a promotion request and then grants the user a VIP membership, with a promotional SMS
 * afterwards in some cases. checkVip runs the checks in a fixed order. A Redis counter rejects
 * concurrent requests, then the activity type and timestamp are checked. The activity config
 * supplies cpid, spid and a shared password, which the signature check and the userid decryption
 * both need, and a lookup of earlier joins comes last. giveVip records the join, calls the
 * membership grant and marks success, deleting the record if the grant fails; removeRedis clears
 * the key that checkRedis stored in vippool.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveMango3JSDao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;
import com.meltano.video.util.UsermobUtil;
import com.meltano.video.util.VipChangeUtil;

import java.net.URLEncoder;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VipMango3JSService
{
    private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");
    /**
     * checkMango3 accepts only this activity type.
     */
    private static String activetype = "303";
    private static String vipid = "21594";
    private static String vippwd = "VIP_PASSWORD_PLACEHOLDER";

    /**
     * The order id is this prefix plus the decrypted userid, so each user gets one fixed order id.
     */
    private static String orderid_p = "mango3js_";

    @Autowired
    private RedisService redisService;

    @Autowired
    private ComonService comonService;

    @Autowired
    private ActiveMango3JSDao activeDao;
    @Autowired
    private ActivityConfigDao activityConfigDao;
    @Autowired
    private SysDao sysdao;

    @Autowired
    VipChangeUtil vipChangeUtil;

    public void checkRedis(VipInfo vipInfo) throws BussinessException
    {
        try
        {
            // The key is built from the userid before checkVipMob decrypts it, so it holds the
            // encrypted form.
            String key = "joinvip_" + vipInfo.getActivetype() + "_" + vipInfo.getUserid();
            long count = redisService.incr(key);
            // incr returns the value after incrementing, so the first request sees 1 and proceeds,
            // while a second request for the same key sees 2 and is rejected until removeRedis
            // deletes the key.
            if (count > 1)
            {
                throw new BussinessException("8001", "并发请求，请稍后再试");
            }
            else
            {
                // The key is kept on vipInfo so removeRedis can delete exactly the counter this
                // request created.
                vipInfo.setVippool(key);
            }
        }
        catch (Exception e)
        {
            if (e instanceof BussinessException)
            {
                throw e;
            }
            else
            {
                ErrorLOGGER.error("", e);
            }
        }
    }

    public void checkMango3(VipInfo vipInfo) throws BussinessException
    {
        if (!activetype.equals(vipInfo.getActivetype()))
        {
            throw new BussinessException("9083", "活动无效");
        }
    }

    public void checkActivity(VipInfo vipInfo) throws BussinessException
    {
        ActivityConfigBean activityConfigBean = activityConfigDao.getConfig(vipInfo.getActivetype());
        // Times are compared as longs, and NumberUtils.toLong turns unparsable text into 0; the
        // database time must fall between begintime and endtime, both ends included.
        if (activityConfigBean == null || !"0".equals(activityConfigBean.getStatus())
            || NumberUtils.toLong(sysdao.getSysTime()) > NumberUtils.toLong(activityConfigBean.getEndtime())
            || NumberUtils.toLong(sysdao.getSysTime()) < NumberUtils.toLong(activityConfigBean.getBegintime()))
        {
            // 活动不存在、未启用或不在有效期内时，抛出异常
            throw new BussinessException("9083", "活动无效");
        }
        // The channel setting must have exactly two comma-separated parts, channel then password:
        // "abc,xyz" yields channel abc and password xyz, while "abc" or three parts fails with
        // 9084.
        String[] channels = activityConfigBean.getChannel().split(",");
        if (channels.length != 2)
        {
            throw new BussinessException("9084", "活动配置异常");
        }
        if (vipInfo.getChannel() == null || "".equals(vipInfo.getChannel().trim()))
        {
            throw new BussinessException("9056", "channel不能为空");
        }
        if (!vipInfo.getChannel().equals(channels[0]))
        {
            throw new BussinessException("9057", "channel校验失败");
        }
        vipInfo.setCpid(activityConfigBean.getCpid());
        vipInfo.setSpid(activityConfigBean.getSpid());
        // checkVipSign and checkVipMob read this password, so this method must run before them.
        vipInfo.setPwd(channels[1]);
    }

    public void checkVipSign(VipInfo vipInfo) throws BussinessException
    {
        String sign = vipInfo.getSignature();
        if (StringUtils.isEmpty(sign))
        {
            throw new BussinessException("9054", "signature不能为空");
        }
        String pwd = vipInfo.getPwd();
        // The MD5 input joins activetype, the still-encrypted userid, channel, password and
        // timestamp with no separators.
        String localSign = MD5.MD5Encode(vipInfo.getActivetype() + vipInfo.getUserid() + vipInfo.getChannel() + pwd + vipInfo.getTimestamp());
        if (!localSign.equals(vipInfo.getSignature()))
        {
            throw new BussinessException("9055", "signature校验失败");
        }
    }

    public void checkVipMob(VipInfo vipInfo) throws BussinessException
    {
        String userid = vipInfo.getUserid();
        if (StringUtils.isEmpty(userid))
        {
            throw new BussinessException("9058", "userid不能为空");
        }
        String pwd = vipInfo.getPwd();
        try
        {
            // Decrypts the userid into a mobile number with the channel password; any failure
            // other than an invalid number is reported as 9060.
            userid = DesUtil.decode(userid, pwd);
            if (!UsermobUtil.isValid(userid))
            {
                throw new BussinessException("9059", "手机号码异常");
            }
        }
        catch (Exception e)
        {
            if (e instanceof BussinessException)
            {
                throw (BussinessException) e;
            }
            throw new BussinessException("9060", "userid解密错误");
        }
        // From here on the plaintext number is used for the join lookup, the insert, the order id
        // and the SMS.
        vipInfo.setUserid(userid);
    }

    public void checkJoinVip(VipInfo vipInfo) throws BussinessException
    {
        // Any existing record for this number blocks the request, including one inserted by
        // giveVip but not yet marked as succeeded.
        int joincount = activeDao.getJoinRecord(vipInfo.getUserid());
        if (joincount > 0)
        {
            throw new BussinessException("9085", "已经参与过本次活动，不能重复参与");
        }
    }

    public void checkVip(VipInfo vipInfo) throws BussinessException
    {
        // The order matters: the password is set by checkActivity and then used for the signature,
        // and decryption must happen before the join lookup, which uses the plaintext number.
        this.checkRedis(vipInfo);

        this.checkMango3(vipInfo);

        comonService.checkTimestamp(vipInfo.getTimestamp());

        this.checkActivity(vipInfo);

        this.checkVipSign(vipInfo);

        this.checkVipMob(vipInfo);

        this.checkJoinVip(vipInfo);
    }

    public void giveVip(VipInfo activityInfo) throws BussinessException
    {
        String orderid = orderid_p + activityInfo.getUserid();
        // A join record with status "1" is written before the grant; if no row is inserted the
        // request fails with 8707.
        int insertCount = activeDao.insert(activityInfo.getUserid(), activityInfo.getActivetype(), vipid, "1", orderid);
        if (insertCount > 0)
        {
            try
            {
                vipChangeUtil.getVip(vipid, activityInfo.getUserid(), activityInfo.getActivetype(), vippwd, "4", activityInfo.getUserid(), orderid, null,
                    activityInfo.getType() + "");
            }
            catch (BussinessException e)
            {
                // Deleting the join record lets the user retry, because checkJoinVip would
                // otherwise count it.
                activeDao.deleteJoining(activityInfo.getUserid());
                throw new BussinessException("9086", "会员充值失败，请稍后再试");
            }

            // Status "0" marks the join as completed once the grant returned without error.
            activeDao.joinSucceed(activityInfo.getUserid(), "0");

            // Errors in the SMS step are only printed, so the granted membership and the join
            // record stay in place.
            try
            {
                // 仅在 queryOrderRelation15 未查到记录时发送推广短信
                boolean isOldJoinActive15 = false;
                // A count above zero means the user already has a record in that relation, and no
                // SMS is sent.
                int count15 = activeDao.queryOrderRelation15(activityInfo.getUserid());
                if (count15 > 0)
                {
                    isOldJoinActive15 = true;
                }

                if (!isOldJoinActive15)
                {
                    String smsid = "SMS_ID_PLACEHOLDER";
                    String pwd = "SMS_KEY_PLACEHOLDER";
                    String url = "http://203.0.113.54/smsbusi/sms/send";
                    String content =
                        "【示例通信】" + activityInfo.getUserid()
                            + "，您已成功领取3天芒果TV VIP会员。现在订购wo+视频芒果TV定向流量包月，还可免流看视频，快来点击订购吧 "
                            + " https://promo.example/mg15hd20";

                    sendSMS(url, smsid, pwd, activityInfo.getUserid(), content);
                }

            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }

        }
        else
        {
            throw new BussinessException("8707", "会员领取失败，请稍后再试");
        }
    }

    public void removeRedis(VipInfo vipInfo)
    {
        try
        {
            redisService.removeKey(vipInfo.getVippool());
        }
        catch (Exception e)
        {

        }
    }

    private String sendSMS(String dealurl, String smsid, String key, String usermob, String content)
    {
        try
        {
            // The timestamp is in seconds, not milliseconds.
            String timestamp = System.currentTimeMillis() / 1000 + "";
            // The mobile number is DES-encrypted with the SMS key before it is signed and sent.
            String userid = DesUtil.encode(usermob, key);
            // 签名基于未编码的参数计算
            String sign = SHAUtil.shaEncode(smsid + userid + timestamp + content + key).toLowerCase();
            // URL encoding happens after signing, so the receiver must decode the values before it
            // checks the signature.
            userid = URLEncoder.encode(userid, "utf-8");
            content = URLEncoder.encode(content, "utf-8");
            String url =
                "?" + "userid=" + userid + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign + "&content=" + content;
            String resp = URLUtil.get(dealurl + url);
            System.out.println(url + "," + resp);
            return resp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returns null on any exception; otherwise it returns the raw response body.
        return null;
    }
}
