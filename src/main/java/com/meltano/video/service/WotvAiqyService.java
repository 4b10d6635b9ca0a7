/*
 * Runs a campaign flow in which a subscribed user registers one delivery address, and an operator
 * later records courier details that trigger an SMS. The check methods first test required fields,
 * then run busiCheck (IP allow-list, timestamp, signature, mobile check), and then test the stored
 * registration row. The save methods do no validation of their own. The STATUS column of a
 * registration row separates "1" (address only) from "0" (logistics recorded), and the save, query
 * and import paths all branch on it. Failures surface as BussinessException with code "1", except
 * for IP rejection, which uses "10009". importInfo is the bulk path and counts failures instead of
 * throwing.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ReceiveAdExcel;
import com.meltano.video.bean.WotvAiqyBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.WotvAiqyDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.IpAddrUtil;
import com.meltano.video.util.SendSmsUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class WotvAiqyService {

	private static Logger ErrorLOGGER = LoggerFactory.getLogger("ERROR");

	@Autowired
	private RedisService redisService;// redis访问服务

	@Autowired
	private ComonService comonService;

	@Autowired
	private MobService mobService;

	@Autowired
    private ActivityConfigService activityService;
	
	@Autowired
	private WotvAiqyDao wotvAiqyDao;

	/**
	 * Comma-separated allow-list read by checkIp. An empty or missing value turns the IP check off
	 * entirely.
	 */
	@Value("${wotvaiqylimitIp}")
	private String iplimit;

	/**
	 * 用户名或密码为空校验
	 * 
	 * @param username
	 * @param password
	 * @throws BussinessException 
	 */
	public void checkLogin(String username, String password) throws BussinessException {
		// StringUtils.isEmpty treats both null and "" as empty, but a whitespace-only value
		// passes.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			throw new BussinessException("1", "用户名或密码为空");
		}
	}

	/**
	 * 通用校验
	 * @param bean
	 * @throws BussinessException 
	 */
	public void busiCheck(WotvAiqyBean bean) throws BussinessException { 
		// 查询IP地址是否在合法范围之内
		checkIp();
		// 时间戳校验
		comonService.checkTimestamp(bean.getTimestamp());
		// The checks run in a fixed order, IP, timestamp, signature, then mobile. The first one
		// that throws stops the rest, so a bad IP is reported even when the signature is also
		// wrong.
		comonService.checkQueryVipSign(bean);
		mobService.checkVipMob(bean);
		 
	}

	/**
	 * 收货地址参数校验
	 * @param bean
	 * @throws BussinessException 
	 */
	public void checkReceiveParams(WotvAiqyBean bean) throws BussinessException {
		// 必填参数判空
		if (StringUtils.isEmpty(bean.getAddress()) || StringUtils.isEmpty(bean.getPhone())
				|| StringUtils.isEmpty(bean.getUsername()) || StringUtils.isEmpty(bean.getUserid())) {
			throw new BussinessException("1", "参数异常，存在空值");
		}

		// 通用校验
		busiCheck(bean);
		// 校验是否已经登记过收货地址
		int count = wotvAiqyDao.getReceiveAd(bean.getUserid());
		// Any existing row for the userid rejects the request, which keeps each user to one
		// address registration.
		if(count>0) {
			throw new BussinessException("1", "该用户已登记过收货地址");
		}
	}
	
	/**
	 * 保存物流信息前的校验
	 * 
	 * @param bean
	 * @throws BussinessException 
	 */
	public void checkSaveLogisticsInfo(WotvAiqyBean bean) throws BussinessException {
		if (StringUtils.isEmpty(bean.getLogiscomp()) || StringUtils.isEmpty(bean.getCourierid())
				|| StringUtils.isEmpty(bean.getUserid())) {
			throw new BussinessException("1", "参数异常，存在空值");
		}

		// 调用公共方法通用校验
		busiCheck(bean);
		// 查询用户是否填写过收货地址
		Map map = wotvAiqyDao.getWotvAiqyRecAd(bean.getUserid());
		if (map != null) {// 已登记收获地址
			// A row with STATUS "0" already has logistics and is rejected. Any other status
			// passes, and a missing row is rejected in the else branch.
			if ("0".equals(map.get("STATUS").toString())) {// 是否已经填写物流信息
				throw new BussinessException("1", "用户已填写物流信息");
			}
		} else {
			throw new BussinessException("1", "用户未填写收获地址信息");
		}
	}
	
	public String login(String username,String password) throws BussinessException {
		Map userMap = null;
		try {
			// Any DAO exception is reported with the same message as bad credentials, so callers
			// see one error for both cases.
			userMap = wotvAiqyDao.login(username, password);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("1", "用户名或密码错误");
		}
		// A found row with STATUS "1" is blocked. Any other status logs in and returns "0".
		if(userMap != null) { 
			//查询该账号是否处于禁止登陆状态
			if("1".equals(userMap.get("STATUS"))) {
				throw new BussinessException("1", "该账号已被禁止登陆，请联系管理员处理！");
			}else {
				//登录成功
				return "0";
			}
		}else {
			throw new BussinessException("1", "用户名或密码错误");
		}
	}
	
	/**
	 * 填写领货地址
	 * 
	 * @param bean
	 * @throws BussinessException 
	 */
	public void saveReceiveAd(WotvAiqyBean bean) throws BussinessException  {
		try {
			// The insert does not guard against duplicates; that guard lives in
			// checkReceiveParams.
			wotvAiqyDao.insert(bean.getUserid(),bean.getUsername(),bean.getPhone(),bean.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("1", "保存用户收货地址异常");
		}

	}
	
	/**
	 * 查询是否登记过收货地址
	 * @param bean
	 * @return
	 * @throws BussinessException 
	 */
	public Map<String, String> queryIsSaveReceiveAd(WotvAiqyBean bean) throws BussinessException{
		// The result status codes are "1" for no subscription, "0" for subscribed without an
		// address, "2" for an address without logistics and "3" for logistics recorded. For
		// example, relationCount 1, addressCount 1 and STATUS "0" yield status "3" plus the
		// courier fields. A STATUS other than "0" or "1" returns an empty map.
		Map<String, String> resultMap = new HashMap<String, String>();
		//查询订购关系
		int relationCount = 0;
		try {
			relationCount = wotvAiqyDao.getOrderRelation(bean.getUserid(),bean.getCpid(),bean.getSpid());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("1", "查询用户订购关系异常");
		}
		if (relationCount > 0) {
			//查询是否填写过收货地址
			int addressCount = 0;
			try {
				addressCount = wotvAiqyDao.getReceiveAd(bean.getUserid());
			} catch (Exception e) {
				e.printStackTrace();
				throw new BussinessException("1", "查询用户收货地址异常");
			}
			// The count query and the detail query are separate calls, so the detail row is read
			// only after the count shows it exists.
			if(addressCount>0) {
				Map wotvaiqyinfo = null;
				try {
					wotvaiqyinfo = wotvAiqyDao.getWotvAiqyRecAd(bean.getUserid());
				} catch (Exception e) {
					e.printStackTrace();
					throw new BussinessException("1", "查询用户收货地址详细信息异常");
				}
				if("1".equals(wotvaiqyinfo.get("STATUS"))) {
					//未填写物流信息
					resultMap.put("status", "2");
					resultMap.put("address", wotvaiqyinfo.get("ADDRESS").toString());
					resultMap.put("username", wotvaiqyinfo.get("USERNAME").toString());
					resultMap.put("phone", wotvaiqyinfo.get("PHONE").toString());
				}else if("0".equals(wotvaiqyinfo.get("STATUS"))) {
					resultMap.put("status", "3");
					resultMap.put("address", wotvaiqyinfo.get("ADDRESS").toString());
					resultMap.put("logiscomp", wotvaiqyinfo.get("LOGISCOMP").toString());
					resultMap.put("courierid", wotvaiqyinfo.get("COURIERID").toString());
					resultMap.put("username", wotvaiqyinfo.get("USERNAME").toString());
					resultMap.put("phone", wotvaiqyinfo.get("PHONE").toString());
				}
			}else {
				//未填写收货地址
				resultMap.put("status", "0");
			}
		}else {
			//没有订购关系
			resultMap.put("status", "1");
		}
		return resultMap;
	}

	/**
	 * 查询用户收获地址列表
	 * 
	 * @param bean
	 * @return
	 * @throws BussinessException 
	 */
	public List<Map> queryReceiveAd(WotvAiqyBean bean) throws BussinessException {
		List<Map> maplist = null;
		try {
			// The filters are passed straight to the DAO; how null filters behave is decided
			// there.
			maplist = wotvAiqyDao.queryWotvAiqyRecAd(bean.getUserid(), bean.getInserttime(), bean.getStatus());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("1", "查询收获地址列表异常");
		}
		return maplist;
	}
	
	/**
	 * 查询用户收获地址列表(导出)
	 * 
	 * @param bean
	 * @return
	 * @throws BussinessException 
	 */
	public List<ReceiveAdExcel> queryReceiveAdExcel(WotvAiqyBean bean) throws BussinessException {
		List<ReceiveAdExcel> maplist = null;
		try {
			// Same filters as queryReceiveAd, but rows are mapped to the export bean instead of
			// raw maps.
			maplist = wotvAiqyDao.queryWotvAiqyRecAdExcel(bean.getUserid(), bean.getInserttime(), bean.getStatus());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("1", "查询收获地址列表异常");
		}
		return maplist;
	}

	/**
	 * 导入物流信息工单
	 * 
	 * @param ja
	 * @return
	 */
	public Map<String, Object> importInfo(JSONArray ja) {
		Map<String, Object> rspmap = new HashMap<String, Object>();
		int failcount = 0;
		int successcount = 0;
		for (Object row : ja) {
			// Each element is re-serialized and parsed, so rows may be JSONObjects or JSON
			// strings.
			JSONObject obj = JSON.parseObject(row.toString());
			String userid = obj.getString("userid");
			String logiscomp = obj.getString("logiscomp");
			String courierid = obj.getString("courierid");
			// Rows missing any of the three fields count as failures. For example, three rows (one
			// valid with STATUS "1", one with STATUS "0", one lacking courierid) give successcount
			// 1 and failcount 2.
			if (!StringUtils.isEmpty(userid) && !StringUtils.isEmpty(logiscomp) && !StringUtils.isEmpty(courierid)) {
				// 查询收货地址信息
				Map map = null;
				try {
					map = wotvAiqyDao.getWotvAiqyRecAd(userid);
				} catch (Exception e) {
					e.printStackTrace();
					failcount++;
					continue;
				}
				if (map != null) {// 已登记收获地址
					if ("0".equals(map.get("STATUS").toString())) {// 是否已经填写物流信息
						failcount++;
						continue;
					} else if ("1".equals(map.get("STATUS").toString())) {
						// 保存物流信息并发送短信
						try {
							wotvAiqyDao.saveLogisticsInfo(userid, logiscomp, courierid);
							// The SMS is sent only after the save returns, so a failed save sends
							// nothing. sendSms handles its own errors, so a failed SMS still counts
							// as success.
							sendSms(userid, logiscomp, courierid);
							successcount++;
						} catch (Exception e) {
							e.printStackTrace();
							failcount++;
						}
					}
				} else {
					failcount++;
					continue;
				}
			} else {
				failcount++;
				continue;
			}
		}
		// Callers read these exact keys.
		rspmap.put("failcount", failcount);
		rspmap.put("successcount", successcount);
		return rspmap;
	}

	/**
	 * 保存物流信息
	 * 
	 * @param bean
	 * @throws BussinessException 
	 */
	public void saveLogisticsInfo (WotvAiqyBean bean) throws BussinessException  {

		try {
			// Unlike importInfo, there is no STATUS check here; it relies on
			// checkSaveLogisticsInfo having run first. Because sendSms swallows its own errors,
			// the catch below only sees save failures.
			wotvAiqyDao.saveLogisticsInfo(bean.getUserid(), bean.getLogiscomp(), bean.getCourierid());
			sendSms(bean.getUserid(), bean.getLogiscomp(), bean.getCourierid());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("1", "保存物流信息异常");
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param userid
	 * @param logiscomp
	 * @param courierid
	 */
	public void sendSms(String userid, String logiscomp, String courierid) {
		try {
			// userid is passed as the first argument to SendSmsUtil.send and is also embedded in
			// the message text.
			SendSmsUtil.send(userid, "【中国联通】" + userid + "，您领取的爱奇艺电视果已发货。物流公司：" + logiscomp + "，快递单号："
					+ courierid + "。请留意物流信息并及时签收。");
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void checkIp() throws BussinessException {
		System.out.println(iplimit);
		// This needs a request bound to the current thread. Outside a servlet request,
		// getRequestAttributes returns null and this line cannot read a request.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		if (StringUtils.isNotEmpty(iplimit)) {
			System.out.println("ip============>"+iplimit);
			// Entries are split on "," without trimming, so a space after a comma stays in the
			// next entry and that entry never matches the client IP.
			List<String> list = Arrays.asList(iplimit.split(","));
			System.out.println("listIP:"+list);
			String ip = IpAddrUtil.getIpAddr(request);
			System.out.println("ip:"+ip);
			// The client IP must equal one list entry exactly, as a whole string.
			if(!list.contains(ip)) {
				//ip地址校验失败
				throw new BussinessException("10009", "ip地址校验失败"+ip);
			}
		}
	}
	/**
	 * Builds a one-entry map and prints the value and its fastjson serialization. None of the
	 * service methods call it.
	 */
	public static void main(String[] args) {
		
		Map m = new HashMap();
		m.put("userid", "13800000000");
		m.get("userid").toString();
		System.out.println(m.get("userid"));
		System.out.println(JSONObject.toJSONString(m));
	}
}
