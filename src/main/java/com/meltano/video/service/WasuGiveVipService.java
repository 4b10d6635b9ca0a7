/*
 * Grants a 30-day VIP membership by posting a signed order to a partner endpoint and recording the
 * outcome. giveVip first lets VipControlService veto the grant. It then reuses a stored order id
 * for the user and activity (looked up by VIP pool when one is given), or draws a fresh id from
 * SysDao, and builds, signs and posts the parameters. The reply code decides success, which is
 * reported to ComplementSendService and VipControlService. The finally block hands the VipLog to
 * saveLog, so every attempt that passes the veto is persisted.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.util.MD5;
import com.meltano.video.util.URLUtil;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WasuGiveVipService {
    /**
     * Base of the request URL; the default applies when the property is absent.
     */
    @Value("${partner.wasu.url:http://itf.upm.wasu.tv/pc-third-interface/cucc/orderSucc.do}")
    private String VIPURL;
    private static final String ORIGIN="CHINA_UNICOM_GROUP";
    private static final String PAY_CHANNEL="3";
    private static final String USER_IP="203.0.113.10";
    private static final String USER_MAC="02-00-00-00-00-01";
    private static final String PRICE="20.0";//20元
    private static final String KEY="YOUR_SIGN_KEY";
    private static final String PRODUCTID_30="40414939485780000001721";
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
     * Exceptions from canGiveVip escape before the try, so nothing is logged. After that, a failed
     * post gives code 9070, a non-"0" reply gives 9071, and any other exception, such as an
     * unreadable reply, gives 8000.
     */
    public void giveVip(VipInfo activityInfo) throws BussinessException {
        //检查是否可以赠送会员
        vipControlService.canGiveVip(activityInfo);
        //下面代码是主要业务操作
        VipLog vipLog=new VipLog();
        vipLog.setResultcode("0");vipLog.setErrorinfo("");
        vipLog.setActivityType(activityInfo.getActivetype());
        vipLog.setUserid(activityInfo.getUserid());
        vipLog.setType(activityInfo.getType());
        vipLog.setUsertype(activityInfo.getUsertype());
        vipLog.setUserval(activityInfo.getUserval());
        vipLog.setVipdays("31");
        boolean flagCorp=false;
        String toCorpOrderid=null;
        //查询可复用的已有订单号（有VIP池时按VIP池查询）
        if (activityInfo.getVippool()!=null&&!"".equals(activityInfo.getVippool().trim()))
        {
            toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(), activityInfo.getActivetype(),activityInfo.getVippool());
        }
        else
        {
            toCorpOrderid=vipDao.getOrderId(activityInfo.getUserid(),activityInfo.getActivetype());
        }
        // A non-empty stored order id marks this call as a retry, and that same id is sent again
        // instead of a new one.
        if (toCorpOrderid!=null&&!"".equals(toCorpOrderid)) {
            flagCorp=true;
        }
        try {
            // TreeMap iterates its keys in ascending order, so the signed query string lists
            // parameters in a fixed order whatever the insertion order.
            Map<String, String> param = new TreeMap<String,String>();
            String order_id=null;
            if (flagCorp)
            {
                order_id=toCorpOrderid;
            }
            else
                order_id=sysDao.getId();
            String begintime=sysDao.getSysTime();
            String endtime=sysDao.getLastDay();
            vipLog.setOrderid(order_id);
            vipLog.setBegintime(begintime);
            vipLog.setEndtime(endtime);
            String phone = activityInfo.getUserval();
            //PRODUCTID
            String resource_id = PRODUCTID_30;
            vipLog.setVipdays("30");
            param.put("order_no", order_id);
            param.put("order_name", ORIGIN);
            param.put("success_time", begintime);
            param.put("phone", phone);

            param.put("user_ip", USER_IP);
            param.put("user_mac", USER_MAC);
            param.put("price", PRICE);
            param.put("pay_channel", PAY_CHANNEL);
            param.put("resource_id", resource_id);

            //MD5签名
            String paramUrl = URLUtil.mapToUrl(param) + "&key=" + KEY;
            log.debug("===before MD5 encode===\n" + URLUtil.mapToUrl(param));
            String sign = MD5.MD5Encode(paramUrl);
            param.put("sign",sign);

            String urlParam=URLUtil.mapToUrl(param);
            String url=VIPURL+"?"+urlParam;
            String result=null;
            try {
                vipLog.setOutput(JSON.toJSONString(param));
                // The parameters travel in the URL query and the body is empty.
                result = URLUtil.post(url, "");
                vipLog.setReturnput(result);
            }
            catch (Exception ee)
            {
                vipLog.setResultcode("9070");
                vipLog.setErrorinfo("赠送会员超时或异常");
                // This is thrown inside the outer try, so the outer catch records it with
                // vipLog.fail and rethrows it unchanged.
                throw new BussinessException("9070","赠送会员超时或异常");
            }
            //处理返回结果
            JSONObject obj = JSON.parseObject(result);
            String msg = obj.getString("msg");
            String code=obj.getString("code");
            boolean flagvip=false;
            if ("0".equals(code))
                flagvip=true;
            //需要对9070订单进行处理
            try{
                //只有赠送VIP成功且是复用订单的时候才更新其他订单的9070信息为1
                if (flagCorp&&flagvip)
                {
                    // On a successful retry, other records of this user that share the reused
                    // order id and carry 9070 are marked "1". Errors here are only printed and do
                    // not change the grant result.
                    if (vipDao.getCount9070(activityInfo.getUserid(),toCorpOrderid)>0)
                        vipDao.updateOrderIdAll(activityInfo.getUserid(),toCorpOrderid,"1","订单重试表明：此订单失败");
                }
            }catch (Exception ee)
            {
                ee.printStackTrace();
            }
            // Success is stored as "0"; otherwise the partner's code is kept, so a reply code "5"
            // is stored and reported as "5".
            vipLog.setResultcode(flagvip?"0":code);
            vipLog.setErrorinfo(msg);
            // Both reports run before the failure check, so a failed grant still reaches them with
            // its code.
            complementSendService.updateJoinAccount(activityInfo,vipLog.getResultcode(),
                    msg,order_id);
            vipControlService.saveVipGive(activityInfo,vipLog.getResultcode());
            if (!flagvip) {
                throw new BussinessException("9071","赠送会员失败("+msg+")");
            }
        }
        catch (Exception e) {
            vipLog.fail(e);
            // Business errors keep their code, and anything else is wrapped as 8000 with the
            // original message.
            if (e instanceof BussinessException) {
                throw (BussinessException) e;
            } else {
                throw new BussinessException("8000",e.getMessage());
            }
        }
        finally {
            //数据入库
            log.info(JSON.toJSONString(vipLog));
            // Runs on success and failure alike, including after a rethrow.
            saveLog(vipLog);
        }
    }
    /**
     * Fills nulls before the insert: a log whose resultcode was never set is stored as "-0", and
     * missing reply or error text is stored as an empty string.
     */
    public void saveLog(VipLog vipLog) {
        if (vipLog.getReturnput()==null)
        {
            vipLog.setReturnput("");
        }
        if (vipLog.getResultcode()==null)
        {
            vipLog.setResultcode("-0");
        }
        if (vipLog.getErrorinfo()==null)
        {
            vipLog.setErrorinfo("");
        }
        vipDao.insert(vipLog);
    }
}
