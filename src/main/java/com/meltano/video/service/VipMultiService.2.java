package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.ActivityVipLogBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.Vip;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.ActiveGroupDao;
import com.meltano.video.mapper.ActiveVipLogDao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.ComplementSendDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.GiveVipProvinceCrontrolDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.PreOrderDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.UserMsgDao;
import com.meltano.video.mapper.VipJoinSpidDao;
import com.meltano.video.mapper.VipWhiteDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.thread.VacQueryUtil;
import com.meltano.video.thread.VipMultiUtil;
import com.meltano.video.util.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class VipMultiService {

	private static final Logger log = LoggerFactory.getLogger("VipMultiService");

	@Autowired
	private ActivityConfigDao activityConfigDao;

	@Autowired
	private RedisService redisService;

	@Autowired
	private CpSpDao CpSpDao;

	@Autowired
	private ComonService comonService;

	@Autowired
	private MobService mobService;

	@Autowired
	private ActivityConfigService activityService;

	@Autowired
	private GiveVipService giveVipService;

	@Autowired
	private VipControlMultiService vipControlService;

	@Autowired
	private ActiveDao activeDao;

	@Autowired
	private ActiveGroupDao activeGroupDao;

	@Autowired
	private ActiveVipLogDao activeLogDao;

	@Autowired
	private UserMsgDao userMsgDao;

	@Autowired
	private PreOrderDao preOrdeDao;

	@Autowired
	private VipWhiteDao vipWhiteDao;

	@Autowired
	private CtvGiveVipService ctvGiveVipService;

	@Autowired
	private AiqiyiGiveVipService aiqiyiGiveVipService;

	@Autowired
	private GiveVipProvinceCrontrolDao giveVipProvinceCrontrolDao;

	@Autowired
	private AiqiyiGiveMonthVipService aiqiyiGiveMonthVipService;

	@Autowired
	private LeshiGiveVipService leshiGiveVipService;

	@Autowired
	private LeshiNewGiveVipService leshiNewGiveVipService;

	@Autowired
	private MangtvGiveVipService mangtvGiveVipService;

	@Autowired
	private YoukuVipService youkuVipService;

	@Autowired
	private EcbVipService ecbVipService;
	
	@Autowired
	private ActivityVipConfigService vipConfigService;
	
	@Autowired
	private GetVipService getVipService;
	
	@Autowired
	private CapKbxkQryService capKbxkQryService;
	
	@Autowired
	private VipJoinSpidDao vipJoinSpidDao;
	
	@Autowired
	private OrderDao orderDao;
	
	@Autowired
	private SysDao sysDao;

	@Autowired
	private ComplementSendDao complementSendDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;

	public void checkRedis(VipInfo vipInfo) throws BussinessException {
		// The counter is keyed by activity, cp, sp and user, so only the first request for that
		// key proceeds. Any later call gets 8001 until the key is cleared or expires in
		// RedisService.
		long count = redisService.incr("joinvip_" + vipInfo.getActivetype() + "_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_" + vipInfo.getUserid());
		if (count > 1) {
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	
	public void checkRedisQuery(VipInfo vipInfo) throws BussinessException {
		long count = redisService.incr("joinvip_query_" + vipInfo.getActivetype() + "_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_" + vipInfo.getUserid());
		if (count > 1) {
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	public void checkRedisReset(VipInfo vipInfo) throws BussinessException {
		long count = redisService.incr("joinvip_reset_" + vipInfo.getActivetype() + "_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_" + vipInfo.getUserid());
		if (count > 1) {
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	public void checkMultiVipSign(VipInfo vipInfo) throws BussinessException {
		String sign = vipInfo.getSignature();
		if (StringUtils.isEmpty(sign)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		CpSpBean cpSpBean = CpSpDao.getCpSp(vipInfo.getCpid(), vipInfo.getSpid());
		String pwd = cpSpBean.getPwd();
		// The give variant signs activetype + userid + givecpid + timestamp + pwd, while the query
		// variant omits givecpid. The field order must match the caller exactly, or every request
		// fails with 9054.
		String data = vipInfo.getActivetype() + vipInfo.getUserid() + vipInfo.getGivecpid() + vipInfo.getTimestamp() + pwd;
		String localSign = MD5.MD5Encode(data);
		if (!localSign.equals(sign)) {
			throw new BussinessException("9054", "signature校验失败");
		} else {
			vipInfo.setSptype(cpSpBean.getType());
			vipInfo.setPwd(cpSpBean.getPwd());
			vipInfo.setMobtype(cpSpBean.getMobtype());
		}
	}
	public void checkMultiVipSignQuery(VipInfo vipInfo) throws BussinessException {
		String sign = vipInfo.getSignature();
		if (StringUtils.isEmpty(sign)) {
			throw new BussinessException("9054", "signature不能为空");
		}
		CpSpBean cpSpBean = CpSpDao.getCpSp(vipInfo.getCpid(), vipInfo.getSpid());
		String pwd = cpSpBean.getPwd();
		String data = vipInfo.getActivetype() + vipInfo.getUserid() + vipInfo.getTimestamp() + pwd;
		String localSign = MD5.MD5Encode(data);
		if (!localSign.equals(sign)) {
			throw new BussinessException("9054", "signature校验失败");
		} else {
			vipInfo.setSptype(cpSpBean.getType());
			vipInfo.setPwd(cpSpBean.getPwd());
			vipInfo.setMobtype(cpSpBean.getMobtype());
			ActivityConfigBean config = null;
			try {
				// A missing config or a non-numeric givecount leaves givecount at 0, so later
				// count checks treat the activity as allowing no VIPs.
				config = activityConfigDao.getConfig(vipInfo.getActivetype());
				vipInfo.setGivecount(Integer.parseInt(config.getGivecount()));
			} catch (Exception e) {
				vipInfo.setGivecount(0);
			}
		}
	}

	public void checkVipGiveCount(VipInfo vipInfo) throws BussinessException {
		ActivityConfigBean config = null;
		try {
			config = activityConfigDao.getConfig(vipInfo.getActivetype());
			vipInfo.setGivecount(Integer.parseInt(config.getGivecount()));
		} catch (Exception e) {
			vipInfo.setGivecount(0);
		}
		if (vipInfo.getGivecpid() == null || "".equals(vipInfo.getGivecpid().trim())) {
			throw new BussinessException("8006", "选择领取的会员为空");
		}
		try {
			List<String> cpids = new ArrayList<String>();
			// Blank entries are dropped, so "a,,b, " yields [a, b]. An empty result is rejected
			// with 8006, and more ids than givecount is rejected with 8007.
			String[] arrs = vipInfo.getGivecpid().trim().split(",");
			for (String arr : arrs) {
				if (arr != null && !"".equals(arr.trim())) {
					cpids.add(arr.trim());
				}
			}
			vipInfo.setCpids(cpids);
		} catch (Exception e) {
		}
		if (vipInfo.getCpids() == null || vipInfo.getCpids().size() < 1) {
			throw new BussinessException("8006", "选择领取的会员为空");
		}
		if (vipInfo.getCpids().size() > vipInfo.getGivecount()) {
			throw new BussinessException("8007", "选择领取的会员，已经超过可以领取的数量");
		}
	}

	public void checkVipGive3inMonth(VipInfo vipInfo) throws BussinessException {
		Calendar cal = Calendar.getInstance();
		int dd = cal.get(Calendar.DATE);// 当前日
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		// Settings are locked from 23:00 on the 2nd through the whole of the 3rd, using the
		// server's local calendar.
		if (dd == 3 || (dd == 2 && hh >= 23)) {
			throw new BussinessException("8095", "当前不能调整会员续送设置，请在3号以后再调整");
		}
	}

	/**
	 * The order of checks matters: the Redis lock comes first, so even requests rejected later
	 * hold the key. The signature check fills sptype, pwd and mobtype, which the later checks rely
	 * on.
	 */
	public void checkMultiVip(VipInfo vipInfo) throws BussinessException {
		checkRedis(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkMultiVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
		checkVipGiveCount(vipInfo);
	}
	public void checkMultiVipQuery(VipInfo vipInfo) throws BussinessException {
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkMultiVipSignQuery(vipInfo);
		mobService.checkVipMob(vipInfo);
	}
	/**
	 * This is the same chain as giving, plus the day-of-month lock, and it uses its own reset lock
	 * key so it does not collide with give requests.
	 */
	public void checkMultiVipSet(VipInfo vipInfo) throws BussinessException {
		checkRedisReset(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkMultiVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
		checkVipGive3inMonth(vipInfo);
		checkVipGiveCount(vipInfo);
	}


	public void giveMultiVip(VipInfo activityInfo) throws BussinessException {
		// 活动与业务关系控制校验
		vipControlService.canGiveVip(activityInfo);
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		// An empty relation list falls through to the pre-order and order checks. This path always
		// ends with an exception.
		if (list != null && list.size() > 0) {

			// 省份用户不能参加活动校验
			String province = list.get(0).getProvince();
			// All relation rows must share the first row's non-null province; otherwise the
			// request fails with 5029 or 5030.
			for (ActivityBean bean : list) {
				if (province == null) {
					throw new BussinessException("5029", "省份信息为空");
				} else if (!province.equals(bean.getProvince())) {
					throw new BussinessException("5030", "省份信息异常");
				}
			}
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(), province,
					activityInfo.getActivetype());
			if (cangive.equals("0")) {

			} else {
				throw new BussinessException("9098", "该省份会员被限制领取");
			}

			boolean whiteFlag = true;
			// In the white/black list, type "1" blocks the user. Type "0" skips all giving but
			// still runs the ECB and CAP checks.
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if (vipWhiteBean != null && "1".equals(vipWhiteBean.getType())) {
				throw new BussinessException("9089", "黑名单用户禁止领取");
			} else if (vipWhiteBean != null && "0".equals(vipWhiteBean.getType())) {
				whiteFlag = false;
			}
			
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), province, 0,
					activityInfo.getActivetype());
			
			// 查询CAP限定信控渠道
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());

			if (whiteFlag) {
				List<ActivityBean> vipList = new ArrayList<ActivityBean>();
				List<ActivityBean> cancelVipList = new ArrayList<ActivityBean>();

				boolean flaggive = false;
				int countgive = 0;
				// Each bean's failure is recorded on the bean itself instead of aborting the loop.
				// The loop goes on to the remaining beans, and the total is judged after the loop.
				for (ActivityBean bean : list) {
					try {
						if ("1".equals(bean.getOrderstatus())) {
                            // Status "1" is valid only until its endtime. Status "0" is always
                            // valid, and any other status is refused.
                            if (NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))) { // 不在订购有效期内
                                throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
                            }
    					} else if (!"0".equals(bean.getOrderstatus())) {
							throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
						}
						if ("4".equals(bean.getVipstatus())) { // 4 暂停状态
							vailVipJoinSpidConf(activityInfo, bean, "4l", countgive, false); // 手动领取验证
							flaggive = true; // 能给会员
						} else if ("3".equals(bean.getVipstatus())) {
							countgive++;
							throw new BussinessException("9091", "会员赠送中");
						} else if ("1".equals(bean.getVipstatus())) {
							countgive++;
							throw new BussinessException("9086", "会员领取失败");
						} else if ("0".equals(bean.getVipstatus())) { // 0 未领取状态
							vailVipJoinSpidConf(activityInfo, bean, "0", countgive, false); // 手动领取验证
							flaggive = true; // 能给会员
						} else if ("2".equals(bean.getVipstatus())) {
						} else {
							throw new BussinessException("9090", "会员领取状态异常");
						}
						String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(), bean.getSpid(), province,
								activityInfo.getActivetype());
						if (cangiveSun.equals("0")) {

						} else {
							throw new BussinessException("9098", "该省份会员被限制领取");
						}

						boolean whiteFlagSun = true;
						VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(), bean.getSpid());
						if (vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType())) {
							throw new BussinessException("9089", "黑名单用户禁止领取");
						} else if (vipWhiteBeanSun != null && "0".equals(vipWhiteBeanSun.getType())) {
							whiteFlagSun = false;
						}
						if (whiteFlagSun) {

							bean.setFhcpid(activityInfo.getCpid());
							bean.setFhspid(activityInfo.getSpid());

							if (activityInfo.isSelectCpid(bean.getCpid())) {
								
								// The old status drives the update's compare-and-set. Once any
								// bean passed the 4/0 check, the bean's own status is used;
								// otherwise "2" is expected. Only rows actually moved to "3" join
								// vipList.
								if (flaggive) {
									bean.setOldvipstatus(bean.getVipstatus());
								} else {
									bean.setOldvipstatus("2");
								}
								bean.setNewvipstatus("3");
								int i = activeGroupDao.updateVip(bean);
								if (i > 0) {
									vipList.add(bean);
								}
							} else {
								cancelVipList.add(bean);
							}
						}
						System.out.println("activityBean=" + JSON.toJSONString(bean));
					} catch (Exception e) {
						if (e instanceof BussinessException) {
							bean.setVipresultcode(((BussinessException) e).getCode());
							bean.setVipresultinfo(e.getMessage());
						} else {
							bean.setVipresultcode("8000");
							bean.setVipresultinfo("系统忙，请稍后再试");
						}
					}
				}
				// Example: with givecount 2, one bean in progress and two newly updated, 1 + 2 > 2
				// gives 8007.
				if (countgive + vipList.size() > activityInfo.getGivecount()) {
					throw new BussinessException("8007", "选择领取的会员，已经超过可以领取的数量");
				} else if (vipList == null || vipList.size() <= 0) {
					throw new BussinessException("3090", "已经领取过或正在领取中，不能再次领取会员");
				}
				
				try {
					// This runs before the give job, and a failure here is ignored.
					activeLogDao.updateNotContinueVip(activityInfo);
				} catch (Exception e) {

				}
				// The job gives each bean in vipList and receives the unselected beans for
				// cancellation. Its result becomes the response's vip list.
				VipMultiUtil thread = new VipMultiUtil(activityInfo, vipList, this, vipConfigService, cancelVipList);
				List<Vip> vips = thread.run();
				activityInfo.setVips(vips);
			}
			System.out.println("VipInfo=" + JSON.toJSONString(activityInfo));
		} else {
			// With no activity relation, the result depends on the order state: a pre-order gives
			// 9088, an existing order without entitlement gives 3092, and anything else gives
			// 9085.
			OrderInfo orderInfo = preOrdeDao.getOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if (orderInfo != null) {
				throw new BussinessException("9088", "预定购用户不能赠送会员");
			} else{
				int i = activeGroupDao.queryOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
				System.out.println("order relation----" + i + "," + activityInfo.getUserid() +","+activityInfo.getCpid()+","+ activityInfo.getSpid());
				if (i > 0) {
					throw new BussinessException("3092", "用户有订购，但无会员领取权益");
				}
			}
			throw new BussinessException("9085", "用户无订购不能赠送会员");
		}
	}
	
	/**
	 * 校验手动领取会员控制
	 * 有一个包含则可领取
	 * */
	public void vailVipJoinSpidConf(VipInfo activityInfo, ActivityBean activityBean, String status, Integer countgive, boolean flagvip) throws BussinessException {
		try {
			boolean contains = false; 
			String spid = activityInfo.getSpid();
			List<HashMap> dataList = vipJoinSpidDao.getVipJoinSpidConf(spid);
			// With no configuration rows for the spid, contains stays false and the
			// status-specific refusal below is always thrown.
			if (dataList != null && dataList.size() > 0) {	
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setUserid(activityInfo.getUserid());
				orderInfo.setCpid(activityInfo.getCpid());
				orderInfo.setSpid(activityInfo.getSpid());
				OrderInfo order = orderDao.getOrder(orderInfo);
				if (order == null) {
					throw new BussinessException("9085", "用户无订购不能赠送会员");
				}
				String orderchannel2 = order.getOrderchannel2();
				String orderchannel = order.getOrderchannel();
				log.info("手动领取会员配置："+dataList + "，orderchannel2=>" + orderchannel2 +
						"，orderchannel=>" + orderchannel +"，userid=>" + activityInfo.getUserid()+"，spid=>"+activityInfo.getSpid());
				
				// An order with neither channel only matches wildcard "*" entries for this spid.
				// Otherwise HASSUBCHANNEL "0" entries match against orderchannel2, and all others
				// match against orderchannel. One matching entry whose time window passes is
				// enough.
				if (StringUtils.isEmpty(orderchannel2) && StringUtils.isEmpty(orderchannel)) {
					for (HashMap hm : dataList) {
						if ("*".equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))) { // 全部渠道
							boolean checkDataFlag = valiConfDate(activityInfo, activityBean, hm);
							if (checkDataFlag) { // 符合配置时间，则可领取
								contains = true;
								break;
							}
						}
					}
				} else {
					for (HashMap hm : dataList) {
						if ("0".equals(hm.get("HASSUBCHANNEL"))) { // 1级渠道
							if (!StringUtils.isEmpty(orderchannel2) && ("*".equals(hm.get("CHANNEL")) || orderchannel2.equals(hm.get("CHANNEL"))) && spid.equals(hm.get("SPID"))) {
								boolean checkDataFlag = valiConfDate(activityInfo, activityBean, hm);
								if (checkDataFlag) { // 符合配置时间，则可领取
									contains = true;
									break;
								}
							}
						} else {
							if (!StringUtils.isEmpty(orderchannel) && ("*".equals(hm.get("CHANNEL")) || orderchannel.equals(hm.get("CHANNEL"))) && spid.equals(hm.get("SPID"))) {
								boolean checkDataFlag = valiConfDate(activityInfo, activityBean, hm);
								if (checkDataFlag) { // 符合配置时间，则可领取
									contains = true;
									break;
								}
							}
						}
					}
				}
				
			}
			// The status tag picks the refusal message. "4l" and "4q" come from paused beans in
			// give and query. "0q" comes from an unclaimed bean during query, and any other tag,
			// such as "0" from give, reports "already claimed".
			if (!contains) {
				if (status.equals("4l")) {
					throw new BussinessException("9090", "该活动已暂停赠送会员");
				} else if (status.equals("4q")) {
					throw new BussinessException("9090", "会员已取消领取");
				} else if (status.equals("0q")) {
					countgive = countgive + 1;
					flagvip = true;
					throw new BussinessException("9090", "会员已取消领取");
				} else {
					countgive = countgive + 1;
					throw new BussinessException("9087", "会员已领取");
				}
			}
		} catch (Exception e) {
			// Business errors pass through unchanged, so callers keep their codes. Any other
			// failure, such as a null map value or a failed lookup, becomes code 8000.
			if (e instanceof BussinessException) {
				throw e;
			} else {
				throw new BussinessException("8000", "验证手动赠送会员出现异常，"+e.getMessage());
			}
		}
	}

	/**
	 * Returns true when the database clock falls inside the entry's optional STARTTIME/ENDTIME
	 * window, and the bean's viptime is not in the current month.
	 */
	private boolean valiConfDate(VipInfo activityInfo, ActivityBean activityBean, HashMap confmap) {
		boolean res = false;
		String starttime = null;
		String endtime = null;
		String systime = sysDao.getSysTime();
		String viptime = activityBean.getViptime();
		String userid = activityInfo.getUserid();
		String spid = activityInfo.getSpid();
		// A user who already received a VIP in the current month (first six characters of
		// yyyyMMddHHmmss, e.g. 202405 from 20240517093000) is refused before any time window is
		// checked, so the configured window never overrides the once-a-month rule.
		if (!StringUtils.isEmpty(viptime) && systime.substring(0, 6).equals(viptime.substring(0, 6))) { // 当月已领取
			log.info("userid=>"+userid+"，spid=>"+spid+
					"，当月已领取，systime=>"+systime+"，viptime=>"+viptime);
			return res;
		}
		// Only a 14-character value is taken as a bound; any other length is treated as absent, so
		// a malformed STARTTIME widens the window instead of failing.
		if (confmap.get("STARTTIME") != null && confmap.get("STARTTIME").toString().length() == 14) {
			starttime = confmap.get("STARTTIME").toString();
		}
		if (confmap.get("ENDTIME") != null && confmap.get("ENDTIME").toString().length() == 14) {
			endtime = confmap.get("ENDTIME").toString();
		}
		// Timestamps are compared as yyyyMMddHHmmss numbers, so 20240517093000 >= 20240501000000
		// holds exactly when the date is later. Both bounds are inclusive, and a missing bound
		// means open on that side.
		if (StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)) {
			res = true; // 符合配置时间，则可领取
		} else if (!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime) && Long.parseLong(systime) >= Long.parseLong(starttime) && Long.parseLong(systime) <= Long.parseLong(endtime)) {
			res = true; // 符合配置时间，则可领取
		} else if (!StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime) && Long.parseLong(systime) >= Long.parseLong(starttime)) {
			res = true; // 符合配置时间，则可领取
		} else if (StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime) && Long.parseLong(systime) <= Long.parseLong(endtime)) {
			res = true; // 符合配置时间，则可领取
		}
		log.info("userid=>"+userid+"，spid=>"+spid+
				"，手动领取时间验证结果=>"+res+"，systime=>"+systime+"，starttime=>"+starttime+"，endtime=>"+endtime+"，viptime=>"+viptime);
		return res;
	}

	public void queryMultiVip(VipInfo activityInfo) throws BussinessException {
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		if (list != null && list.size() > 0) {
			String province = list.get(0).getProvince();
			for (ActivityBean bean : list) {
				if (province == null) {
					throw new BussinessException("5029", "用户省份信息为空");
				} else if (!province.equals(bean.getProvince())) {
					throw new BussinessException("5030", "用户省份信息不一致");
				}
			}
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(), province,
					activityInfo.getActivetype());
			if ("0".equals(cangive)) {

			} else {
				throw new BussinessException("9098", "该省份会员被限制领取");
			}

			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if (vipWhiteBean != null && "1".equals(vipWhiteBean.getType())) {
				throw new BussinessException("9089", "黑名单用户禁止领取");
			}
			
			// 查询CAP限定信控渠道
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			
			List<Vip> vips = new ArrayList<Vip>();
			boolean canFlag = false;

			int countgive = 0;
			// Every bean yields a Vip entry, carrying either a result code or success. canFlag
			// becomes true when at least one bean passes all checks.
			for (ActivityBean bean : list) {
				Vip vip = new Vip();
				vip.setCpid(bean.getCpid());
				vip.setSpid(bean.getSpid());
				vip.setContinueflag("0".equals(bean.getVipconflag()) ? "0" : "");

				boolean flagvip = false;
				try {
					if ("1".equals(bean.getOrderstatus())) {
                        if (NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))) { // 不在订购有效期内
                            throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
                        }
					} else if (!"0".equals(bean.getOrderstatus())) {
						throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
					}
					String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(), bean.getSpid(), province,
							activityInfo.getActivetype());
					if ("0".equals(cangiveSun)) {

					} else {
						throw new BussinessException("9098", "该省份会员被限制领取");
					}

					VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(), bean.getSpid());
					if (vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType())) {
						throw new BussinessException("9089", "黑名单用户禁止领取");
					}
					
					if ("4".equals(bean.getVipstatus())) {
						vailVipJoinSpidConf(activityInfo, bean, "4q", countgive, false); // 4代表暂停状态
					} else if ("3".equals(bean.getVipstatus())) {
						countgive++;
						flagvip = true;
						throw new BussinessException("9091", "会员领取中");
					} else if ("1".equals(bean.getVipstatus())) {
						countgive++;
						flagvip = true;
						throw new BussinessException("9086", "会员领取失败");
					} else if ("0".equals(bean.getVipstatus())) {
						vailVipJoinSpidConf(activityInfo, bean, "0q", countgive, flagvip); // 手动领取验证，0代表未领取状态
					} else if ("2".equals(bean.getVipstatus())) {
					} else {
						throw new BussinessException("9090", "会员领取状态异常");
					}
					canFlag = true; // 可领取只要有一个可领取即可
				} catch (Exception e) {
					if (e instanceof BussinessException) {
						vip.setResultcode(((BussinessException) e).getCode());

						vip.setErrorinfo(e.getMessage());

						// User message details are attached only for in-progress or failed beans.
						// Lookup failures are ignored, so the query still answers.
						if (flagvip) {
							try {
								UserMsgBean userMsgBean = userMsgDao.getMsg(bean.getUserid(), bean.getCpid(), bean.getSpid(),
										activityInfo.getActivetype());
								if (userMsgBean != null) {
									vip.setUsertype(userMsgBean.getMsg2());
									vip.setUserval(userMsgBean.getMsg1());

								}
							} catch (Exception e2) {

							}

						}
					} else {
						vip.setResultcode("8000");
						vip.setErrorinfo("系统忙，请稍后再试");
					}

				}
				vips.add(vip);
			}
			activityInfo.setVips(vips);

			// The code is set on the response instead of thrown. 8038 is checked after 8007 and
			// overrides it when nothing can be claimed.
			if (countgive >= activityInfo.getGivecount()) {
				activityInfo.setCode("8007");
				activityInfo.setInfo("已经领取会员或没有会员可以领取");
			}
			
			if(!canFlag) {
				activityInfo.setCode("8038");
				activityInfo.setInfo("无会员可以领取");
			}
		} else {
			OrderInfo orderInfo = preOrdeDao.getOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if (orderInfo != null) {
				throw new BussinessException("9088", "预定购用户不能赠送会员");
			} else{
				int i = activeGroupDao.queryOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
				System.out.println("order relation----" + i + "," + activityInfo.getUserid() +","+activityInfo.getCpid()+","+ activityInfo.getSpid());
				if (i > 0) {
					throw new BussinessException("3092", "用户有订购，但无会员领取权益");
				}
			}
			// When CAP answers "0" (order present) or "-1" (no order), each maps to its own code.
			// A null reply or any other code gives 3093.
			JSONObject json = VacQueryUtil.queryCAP(activityInfo, dictionaryDao);
			System.out.println("queryCAP: "+json);
			if (json == null) {
				throw new BussinessException("3093", "用户无订购不能赠送会员，查询CAP失败，请求稍后再试");
			}
			String code = json.getString("resultCode");
			if ("0".equals(code)) {
				throw new BussinessException("3094", "用户无订购不能赠送会员，查询CAP有订购，请求稍后再试");
			} else if ("-1".equals(code)) {
				throw new BussinessException("3095", "用户无订购不能赠送会员，查询CAP无订购，不能领取会员");
			}
			throw new BussinessException("3093", "用户无订购不能赠送会员，查询CAP失败，请求稍后再试");
		}
	}

	public void setMultiVip(VipInfo activityInfo) throws BussinessException {
		boolean flag = vipControlService.isGiveOver(activityInfo);
		if (!flag) {
			throw new BussinessException("8010", "会员未全部领取成功，不能调整续送会员类型");
		}
		// Renewal requires choosing exactly givecount ids, and each must match a relation row, as
		// enforced below.
		if (activityInfo.getCpids().size() != activityInfo.getGivecount()) {
			throw new BussinessException("8007", "选择领取的会员，与可以领取的数量不一致");
		}

		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(), activityInfo.getCpid(),
				activityInfo.getSpid(), activityInfo.getActivetype());
		if (list != null && list.size() > 0) {
			List<ActivityBean> updateList = new ArrayList<ActivityBean>();
			for (ActivityBean bean : list) {

				if (bean.getEndtime() != null && !"".equals(bean.getEndtime())) {
					long endtime = 0;
					try {
						// An unparsable endtime leaves 0, which is before now, so the row is
						// rejected with 8028.
						endtime = new SimpleDateFormat("yyyyMMddHHmmss").parse(bean.getEndtime()).getTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (endtime < System.currentTimeMillis()) {
						throw new BussinessException("8028", "订购已经失效不能修改");
					}
				}
				try {
					if (activityInfo.isSelectCpid(bean.getCpid())) {
						updateList.add(bean);
					}
				} catch (Exception e) {
				}
			}
			if (updateList.size() == 0) {
				throw new BussinessException("8012", "选择续送的会员，没有到对应会员权益");
			} else if (updateList.size() > activityInfo.getGivecount()) {
				throw new BussinessException("8013", "选择续送的会员，已经超过可以续送的数量");
			} else if (updateList.size() != activityInfo.getGivecount()) {
				throw new BussinessException("8014", "选择续送的会员，与活动可以续送的数量不一致");
			}
			// All entries are first cleared as not-continuing; then each selected bean is marked
			// continuing below. Per-bean failures are swallowed.
			activeLogDao.updateNotContinueVip(activityInfo);

			StringBuilder vipname = new StringBuilder();
			for (ActivityBean bean : updateList) {

				try {
					if ("tencent".equals(bean.getCpid())) {
						vipname.append("，腾讯视频月会员");
					} else if ("aiqy".equals(bean.getCpid())) {
						vipname.append("，爱奇艺视频月会员");
					} else if ("youtu".equals(bean.getCpid())) {
						vipname.append("，优酷视频月会员");
					}

					// A message is queued only when the bean is neither unclaimed nor already
					// flagged as continuing.
					if (!"0".equals(bean.getVipstatus()) && !"0".equals(bean.getVipconflag())) {
						userMsgDao.insertMsg(getUserMsgBean(bean));
					}
					activeLogDao.updateCanContinueVip(bean);
				} catch (Exception e) {

				}

			}

			vipname.append(" 。");

			try {
				ActivityVipLogBean log = new ActivityVipLogBean();
				log.setUserid(activityInfo.getUserid());
				log.setActivetype(activityInfo.getActivetype());
				log.setCpid(activityInfo.getCpid());
				log.setSpid(activityInfo.getSpid());
				log.setGivecpid(activityInfo.getGivecpid());
				log.setLogtype("续送会员设置");
				// substring(1) drops the leading full-width comma of the first name. When no known
				// cp matched, this drops the space from " 。" instead.
				log.setRemark("续送会员设置成功：" + vipname.toString().substring(1));
				activeLogDao.insertLog(log);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			throw new BussinessException("8011", "未查询到活动关系");
		}
	}


	public ActiveVipLogDao getActiveVipLogDao() {
		return activeLogDao;
	}


	public ActiveDao getActiveDao() {
		return activeDao;
	}

	public UserMsgDao getUserMsgDao() {
		return userMsgDao;
	}

	public ComplementSendDao getComplementSendDao() {
		return complementSendDao;
	}

	public GiveVipService getTencentService() {
		return giveVipService;
	}

	public YoukuVipService getYoukuService() {
		return youkuVipService;
	}

	public AiqiyiGiveMonthVipService getAiqyMonthService() {
		return aiqiyiGiveMonthVipService;
	}

	public CtvGiveVipService getCctvMonthService() {
		return ctvGiveVipService;
	}

	public LeshiGiveVipService getLeshiService() {
		return leshiGiveVipService;
	}

	public LeshiNewGiveVipService getLeshiNewService() {
		return leshiNewGiveVipService;
	}

	public MangtvGiveVipService getMangtv16Service() {
		return mangtvGiveVipService;
	}
	
	public GetVipService getVipService() {
		return getVipService;
	}

	/**
	 * Builds the renewal notice for a bean. msg1 holds the userid and msg2 is fixed at "4".
	 */
	public UserMsgBean getUserMsgBean(ActivityBean activityInfo) {
		UserMsgBean userMsgBean = new UserMsgBean();
		userMsgBean.setActiveid(activityInfo.getActiveType());
		userMsgBean.setUserid(activityInfo.getUserid());
		userMsgBean.setCpid(activityInfo.getCpid());
		userMsgBean.setSpid(activityInfo.getSpid());
		userMsgBean.setMsg1(activityInfo.getUserid());
		userMsgBean.setMsg2("4");
		userMsgBean.setMsg3("");
		System.out.println("UserMsgBean=" + JSON.toJSONString(activityInfo));
		return userMsgBean;
	}
}
