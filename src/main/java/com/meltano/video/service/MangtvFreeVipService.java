/*
 * Grants a 31-day membership by sending a signed order-sync GET to a partner endpoint, retrying
 * once when the first reply is missing or unusable. After the eligibility check, give looks for an
 * earlier order id for the user and activity and reuses it if found. It builds sorted parameters
 * and signs the query string with SHA, then reads the reply code. Only S000 and S031 count as
 * success. The grant record is saved as "0" or "1", and the finally block always writes the VipLog
 * through saveLog, which fills null fields first.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.VipLog;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.util.SHAUtil;
import com.meltano.video.util.URLUtil;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* 芒果发月度会员服务类
*/
@Service
public class MangtvFreeVipService {
	//接口地址
	private static final String VIPURL = "http://mflow.bz.mgtv.com/orderService/public/ordersync";
	//暗号
	private static final String PWD = "YOUR_SECRET_KEY";
	//productId
	private static final String PRODUCTID = "RN5Zpki8GwVh";
	//用户类型
	private static final String USERTYPE = "phone";
	//接入方
	private static final String ACCESSPARTY = "zglt";
	//运营商
	private static final String OPERATOR = "lt";

	private static final Logger log = LoggerFactory
			.getLogger("viplog");

	@Autowired
	private SysDao sysDao;
	@Autowired
	private VipDao vipDao;
	@Autowired
	VipControlService vipControlService; 
	  
