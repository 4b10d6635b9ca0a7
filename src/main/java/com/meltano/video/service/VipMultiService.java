/*
 * Validates and carries out requests in which a user claims, queries or chooses renewal for
 * several memberships granted under one activity. The check* methods run first in a fixed order: a
 * Redis duplicate-request guard, the timestamp, the activity, an MD5 signature, the phone number,
 * then count or date rules. The signature checks copy the partner type, password and mobile type
 * onto the VipInfo for the steps that follow. giveMultiVip, queryMultiVip and setMultiVip then
 * load the user's activity rows and apply province, black/white list, order-status and
 * join-configuration rules to each row. Per-row failures are stored on the row or on a Vip entry,
 * while request-level failures throw BussinessException.
 */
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
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring singleton whose fields hold only injected collaborators and the logger, so all
 * per-request data travels in the VipInfo argument.
 */
@Component
public class VipMultiService {
	private static final Logger log = LoggerFactory.getLogger("VipMultiService");
	@Autowired
	private ActivityConfigDao activityConfigDao;
	@Autowired
	private RedisService redisService;
	@Autowired
	private CpSpDao cpSpDao;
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
	private PreOrderDao preOrderDao;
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
	private  LeshiGiveVipService leshiGiveVipService;
	@Autowired
	private LeshiNewGiveVipService leshiNewGiveVipService;
	@Autowired
	private MangtvGiveVipService mangtvGiveVipService;
	@Autowired
	private YoukuVipService youkuVipService;//增加优酷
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
	ComplementSendDao complementSendDao;
	
