/*
 * Grants a monthly membership through a partner's HTTP order interface and records each attempt.
 * give checks eligibility through VipControlService, reuses a stored order id or makes a new one,
 * builds a sorted parameter map, and signs it with getSign and MD5. It then calls the partner by
 * GET and retries once when no code comes back. The reply code decides success, which is reported
 * to ComplementSendService and VipControlService, and the finally block logs the VipLog while
 * saveLog stores it through VipDao.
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

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AiqiyiGiveMonthVipService {

	/**
	 * Base address of the order interface; the property overrides the built-in default.
	 */
	@Value("${partner.aiqy.url:https://tvguo-api.iqiyi.com/coop/addOrder}")
	private String VIPURL;
	/**
	 * Appended with no separator to the end of the sorted parameter string before hashing; it is
	 * never put in the query itself.
	 */
	private static final String KEY_31="YOUR_SIGN_KEY";
	/**
	 * Sent as the partnerKey parameter, and also covered by the signature.
	 */
	private static final String PARTNERKEY_31="YOUR_PARTNER_KEY";

	private static final String PRODUCTID="1";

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
     * 调用接口赠送月度会员，请求参数按名称排序后签名，返回json中的code为A00000或A00002表示成功
     */
    public void give(VipInfo activityInfo) throws BussinessException {

    	/*check 是否已执行完毕*/
    	vipControlService.canGiveVip(activityInfo);


		VipLog vipLog=new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setChannel(activityInfo.getChannel());
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType());
		boolean flagCorp=false;
		String toCorpOrderid=null;
			
		// A stored order id for this user and activity, narrowed by vip pool when one is given,
		// marks a repeat of an earlier order; that id is reused as serialNo and flagCorp is set.
		if(activityInfo.getVippool()!=null&&!"".equals(activityInfo.getVippool().trim()))
		{
			toCorpOrderid=vipDao.getOrderIdByVippool(activityInfo.getUserid()
					, activityInfo.getActivetype(),activityInfo.getVippool());
		}else{
			toCorpOrderid=vipDao.getOrderId(activityInfo.getUserid(), activityInfo.getActivetype());
			
		}

		if(toCorpOrderid!=null&&!"".equals(toCorpOrderid))
		{
			flagCorp=true;
		}
		
		
		
		try {

		// TreeMap keeps keys sorted, so getSign joins them in name order: mobile, partnerKey,
		// productId, serialNo, time.
		Map<String, Object> map=new TreeMap<String, Object>();
		String order_id=null;
		if(flagCorp)
		{
			order_id=toCorpOrderid;
		}else{
			// The user id is appended as it is after the formatted time and the underscore, e.g.
			// 20240105103015123_u1; the leading yyyyMMdd is later reused as the time parameter.
			order_id=DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS_")+activityInfo.getUserid();
		}

		map.put("serialNo",order_id);

		vipLog.setOrderid(order_id);

		//判断接口类型
		switch(activityInfo.getUsertype()){
		case "4":
			vipLog.setUsertype(activityInfo.getUsertype());
			map.put("mobile",activityInfo.getUserval());

			String time = DateFormatUtils.format(new Date(), "yyyyMMdd");
			// The time parameter is the first eight characters of the order id, so a reused id
			// keeps its own date; an id shorter than eight characters makes substring throw.
			time=order_id.substring(0, 8);

			map.put("time", time);

			vipLog.setUserval(activityInfo.getUserval());
			vipLog.setVipdays("31");
			String begintime=sysDao.getSysTime();
			vipLog.setBegintime(begintime);
			map.put("productId", PRODUCTID);
			String endtime=sysDao.getLastDay();
			vipLog.setEndtime(endtime);
			map.put("partnerKey", PARTNERKEY_31);

			// Signed before sign is added to the map, so the signature covers only the other five
			// parameters.
			String signature=MD5.MD5Encode(getSign(map));

			map.put("sign", signature);

			String urldata = null;
			String result = null;
			boolean flag9070 = false;
			JSONObject obj = null;
			try {
               String partnerKey = (String)map.get("partnerKey");
               // Only partnerKey is URL-encoded; the other values go into the query as they are.
               urldata =VIPURL+"?serialNo="+map.get("serialNo")+"&mobile="+map.get("mobile")+"&time="+map.get("time")+"&productId="+map.get("productId")+"&partnerKey="+URLEncoder.encode(partnerKey,"utf-8")+"&sign="+map.get("sign");
			   vipLog.setOutput(JSON.toJSONString(map));
          	   result = URLUtil.get(urldata);
			   vipLog.setReturnput(result);
			   obj = JSON.parseObject(result);
			} catch (Exception e) {
				flag9070= true;
			}

			// A thrown call, empty reply, unparsable JSON or missing code triggers one identical
			// retry; if that fails too, the 9070 exception reaches the outer catch and the log is
			// still saved.
			if(flag9070 || result==null || obj==null||obj.get("code")==null)
			{
				//http调用失败
				log.info(JSON.toJSONString(vipLog));
				//重复调用一次
				try {
	          	    result = URLUtil.get(urldata);
				    vipLog.setReturnput(result);
				    obj= JSON.parseObject(result);
				} catch (Exception e) {
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");
					throw new BussinessException("9070","赠送会员超时或者异常");
				}
				if(obj==null||obj.get("code")==null)
				{
					//http调用失败
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");

					throw new BussinessException("9070","赠送会员超时或者异常");
				}

			}

			String msg=obj.getString("msg");
			String code=obj.getString("code");
			if("0".equals(code))
			{
				code="-0";
			}
			boolean flagvip=false;
            if("A00000".equals(code) || "A00002".equals(code) )
			{
            	flagvip =true;
			}

            try {
            	// When a reused order now succeeds and earlier 9070 records exist for it, those
            	// rows are updated; errors here are only printed and do not stop the grant.
            	if(flagCorp&&flagvip)
            	{
            		//有合作方的自动的数据，并且请求成功。
            		if(vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid)>0)
                    {
                    	vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid, "1","订单重试表明：此订单失败");
                    }

            	}

			} catch (Exception e) {
				e.printStackTrace();

			}

            // Success is stored as 0; otherwise the partner's own code is kept, and
            // updateJoinAccount receives the same value.
            vipLog.setResultcode(flagvip ? "0":code);
			vipLog.setErrorinfo(msg);

			complementSendService.updateJoinAccount(activityInfo, vipLog.getResultcode(), msg, order_id);

			vipControlService.saveVipGive(activityInfo, flagvip? "0":"1");

			if(!flagvip)
			{
				throw new BussinessException("9071","赠送会员失败:"+obj.getString("msg"));
			}

			break;
		default:
			throw new BussinessException("9072","赠送会员失败usertype错误");
		}

		} catch (Exception e) {
			// Marks the log failed and rethrows, so each attempt that enters this try is logged
			// and saved even on failure.
			vipLog.fail(e);
			throw e;
		}finally{
			log.info(JSON.toJSONString(vipLog));
			this.saveLog(vipLog);
		}

    }

	public void saveLog(VipLog vipLog)
	{
		// Null fields are defaulted before insert: empty reply and error text, result code -0.
		if(vipLog.getReturnput()==null){
			vipLog.setReturnput("");
		}

		if(vipLog.getResultcode()==null){
			vipLog.setResultcode("-0");
		}

		if(vipLog.getErrorinfo()==null)
		{
			vipLog.setErrorinfo("");
		}
		vipDao.insert(vipLog);

	}

	/**
	 * Joins entries as key=value with & in the map's iteration order, then appends KEY_31; {a=1,
	 * b=2} gives a=1&b=2 followed by the key. A null map gives an empty string, while an empty map
	 * makes deleteCharAt(0) throw.
	 */
	public String getSign(Map<String,Object> map)
	{
		if(map==null)
		{
			return "";
		}

		StringBuilder strb=new StringBuilder();

		for(String key:map.keySet())
		{
			strb.append("&"+key+"="+map.get(key));
		}
		strb.deleteCharAt(0);

		// printed before the key is appended so the key stays out of the output
		System.out.println("aqiyisign="+strb.toString());

		strb.append(KEY_31);

		return  strb.toString();

	}
}