	/**
	 * 赠送会员
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public  void give(VipInfo activityInfo) throws BussinessException{
		log.debug("activityInfo--------"+JSON.toJSONString(activityInfo));
		//检查用户是否可以赠送
		vipControlService.canGiveVip(activityInfo);
		//赠送会员的记录表
		VipLog vipLog = new VipLog();
		vipLog.setResultcode("0");
		vipLog.setErrorinfo("");
		vipLog.setActivityType(activityInfo.getActivetype());
		vipLog.setUserid(activityInfo.getUserid());
		vipLog.setType(activityInfo.getType()); 
		vipLog.setUsertype(activityInfo.getUsertype());
		vipLog.setUserval(activityInfo.getUserval());
		vipLog.setVipdays("31");
		//判断是否已做的发到corp上去过
		boolean flagCorp = false;
		String toCorpOrderid = null;
		// With a non-blank vippool the earlier order is looked up by user, activity type and pool;
		// otherwise by user and activity type only.
		if(activityInfo.getVippool()!=null&&!"".equals(activityInfo.getVippool().trim()))
		{
			toCorpOrderid = vipDao.getOrderIdByVippool(activityInfo.getUserid(),activityInfo.getActivetype(),activityInfo.getVippool()); 
		}else{
			toCorpOrderid = vipDao.getOrderId(activityInfo.getUserid(),activityInfo.getActivetype()); 
		}
		// A non-empty earlier order id means this grant resends that same order id instead of
		// asking SysDao for a new one.
		if(toCorpOrderid!=null&&!"".equals(toCorpOrderid))
		{
		 
			flagCorp = true;
		}
		try{
			// TreeMap iterates keys in sorted order (accessParty, buyTime, operator, orderId,
			// productId, user, userType), which fixes the query string the signature is computed
			// over.
			Map<String, String> param = new TreeMap<>();
			String order_id = null;
			if(flagCorp)
			{
				order_id = toCorpOrderid;
			}else{
				order_id =sysDao.getId();
			}
			
			String begintime = sysDao.getSysTime();
			String endtime = sysDao.getLastDay();
			vipLog.setOrderid(order_id);
			vipLog.setBegintime(begintime);
			vipLog.setEndtime(endtime);
			String user = activityInfo.getUserid();
			param.put("productId", PRODUCTID);
			param.put("orderId", order_id);
			param.put("user", user);
			param.put("buyTime", begintime);
			param.put("userType", USERTYPE);
			param.put("accessParty", ACCESSPARTY);
			param.put("operator", OPERATOR);
			String urlParam = URLUtil.mapToUrl(param);
			log.debug("============签名前查询字符串============");
			log.debug(urlParam);
			// The whole query plus "&secret_key=" and the key is lowercased before hashing, and
			// the digest is lowercased again; sign itself is appended afterwards and is not part
			// of the signed input.
			String sign = SHAUtil.shaEncode((urlParam+"&secret_key="+PWD).toLowerCase()).toLowerCase();
			String url = VIPURL+"?"+urlParam+"&sign="+sign;
			String result = null;
			// Set when the first GET throws; instead of failing at once, the code falls through to
			// the single retry.
			boolean flag9070 = false;
			try{
				log.debug(url);
				vipLog.setOutput(JSON.toJSONString(param));
				result = URLUtil.get(url);
				vipLog.setReturnput(result);
				log.debug(result);
			}catch(Exception e){
				flag9070=true;
			}
			// result is still null here if the first call threw, which the retry condition below
			// covers.
			JSONObject obj = JSON.parseObject(result);
			//首次请求失败或返回无效时重试一次
			if(flag9070||result==null||obj==null||obj.get("code")==null){
				log.info(JSON.toJSONString(vipLog));
			    try{
					result = URLUtil.get(url);
					vipLog.setReturnput(result);
					obj = JSON.parseObject(result);
			    }catch(Exception e){
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");
					throw new BussinessException("9070","赠送会员超时或者异常");
			   }
			   if(obj==null||obj.get("code")==null)
			   {
					vipLog.setResultcode("9070");
					vipLog.setErrorinfo("赠送会员超时或者异常");
					throw new BussinessException("9070","赠送会员超时或者异常");
			   }
				
			}
			String code = obj.getString("code");
			String msg = obj.getString("err");
			// A plain "0" is not a success code here, so it is rewritten to "-0" to keep it from
			// being stored as the local success value "0" below.
			if("0".equals(code))
			{
				code="-0";
			}
			boolean flagvip = false;
 
			// For example, a reply code of "S001" leaves flagvip false, stores "S001" as the
			// result code, saves the grant as "1" and throws 9071.
			if("S000".equals(code)||"S031".equals(code))
			{
				flagvip=true;
			}
			try{
				// When a resent order now succeeds and earlier rows for it carry 9070, all of them
				// are set to "1" with a note; errors here are only printed so they do not change
				// the outcome.
				if(flagCorp&&flagvip)
				{
					//已经做过了，但是失败过
					if(vipDao.getCount9070(activityInfo.getUserid(), toCorpOrderid)>0)
					{
						//更新原来为1
						vipDao.updateOrderIdAll(activityInfo.getUserid(), toCorpOrderid,"1", "订单重试表明：此订单失败");
					}
					 
				}
			}catch(Exception e)
			{
				
				e.printStackTrace();
			}
 
			vipLog.setResultcode(flagvip?"0":code);
			// The error info comes from the reply's "err" field.
			vipLog.setErrorinfo(msg);
			vipControlService.saveVipGive(activityInfo, flagvip?"0":"1");
			if(!flagvip)
			{
				throw new BussinessException("9071","赠送会员失败:"+obj.getString("msg"));
			}
		}catch(Exception e){
			// BussinessExceptions keep their own code; any other exception is wrapped as 8000.
			if(e instanceof BussinessException)
			{
				throw (BussinessException)e;
			}
			throw new BussinessException("8000",e.getMessage());
		}finally{
			// Runs on success and on every exception thrown inside the try, so each attempt past
			// the eligibility check is logged and saved.
			log.info(JSON.toJSONString(vipLog));
			saveLog(vipLog);
		}
	}

	/**
	 * 保存赠送会员记录
	 * @param vipLog
	 */
	public void saveLog(VipLog vipLog)
	{
		 // Null fields are replaced before insert: returnput becomes "" when no reply was
		 // received, resultcode "-0" and errorinfo "", so these three are never null in the stored
		 // row.
		 if(vipLog.getReturnput()==null)
		 {
			 vipLog.setReturnput("");
		 }
		 if(vipLog.getResultcode()==null)
		 {
			 vipLog.setResultcode("-0");
		 }
		 if(vipLog.getErrorinfo()==null)
		 {
			 vipLog.setErrorinfo("");
		 }
		 vipDao.insert(vipLog); 
	}
}