	/**
	 * Redis INCR on a key built from activity type, cpid, spid and userid. The first call sees 1
	 * and passes. Each later call for the same key throws 8001 for as long as the counter exists.
	 */
	public void checkRedis(VipInfo vipInfo) throws BussinessException
	{
		long count = redisService.incr("joinvip_" + vipInfo.getActivetype() + "_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_" + vipInfo.getUserid());
		
		if (count > 1)
		{
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	
	/**
	 * Same guard as checkRedis under its own key prefix, so this counter and the claim counter do
	 * not block each other.
	 */
	public void checkRedisQuery(VipInfo vipInfo) throws BussinessException
	{
		long count = redisService.incr("joinvip_query_" + vipInfo.getActivetype() + "_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_" + vipInfo.getUserid());
		
		if (count > 1)
		{
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	
	/**
	 * Reset counterpart of checkRedis, used by checkMultiVipSet, with its own key prefix so it is
	 * counted apart from claims and queries.
	 */
	public void checkRedisReset(VipInfo vipInfo) throws BussinessException
	{
		long count = redisService.incr("joinvip_reset_" + vipInfo.getActivetype() + "_" + vipInfo.getCpid() + "_" + vipInfo.getSpid() + "_" + vipInfo.getUserid());
		
		if (count > 1)
		{
			throw new BussinessException("8001", "并发请求，请稍后再试");
		}
	}
	
	/**
	 * Recomputes the signature from request fields plus the partner password looked up by cpid and
	 * spid, and requires an exact, case-sensitive string match.
	 */
	public void checkMultiVipSign(VipInfo vipInfo) throws BussinessException
	{
		
		String sign = vipInfo.getSignature();
		
		if (StringUtils.isEmpty(sign))
		{
			throw new BussinessException("9054", "signature不能为空");
		}
		
		CpSpBean cpSpBean = cpSpDao.getCpSp(vipInfo.getCpid(), vipInfo.getSpid());
		
		// 签名生成规则：MD5(activetype+userid+givecpid+timestamp+pwd)
		String pwd = cpSpBean.getPwd();
		
		// Fields are joined with no separator. For example, activetype "7", userid "u1", givecpid
		// "a,b", timestamp "20" and pwd "p" hash the string "7u1a,b20p".
		String data = vipInfo.getActivetype() + vipInfo.getUserid() + vipInfo.getGivecpid() + vipInfo.getTimestamp() + pwd;
		
		String localSign = MD5.MD5Encode(data);
		
		if (!localSign.equals(sign))
		{
			throw new BussinessException("9054", "signature校验失败");
		}
		// These are copied only after the signature matches, so later checks such as
		// mobService.checkVipMob run with them already set.
		vipInfo.setSptype(cpSpBean.getType());
		vipInfo.setPwd(cpSpBean.getPwd());
		vipInfo.setMobtype(cpSpBean.getMobtype());
	}
	
	/**
	 * Query variant: the signed string leaves out givecpid, and the method also loads givecount,
	 * which queryMultiVip later compares counts against.
	 */
	public void checkMultiVipSignQuery(VipInfo vipInfo) throws BussinessException
	{
		
		String sign = vipInfo.getSignature();
		
		if (StringUtils.isEmpty(sign))
		{
			throw new BussinessException("9054", "signature不能为空");
		}
		
		CpSpBean cpSpBean = cpSpDao.getCpSp(vipInfo.getCpid(), vipInfo.getSpid());
		
		// 签名生成规则：MD5(activetype+userid+timestamp+pwd)
		String pwd = cpSpBean.getPwd();
		
		String data = vipInfo.getActivetype() + vipInfo.getUserid() + vipInfo.getTimestamp() + pwd;
		
		String localSign = MD5.MD5Encode(data);
		
		if (!localSign.equals(sign))
		{
			throw new BussinessException("9054", "signature校验失败");
		}
		vipInfo.setSptype(cpSpBean.getType());
		vipInfo.setPwd(cpSpBean.getPwd());
		vipInfo.setMobtype(cpSpBean.getMobtype());
		
		try
		{
			// Any failure here, such as no config row, a null givecount or non-numeric text, is
			// caught and leaves givecount at 0.
			ActivityConfigBean config = activityConfigDao.getConfig(vipInfo.getActivetype());
			vipInfo.setGivecount(Integer.parseInt(config.getGivecount()));
		}
		catch (Exception e)
		{
			vipInfo.setGivecount(0);
		}
	}
	
	/**
	 * Loads givecount as the query signature check does, then parses givecpid into cpids. For
	 * example, " a, ,b," trims to "a, ,b,", splits into "a", " " and "b", and keeps [a, b]. With
	 * givecount 1 that fails with 8007.
	 */
	public void checkVipGiveCount(VipInfo vipInfo) throws BussinessException
	{
		
		try
		{
			ActivityConfigBean config = activityConfigDao.getConfig(vipInfo.getActivetype());
			vipInfo.setGivecount(Integer.parseInt(config.getGivecount()));
		}
		catch (Exception e)
		{
			vipInfo.setGivecount(0);
		}
		
		if (vipInfo.getGivecpid() == null || "".equals(vipInfo.getGivecpid().trim()))
		{
			throw new BussinessException("8006", "选择领取的会员为空");
		}
		
		// 本次选择续送的会员
		try
		{
			List<String> cpids = new ArrayList<String>();
			String[] arrs = vipInfo.getGivecpid().trim().split(",");
			for (String arr : arrs)
			{
				if (arr == null || "".equals(arr.trim()))
				{
					continue;
				}
				cpids.add(arr.trim());
			}
			vipInfo.setCpids(cpids);
		}
		catch (Exception e)
		{
			
		}
		if (vipInfo.getCpids() == null || vipInfo.getCpids().size() < 1)
		{
			throw new BussinessException("8006", "选择领取的会员为空");
		}
		
		// Duplicates are not removed, so givecpid "a,a" counts as two choices against givecount.
		if (vipInfo.getCpids().size() > vipInfo.getGivecount())
		{
			throw new BussinessException("8007", "选择领取的会员，已经超过可以领取的数量");
		}
	}
	
	/**
	 * Blocks changes to renewal settings from 23:00 on the 2nd day of the month through the whole
	 * 3rd day, using the server's default time zone.
	 */
	public void checkVipGive3inMonth(VipInfo vipInfo) throws BussinessException
	{
		
		Calendar cal = Calendar.getInstance();
		int dd = cal.get(Calendar.DATE);
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		// 03 and 02 are octal literals equal to 3 and 2. The 2nd at 23:30 and the 3rd at 10:00
		// throw 8095, while the 2nd at 22:59 and the 4th at 00:00 pass.
		if (dd == 03 || (dd == 02 && hh >= 23))
		{
			throw new BussinessException("8095", "当前不能调整会员续送设置，请在3号以后再调整");
		}
		
	}
	
	/**
	 * The Redis guard runs before every other check, so a request that fails later has still used
	 * up the single attempt for its key.
	 */
	public void checkMultiVip(VipInfo vipInfo) throws BussinessException
	{
		// 多会员续送，先设置单位时间内只能发起一次申请
		checkRedis(vipInfo);
		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证活动
		activityService.checkActivity(vipInfo);
		// 验证签名
		checkMultiVipSign(vipInfo);
		// 验证号码
		mobService.checkVipMob(vipInfo);
		
		// 验证会员续送
		checkVipGiveCount(vipInfo);
		
	}
	
	/**
	 * No Redis guard here, so queries may repeat freely. checkMultiVipSignQuery also sets the
	 * givecount that queryMultiVip relies on.
	 */
	public void checkMultiVipQuery(VipInfo vipInfo) throws BussinessException
	{
		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证活动
		activityService.checkActivity(vipInfo);
		// 验证签名
		checkMultiVipSignQuery(vipInfo);
		// 验证号码
		mobService.checkVipMob(vipInfo);
		
	}
	
	/**
	 * checkVipGiveCount must run before setMultiVip, which reads the cpids and givecount it fills
	 * in.
	 */
	public void checkMultiVipSet(VipInfo vipInfo) throws BussinessException
	{
		// 续送会员类型设置，先设置单位时间内只能发起一次申请
		checkRedisReset(vipInfo);
		// 验证时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		// 验证活动
		activityService.checkActivity(vipInfo);
		// 验证签名
		checkMultiVipSign(vipInfo);
		// 验证号码
		mobService.checkVipMob(vipInfo);
		
		// 验证3、4号之前会员
		checkVipGive3inMonth(vipInfo);
		// 验证会员续送
		checkVipGiveCount(vipInfo);
		
	}
	
	/**
	 * Claims the selected memberships. All activity rows must share one non-null province.
	 * Province control must answer "0", the user must not be on the list with type "1", and the
	 * external ECB and arrears-warning queries must not throw. Selected rows are then moved to
	 * status 3 and handed to VipMultiUtil, with a rollback if the total exceeds givecount.
	 */
	public void giveMultiVip(VipInfo activityInfo) throws BussinessException
	{
		vipControlService.canGiveVip(activityInfo);
		
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(),
				activityInfo.getCpid(),
				activityInfo.getSpid(),
				activityInfo.getActivetype());
		if (list != null && list.size() > 0)
		{
			String province = list.get(0).getProvince();
			for (ActivityBean bean : list)
			{
				if (province == null)
				{
					throw new BussinessException("5029", "省份信息为空");
				}
				if (!province.equals(bean.getProvince()))
				{
					throw new BussinessException("5030", "省份信息异常");
				}
			}
			// 能否领取会员
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(),
					activityInfo.getSpid(), province, activityInfo.getActivetype());
			if (!cangive.equals("0"))
			{
				throw new BussinessException("9098", "该省份会员被限制领取");
			}
			
			// A list entry of type "0" turns whiteFlag off, which skips the whole claim loop
			// without any error. With no entry, or any other type, granting continues.
			boolean whiteFlag = true;
			// 查黑白名单
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(),
					activityInfo.getSpid());
			if (vipWhiteBean != null && "1".equals(vipWhiteBean.getType()))
			{
				throw new BussinessException("9089", "黑名单用户禁止领取");
			}
			if (vipWhiteBean != null && "0".equals(vipWhiteBean.getType()))
			{
				whiteFlag = false;
			}
			
			// ECB查询
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), province, 0, activityInfo.getActivetype());
			
			//催费预警查询
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			
			if (whiteFlag)
			{
				// vipList holds rows this call moved to status 3, and cancelVipList holds eligible
				// rows the user did not select. countgive is a one-element array so
				// vailVipJoinSpidConf can increment it; it counts rows that already use up a
				// grant.
				List<ActivityBean> vipList = new ArrayList<ActivityBean>();
				List<ActivityBean> cancelVipList = new ArrayList<ActivityBean>();
				boolean flaggive = false;
				int[] countgive = {0};
				// Each row's failure is caught below and stored on the row as vipresultcode and
				// vipresultinfo, so one bad row does not stop the others.
				for (ActivityBean bean : list)
				{
					try
					{
						// 判断用户是否有效订购，在有效期内
						if ("1".equals(bean.getOrderstatus()))
						{
							// Both sides compare as yyyyMMddHHmmss numbers. NumberUtils.toLong
							// turns an empty or non-numeric endtime into 0, which counts as
							// expired. Order status "0" passes with no time check, and any status
							// other than "0" or "1" fails.
							if (NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(),
									"yyyyMMddHHmmss")))
							{
								throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
							}
						}
						else if (!"0".equals(bean.getOrderstatus()))
						{
							throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
						}
						// 判断领取状态
						if ("4".equals(bean.getVipstatus()))
						{
							// With code "4l", a configuration miss throws 9090 without counting
							// the row, and passing sets flaggive.
							vailVipJoinSpidConf(activityInfo, bean, "4l", countgive, new boolean[1]);
							// flaggive is never reset inside the loop. Rows that reach the update
							// have status 4, 0 or 2, and flaggive is false only before any 4 or 0
							// row, so the saved old status always equals the row's current status.
							flaggive = true;
						}
						else if ("3".equals(bean.getVipstatus()))
						{
							// Status 3 is the value this method writes below, so a row already at
							// 3 counts toward the limit and is reported as in progress.
							countgive[0]++;
							throw new BussinessException("9091", "会员赠送中");
						}
						else if ("1".equals(bean.getVipstatus()))
						{
							countgive[0]++;
							throw new BussinessException("9086", "会员领取失败");
						}
						else if ("0".equals(bean.getVipstatus()))
						{
							// With code "0", a configuration miss adds 1 to countgive and throws
							// 9087.
							vailVipJoinSpidConf(activityInfo, bean, "0", countgive, new boolean[1]);
							flaggive = true;
						}
						else if ("2".equals(bean.getVipstatus()))
						{
							
						}
						else
						{
							throw new BussinessException("9090", "会员领取状态异常");
						}
						// 省份会员开通
						// 能否领取会员
						String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(),
								bean.getSpid(), province, activityInfo.getActivetype());
						if (!cangiveSun.equals("0"))
						{
							throw new BussinessException("9098", "该省份会员被限制领取");
						}
						
						boolean whiteFlagSun = true;
						// 查黑白名单
						VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(),
								bean.getSpid());
						if (vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType()))
						{
							throw new BussinessException("9089", "黑名单用户禁止领取");
						}
						if (vipWhiteBeanSun != null && "0".equals(vipWhiteBeanSun.getType()))
						{
							whiteFlagSun = false;
						}
						// A row whose own list entry has type "0" is neither updated nor
						// cancelled, and it records no error.
						if (whiteFlagSun)
						{
							// Records the requesting cpid and spid on the row before the status
							// update, which stores the row.
							bean.setFhcpid(activityInfo.getCpid());
							bean.setFhspid(activityInfo.getSpid());
							if (activityInfo.isSelectCpid(bean.getCpid()))
							{
								if (flaggive)
								{
									bean.setOldvipstatus(bean.getVipstatus());
								}
								else
								{
									bean.setOldvipstatus("2");
								}
								bean.setNewvipstatus("3");
								// The update carries both the old and the new status. A row whose
								// update count is 0 is left out of vipList and is not granted.
								int updateCount = activeGroupDao.updateVip(bean);
								if (updateCount > 0)
								{
									vipList.add(bean);
								}
							}
							else
							{
								// 没选但之前领取过的要取消领取
								cancelVipList.add(bean);
							}
						}
						System.out.println("activityBean=" + JSON.toJSONString(bean));
					}
					catch (Exception e)
					{
						
						// BussinessException keeps its own code and message; any other exception
						// is reported as 8000.
						if (e instanceof BussinessException)
						{
							bean.setVipresultcode(((BussinessException) e).getCode());
							bean.setVipresultinfo(e.getMessage());
						}
						else
						{
							bean.setVipresultcode("8000");
							bean.setVipresultinfo("系统忙，请稍后再试");
						}
						
					}
				}
				// 判断可领取情况
				if (countgive[0] + vipList.size() > activityInfo.getGivecount())
				{
					// put the rows moved to status 3 above back to the status they held
					for (ActivityBean bo : vipList)
					{
						try
						{
							// Swaps the pair so the update moves from 3 back to the saved status.
							// A failed revert is only printed and the loop goes on.
							bo.setNewvipstatus(bo.getOldvipstatus());
							bo.setOldvipstatus("3");
							activeGroupDao.updateVip(bo);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// Example: givecount 2 with one row already in progress (countgive 1) and two
					// newly updated rows gives 1 + 2 = 3 > 2, so both rows are reverted and 8007
					// is thrown.
					throw new BussinessException("8007", "选择领取的会员，已经超过可以领取的数量");
				}
				else if (vipList == null || vipList.size() <= 0)
				{
					// Reached when no row both passed every check and was updated, for example
					// when the only selected row had status 3.
					throw new BussinessException("3090", "已经领取过或正在领取中，不能再次领取会员");
				}
				else
				{
					// A failure to clear the renew-eligible flags is ignored, and granting still
					// proceeds.
					try
					{
						// 将所有的业务的相关领取业务 改为不可续领
						activeLogDao.updateNotContinueVip(activityInfo);
					}
					catch (Exception e)
					{
						
					}
					
					// VipMultiUtil receives this service, the rows to grant and the rows to
					// cancel; the Vip list it returns becomes the response.
					VipMultiUtil vipMultiUtil = new VipMultiUtil(activityInfo, vipList, this, vipConfigService, cancelVipList);
					List<Vip> vips = vipMultiUtil.run();
					activityInfo.setVips(vips);
				}
				
			}
			System.out.println("VipInfo=" + JSON.toJSONString(activityInfo));
		}
		else
		{
			// With no activity rows, the error tells a pre-order (9088), an order without
			// membership rights (3092) and no order (9085) apart.
			OrderInfo orderInfo = preOrderDao.getOrder(activityInfo.getUserid(),
					activityInfo.getCpid(),
					activityInfo.getSpid());
			if (orderInfo != null)
			{
				// 预定购
				throw new BussinessException("9088", "预定购用户不能赠送会员");
				
			}
			int orderCount = activeGroupDao.queryOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			System.out.println("order relation----" + orderCount + "," + activityInfo.getUserid() + "," + activityInfo.getCpid() + ","
					+ activityInfo.getSpid());
			if (orderCount > 0)
			{
				// 用户有订购，但无会员领取权益
				throw new BussinessException("3092", "用户有订购，但无会员领取权益");
			}
			throw new BussinessException("9085", "用户无订购不能赠送会员");
			
		}
		
	}
	/**
	* 手动领取会员在配置中有效性验证，未通过时根据领取类型返回异常信息
	*/
	public void vailVipJoinSpidConf(VipInfo activityInfo,ActivityBean activityBean,String status,int[] countgive,boolean[] flagvip ) throws BussinessException{
		// Decides whether a row may be granted under the join configuration for the request's
		// spid. A missing or empty configuration leaves contains false, so the status-specific
		// error below is thrown.
		try{
			
			boolean contains=false;
			String spid = activityInfo.getSpid();
			
			// Each configuration row is a map read by the keys CHANNEL, SPID, HASSUBCHANNEL,
			// STARTTIME and ENDTIME.
			List<HashMap> dataList = vipJoinSpidDao.getVipJoinSpidConf(spid);
			
		if(dataList!=null && dataList.size()>0){
		    // 拿用户渠道
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setUserid(activityInfo.getUserid());
			orderInfo.setCpid(activityInfo.getCpid());
			orderInfo.setSpid(activityInfo.getSpid());
			// The user's current order supplies the channels that are matched against CHANNEL. No
			// order means 9085.
			OrderInfo order = orderDao.getOrder(orderInfo);
			if(order==null){
				throw new BussinessException("9085", "用户无订购不能赠送会员");
			}
		 	String orderchannel2 = order.getOrderchannel2();
		 	String orderchannel = order.getOrderchannel();
			log.info("手动领取会员配置："+dataList +"，orderchannel2=>"+orderchannel2+"，orderchannel=>"+orderchannel+"，userid=>"+activityInfo.getUserid()+"，spid=>"+activityInfo.getSpid());
			// The do-while(false) runs once. Each break leaves only the inner for loop, after the
			// first row that matches and passes valiConfDate.
			do{
				//都为空按照 *-*match
				if(StringUtils.isEmpty(orderchannel2) && StringUtils.isEmpty(orderchannel)){
				   for(HashMap hm : dataList){
					   if("*".equals(hm.get("CHANNEL"))){
						   if(spid.equals(hm.get("SPID"))){
							   if(valiConfDate(activityInfo,activityBean,hm)){
							     contains=true;
							     break;
							   }
						   }
					   }
				   }
				}else{
						for(HashMap hm : dataList){
							// Rows with HASSUBCHANNEL "0" match on orderchannel2, and all others
							// match on orderchannel, where "*" matches any non-empty channel. For
							// example, with orderchannel2 "c2" and an empty orderchannel, a row
							// with HASSUBCHANNEL "1" and CHANNEL "*" never matches.
							if("0".equals(hm.get("HASSUBCHANNEL"))){
								if(!StringUtils.isEmpty(orderchannel2)){
									if("*".equals(hm.get("CHANNEL")) || orderchannel2.equals(hm.get("CHANNEL"))){
										if(spid.equals(hm.get("SPID"))){
											if(valiConfDate(activityInfo,activityBean,hm)){
												contains=true;
												break;
										   }
										}
									}
								}
							}else{
								if(!StringUtils.isEmpty(orderchannel)){
									if("*".equals(hm.get("CHANNEL")) || orderchannel.equals(hm.get("CHANNEL"))){
										if(spid.equals(hm.get("SPID"))){
											if(valiConfDate(activityInfo,activityBean,hm)){
												contains=true;
												break;
										  }
										}
									}
								}
							}
						}
					}
			}while(false);
		}
		
			
			// "4l" and "4q" throw 9090 without counting. "0q" counts the row and sets flagvip[0],
			// so queryMultiVip attaches the stored message. Any other code counts the row and
			// throws 9087. The count is added before the throw, so it remains for the caller.
			if(!contains){
				if(status.equals("4l")){
					throw new BussinessException("9090", "该活动已暂停赠送会员");
				}else if(status.equals("4q")){
					throw new BussinessException("9090", "会员已取消领取");
				}else if(status.equals("0q")){
					countgive[0] = countgive[0] + 1;
					flagvip[0]=true;
					throw new BussinessException("9090", "会员已取消领取");
				}else{
					countgive[0] = countgive[0] + 1;
					throw new BussinessException("9087", "会员已领取");
					
				}
			}

		}catch(Exception e){
			// BussinessException passes through unchanged. Any other failure, such as a DAO or
			// parsing error, becomes 8000 with its message appended.
			if(e instanceof BussinessException){
				throw e;
			}
			throw new BussinessException("8000", "验证手动赠送会员出现异常，" + e.getMessage());
		}
	}
	
	/**
	* 手动领取会员时间验证
	*/
	private boolean valiConfDate(VipInfo activityInfo ,ActivityBean activityBean,HashMap confmap){
		// Returns false when viptime falls in the same year and month as the database time.
		// Otherwise it returns true only when systime lies within the bounds that are present.
		boolean res = false;
		String starttime = null;
		String endtime = null;
		// systime comes from the database and is read as a 14-digit yyyyMMddHHmmss number, both in
		// the substring below and in the Long comparisons.
		String systime = sysDao.getSysTime();
		String viptime = activityBean.getViptime();
		String userid = activityInfo.getUserid();
		String spid = activityInfo.getSpid();
		//如果任务下当月有会员赠送则已领取
		if(!StringUtils.isEmpty(viptime) && systime.substring(0, 6).equals(viptime.substring(0, 6))){
			log.info("userid=>" + userid +"，spid=>"+spid+ "，当月已领取，systime=>"+systime+"，viptime=>"+viptime);
			return res;
		}else{
			//check time
			if(confmap.get("STARTTIME")!=null && confmap.get("STARTTIME").toString().length()==14){
				starttime = confmap.get("STARTTIME").toString();
			}
			if(confmap.get("ENDTIME")!=null && confmap.get("ENDTIME").toString().length()==14){
				endtime = confmap.get("ENDTIME").toString();
			}
			// Both bounds are inclusive. With only STARTTIME, any systime at or after it passes,
			// and with neither bound every systime passes.
			if(StringUtils.isEmpty(starttime) &&  StringUtils.isEmpty(endtime)){
				res = true;
			}else if(!StringUtils.isEmpty(starttime) &&  !StringUtils.isEmpty(endtime)){
				if(Long.parseLong(systime) >= Long.parseLong(starttime) && Long.parseLong(systime) <= Long.parseLong(endtime)){
					res = true;
				}
			}else if(!StringUtils.isEmpty(starttime)){
				if(Long.parseLong(systime) >= Long.parseLong(starttime)){
					res = true;
				}
			}else if(!StringUtils.isEmpty(endtime)){
				if(Long.parseLong(systime) <= Long.parseLong(endtime)){
					res = true;
				}
			}
			log.info("userid=>" + userid +"，spid=>"+spid+ "，手动领取时间验证结果=>"+res+"，systime=>"+systime+"，starttime=>"+starttime+"，endtime=>"+endtime+"，viptime=>"+viptime);
		}
		return res;
	}

	/**
	 * Builds one Vip result per activity row without changing any row status. Unlike giveMultiVip,
	 * it records the outcome as a code on VipInfo instead of throwing when the limit is reached or
	 * nothing can be claimed.
	 */
	public void queryMultiVip(VipInfo activityInfo) throws BussinessException
	{
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(),
				activityInfo.getCpid(),
				activityInfo.getSpid(),
				activityInfo.getActivetype());
		if (list != null && list.size() > 0)
		{
			String province = list.get(0).getProvince();
			for (ActivityBean bean : list)
			{
				if (province == null)
				{
					throw new BussinessException("5029", "用户省份信息为空");
				}
				if (!province.equals(bean.getProvince()))
				{
					throw new BussinessException("5030", "用户省份信息不一致");
				}
			}
			// 能否领取会员
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(),
					activityInfo.getSpid(), province, activityInfo.getActivetype());
			if (!"0".equals(cangive))
			{
				throw new BussinessException("9098", "该省份会员被限制领取");
			}
			
			// 查黑白名单
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(),
					activityInfo.getSpid());
			// Only type "1" blocks here. An entry of type "0" has no effect in the query, unlike
			// in giveMultiVip.
			if (vipWhiteBean != null && "1".equals(vipWhiteBean.getType()))
			{
				throw new BussinessException("9089", "黑名单用户禁止领取");
			}
			
			// ECB查询
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), province, 0, activityInfo.getActivetype());
			
			//催费预警查询
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			
			List<Vip> vips = new ArrayList<Vip>();
			boolean canFlag = false;
			// countgive counts rows that already use up a grant, through the status 3 and 1
			// branches and the "0q" configuration miss.
			int[] countgive = {0};//已领取或正在领取个数
			for (ActivityBean bean : list)
			{
				Vip vip = new Vip();
				vip.setCpid(bean.getCpid());
				vip.setSpid(bean.getSpid());
				// continueflag is "0" when the row's vipconflag is "0", and empty otherwise.
				vip.setContinueflag("0".equals(bean.getVipconflag()) ? "0" : "");
				// flagvip is fresh for each row, so the stored-message lookup below applies only
				// to the row that set it.
				boolean[] flagvip = {false};//标识是否领取过或正在领取中
				try
				{
					// 判断用户是否有效订购，在有效期内
					if ("1".equals(bean.getOrderstatus()))
					{
						if (NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(),
								"yyyyMMddHHmmss")))
						{
							throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
						}
					}
					else if (!"0".equals(bean.getOrderstatus()))
					{
						throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
					}
					// 能否领取会员
					String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(), bean.getSpid(),
							province, activityInfo.getActivetype());
					if (!"0".equals(cangiveSun))
					{
						throw new BussinessException("9098", "该省份会员被限制领取");
					}
					
					// 查黑白名单
					VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(),
							bean.getSpid());
					if (vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType()))
					{
						throw new BussinessException("9089", "黑名单用户禁止领取");
					}
					
					// 判断领取状态
					if ("4".equals(bean.getVipstatus()))
					{
						// For status 4 a configuration miss throws 9090 without counting. For
						// status 0 below, a miss counts the row and sets flagvip.
						vailVipJoinSpidConf(activityInfo, bean, "4q", countgive, new boolean[1]);
					}
					else if ("3".equals(bean.getVipstatus()))
					{
						countgive[0] += 1;
						flagvip[0]=true;
						throw new BussinessException("9091", "会员领取中");
					}
					else if ("1".equals(bean.getVipstatus()))
					{
						countgive[0] += 1;
						flagvip[0]=true;
						throw new BussinessException("9086", "会员领取失败");
					}
					else if ("0".equals(bean.getVipstatus()))
					{
						vailVipJoinSpidConf(activityInfo, bean, "0q", countgive, flagvip);
					}
					else if ("2".equals(bean.getVipstatus()))
					{
						
					}
					else
					{
						throw new BussinessException("9090", "会员领取状态异常");
					}
					// Set when any row gets through every check, whether it has status 4 or 0 and
					// passes the configuration, or status 2.
					canFlag = true;
				}
				catch (Exception e)
				{
					if (e instanceof BussinessException)
					{
						vip.setResultcode(((BussinessException) e).getCode());
						vip.setErrorinfo(e.getMessage());
						// flagvip is set for status 3 and 1, and for status 0 when no join
						// configuration matches, so the stored message is attached only to those
						// rows. Failure to read it is ignored.
						if(flagvip[0]){
							try{
							//获取手机号
							UserMsgBean userMsgBean = userMsgDao.getMsg(bean.getUserid(), bean.getCpid(), bean.getSpid(), activityInfo.getActivetype());
							if (userMsgBean != null)
							{
								vip.setUsertype(userMsgBean.getMsg2());
								vip.setUserval(userMsgBean.getMsg1());
							}
							}catch(Exception ex){}
						}
					}
					else
					{
						vip.setResultcode("8000");
						vip.setErrorinfo("系统忙，请稍后再试");
					}
				}
				vips.add(vip);
			}
			activityInfo.setVips(vips);
			// 判断可领取情况
			if (countgive[0] >= activityInfo.getGivecount())
			{
				
				// For example, givecount 2 with one status-3 row and one status-1 row gives
				// countgive 2, which is at least 2, so the code is 8007.
				activityInfo.setCode("8007");
				activityInfo.setInfo("已经领取会员或没有会员可以领取");
			}
			if (!canFlag)
			{
				// Checked after the count, so when both apply, 8038 and its message are the
				// result.
				activityInfo.setCode("8038");
				activityInfo.setInfo("无会员可以领取");
			}
		}
		else
		{
			OrderInfo orderInfo = preOrderDao.getOrder(activityInfo.getUserid(),
					activityInfo.getCpid(),
					activityInfo.getSpid());
			if (orderInfo != null)
			{
				// 预定购
				throw new BussinessException("9088", "预定购用户不能赠送会员");
				
			}
			int orderCount = activeGroupDao.queryOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			System.out.println("order relation----" + orderCount + "," + activityInfo.getUserid() + "," + activityInfo.getCpid() + ","
					+ activityInfo.getSpid());
			if (orderCount > 0)
			{
				// 用户有订购，但无会员领取权益
				throw new BussinessException("3092", "用户有订购，但无会员领取权益");
				
			}
			
			// Every outcome of this branch throws: a null response gives 3093, resultcode "0"
			// gives 3094, "-1" gives 3095, and anything else gives 3093.
			JSONObject json = VacQueryUtil.queryVAC(activityInfo);
			if (json == null)
			{
				throw new BussinessException("3093", "用户无订购不能赠送会员，请求稍后再试");
			}
			System.out.println(json.toJSONString());
			String code = json.getString("resultcode");
			if ("0".equals(code))
			{
				throw new BussinessException("3094", "用户无订购不能赠送会员，请求稍后再试");
			}
			else if ("-1".equals(code))
			{
				throw new BussinessException("3095", "用户无订购不能赠送会员，不能领取会员");
				
			}
			else
			{
				throw new BussinessException("3093", "用户无订购不能赠送会员，请求稍后再试");
			}
			
		}
	}
	
	/**
	 * Changes which memberships renew. It requires every grant to be finished, cpids equal in
	 * number to givecount, no row with a past endtime, and exactly givecount rows matching the
	 * selection.
	 */
	public void setMultiVip(VipInfo activityInfo) throws BussinessException
	{
		
		if (!vipControlService.isGiveOver(activityInfo))
		{
			throw new BussinessException("8010", "会员未全部领取成功，不能调整续送会员类型");
			
		}
		
		if (activityInfo.getCpids().size() != activityInfo.getGivecount())
		{
			throw new BussinessException("8007", "选择领取的会员，与可以领取的数量不一致");
		}
		
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(),
				activityInfo.getCpid(),
				activityInfo.getSpid(),
				activityInfo.getActivetype());
		if (list != null && list.size() > 0)
		{
			List<ActivityBean> updateList = new ArrayList<ActivityBean>();
			for (ActivityBean bean : list)
			{
				if (bean.getEndtime() != null && !"".equals(bean.getEndtime()))
				{
					long endtime = 0;
					try
					{
						// An endtime that does not parse leaves 0, which is in the past, so the
						// row fails with 8028.
						endtime = new SimpleDateFormat("yyyyMMddHHmmss").parse(bean.getEndtime()).getTime();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (endtime < System.currentTimeMillis())
					{
						throw new BussinessException("8028", "订购已经失效不能修改");
					}
				}
				
				// If isSelectCpid throws, the error is swallowed and the row counts as not
				// selected.
				try
				{
					// 是否选择续送
					if (activityInfo.isSelectCpid(bean.getCpid()))
					{
						updateList.add(bean);
					}
				}
				catch (Exception e)
				{
					
				}
				
			}
			
			// Selected cpids that match no row drop out. For example, givecount 2 with one
			// matching row fails 8014, and with none it fails 8012.
			if (updateList.size() == 0)
			{
				throw new BussinessException("8012", "选择续送的会员，没有到对应会员权益");
			}
			if (updateList.size() > activityInfo.getGivecount())
			{
				throw new BussinessException("8013", "选择续送的会员，已经超过可以续送的数量");
			}
			if (updateList.size() != activityInfo.getGivecount())
			{
				throw new BussinessException("8014", "选择续送的会员，与活动可以续送的数量不一致");
			}
			
			// 将所有的业务的相关领取业务 改为不可续领
			activeLogDao.updateNotContinueVip(activityInfo);
			
			String vipname = "";
			boolean updateFail = false;
			// Every selected row is attempted even after a failure. updateFail only records it, so
			// rows already switched stay switched when 8000 is thrown.
			for (ActivityBean bean : updateList)
			{
				
				try
				{
					// Three fixed cpids append a label for the log remark; any other cpid adds
					// nothing.
					if ("tencent".equals(bean.getCpid()))
					{
						vipname += "，腾讯视频月会员";
					}
					else if ("aiqy".equals(bean.getCpid()))
					{
						vipname += "，爱奇艺视频月会员";
					}
					else if ("youtu".equals(bean.getCpid()))
					{
						vipname += "，优酷视频月会员";
					}
					// A message row is inserted only when both vipstatus and vipconflag differ
					// from "0".
					if (!"0".equals(bean.getVipstatus()) && !"0".equals(bean.getVipconflag()))
					{
						// 增加一条短信
						userMsgDao.insertMsg(getUserMsgBean(bean));
					}
					activeLogDao.updateCanContinueVip(bean);
				}
				catch (Exception e)
				{
					updateFail = true;
				}
			}
			if (updateFail)
			{
				throw new BussinessException("8000", "系统忙，请稍后再试");
			}
			vipname += " 。";
			try
			{
				// 增加日志
				ActivityVipLogBean log = new ActivityVipLogBean();
				log.setUserid(activityInfo.getUserid());
				log.setActivetype(activityInfo.getActivetype());
				log.setCpid(activityInfo.getCpid());
				log.setSpid(activityInfo.getSpid());
				log.setGivecpid(activityInfo.getGivecpid());
				log.setLogtype("续送会员设置");
				
				// Each label starts with the full-width comma, and substring(1) drops the first
				// one. With no labels, vipname is " 。" and the remark text ends as "。".
				log.setRemark("续送会员设置成功：" + vipname.substring(1));
				activeLogDao.insertLog(log);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			throw new BussinessException("8011", "未查询到活动关系");
		}
	}
	
	/**
	 * The getters below expose injected DAOs and services to holders of this bean; giveMultiVip
	 * passes this bean to VipMultiUtil.
	 */
	public ActiveVipLogDao getActiveVipLogDao()
	{
		return activeLogDao;
	}
	
	public ActiveDao getActiveDao()
	{
		return activeDao;
	}
	
	public UserMsgDao getUserMsgDao()
	{
		return userMsgDao;
	}
	
	public ComplementSendDao getComplementSendDao() {
		return complementSendDao;
	}

	public GiveVipService getTencentService()
	{
		return giveVipService;
	}
	
	public YoukuVipService getYoukuService()
	{
		return youkuVipService;
	}
	
	/**
	 * 返回爱奇艺月会员service
	 */
	public AiqiyiGiveMonthVipService getAiqyMonthService()
	{
		return aiqiyiGiveMonthVipService;
	}
	
	/**
	 * 返回CCTV月会员service
	 */
	public CtvGiveVipService getCctvMonthService()
	{
		return ctvGiveVipService;
	}
	public LeshiGiveVipService getLeshiService()
	{
		return leshiGiveVipService;
	}
	public LeshiNewGiveVipService getLeshiNewService()
	{
		return leshiNewGiveVipService;
	}

	public MangtvGiveVipService getMangtv16Service()
	{
		return mangtvGiveVipService;
	}
	public GetVipService getVipService(){
		return getVipService;
	}
	/**
	 * 会员信息短信提醒
	 */
	public UserMsgBean getUserMsgBean(ActivityBean activityInfo)
	{
		// Builds an unsaved message row for setMultiVip to insert, with msg1 set to the userid,
		// msg2 fixed at "4" and msg3 empty. When queryMultiVip reads the row back, msg2 becomes
		// usertype and msg1 becomes userval.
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
