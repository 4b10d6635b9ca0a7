/*
 * Validates group membership-grant requests for a user, identified by userid, cpid, spid and
 * activetype, and grants or reports on each of the user's activity rows. The check methods run
 * first. A Redis counter turns away a repeated call, and timestamp, activity, MD5 signature and
 * mobile checks then copy partner fields and givecount onto the VipInfo. giveGroupVip and
 * giveGroupVip2 load the user's activity rows and apply province, black/white-list and
 * order-status filters. They move eligible rows from vipstatus 2 to 3, enforce the givecount quota
 * and start a VipGroupThread with the moved rows. queryGroupVip runs the same filters without
 * updating anything and returns one Vip entry per row, while the getters at the end expose the
 * injected collaborators to holders of this instance.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.Vip;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.ActiveGroupDao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.GiveVipProvinceCrontrolDao;
import com.meltano.video.mapper.PreOrderDao;
import com.meltano.video.mapper.UserMsgDao;
import com.meltano.video.mapper.VipWhiteDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.thread.VacQueryUtil;
import com.meltano.video.thread.VipGroupThread;
import com.meltano.video.util.MD5;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring creates one shared instance by default, so concurrent requests use the same object; no
 * request state is kept in fields, and everything per request travels in the VipInfo and
 * ActivityBean arguments.
 */
@Component
public class VipGroupService {

	/**
	 * Holds the counters the three checkRedis methods use to spot a second call with the same key.
	 */
	@Autowired
	private RedisService redisService;
	
	/**
	 * Looked up by cpid and spid to get the partner password used in the signature and the type
	 * fields copied onto VipInfo.
	 */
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
	private ActiveDao activeDao;
	
	/**
	 * Source of the user's activity rows and target of the vipstatus updates that reserve rows (2
	 * to 3) and release them (3 to 2); it also stores registrations and counts orders.
	 */
	@Autowired
	private ActiveGroupDao activeGroupDao;
	
	@Autowired
	private UserMsgDao userMsgDao;
	
	@Autowired
	private PreOrderDao preOrderDao;
	
	/**
	 * The entry returned by getCount with first argument "0" decides the user's list status: type
	 * "1" blocks with 9089, and type "0" makes the give methods skip the grant without an error.
	 */
	@Autowired
	private VipWhiteDao vipWhiteDao;
	
	@Autowired
	private CtvGiveVipService ctvGiveVipService;
	
	@Autowired
	private AiqiyiGiveVipService aiqiyiGiveVipService;
	
	/**
	 * queryProvinceCrontrol returns a string, and only "0" lets a grant or query continue.
	 */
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
	
	/**
	 * Handed to each VipGroupThread together with this service.
	 */
	@Autowired
	private ActivityVipConfigService vipConfigService;
	
	/**
	 * Supplies the givecount quota for an activetype, read in checkGroupVip and
	 * checkGroupVipQuery.
	 */
	@Autowired
	private ActivityConfigDao activityConfigDao;
	
	/**
	 * Only reached through getVipService() in this class.
	 */
	@Autowired
	private GetVipService getVipService;
	
	@Autowired
	private CapKbxkQryService capKbxkQryService;
	
	/**
	 * Passed to VacQueryUtil.queryCAP in the no-rows branch of queryGroupVip.
	 */
	@Autowired
	private DictionaryDao dictionaryDao;

	/**
	 * The key joins activetype, cpid, spid and userid, so only the same user in the same activity
	 * and partner pair collide. The first call sees 1 and passes, and any call that sees 2 or more
	 * fails with 8001. Nothing here lowers or removes the key.
	 */
	public void checkRedis(VipInfo vipInfo) throws BussinessException{
		long count = redisService.incr("joinvip_"+vipInfo.getActivetype()+"_"+vipInfo.getCpid()+"_"+vipInfo.getSpid()+"_"+vipInfo.getUserid());
		if(count > 1){
			throw new BussinessException("8001","并发请求，请稍后再试");
		}
	}
	
	/**
	 * Same rule as checkRedis under the "joinvip_query_" prefix, so a query and a grant for the
	 * same user count separately.
	 */
	public void checkRedisQuery(VipInfo vipInfo) throws BussinessException{
		long count = redisService.incr("joinvip_query_"+vipInfo.getActivetype()+"_"+vipInfo.getCpid()+"_"+vipInfo.getSpid()+"_"+vipInfo.getUserid());
		if(count > 1){
			throw new BussinessException("8001","并发请求，请稍后再试");
		}
	}
	
	/**
	 * Same rule under the "vipreg_" prefix, taken by vipreg before its insert.
	 */
	public void checkRedisVipreg(VipInfo vipInfo) throws BussinessException{
		long count = redisService.incr("vipreg_"+vipInfo.getActivetype()+"_"+vipInfo.getCpid()+"_"+vipInfo.getSpid()+"_"+vipInfo.getUserid());
		if(count > 1){
			throw new BussinessException("8001","并发请求，请稍后再试");
		}
	}
	
	/**
	 * Recomputes the MD5 of activetype, userid, timestamp and the partner password joined with no
	 * separators, so "A" + "u1" + "t" + "pw" hashes "Au1tpw". The result must match signature
	 * exactly, case included. Only after a match are the partner's type, password and mobtype
	 * copied onto vipInfo.
	 */
	public void checkGroupVipSign(VipInfo vipInfo) throws BussinessException{
		
		String sign = vipInfo.getSignature();
		// An empty or null signature fails with 9054 before any database lookup.
		if(StringUtils.isEmpty(sign)){
			throw new BussinessException("9054","signature不能为空");
		}
		CpSpBean cpSpBean = cpSpDao.getCpSp(vipInfo.getCpid(), vipInfo.getSpid());
		
		String pwd = cpSpBean.getPwd();
		String data = vipInfo.getActivetype()+vipInfo.getUserid()+vipInfo.getTimestamp()+pwd;
		String localSign = MD5.MD5Encode(data);
		if(!localSign.equals(sign)){
			throw new BussinessException("9054","signature校验失败");
		}
		vipInfo.setSptype(cpSpBean.getType());
		vipInfo.setPwd(cpSpBean.getPwd());
		vipInfo.setMobtype(cpSpBean.getMobtype());
	}
	
	/**
	 * The counter is taken first, so a duplicate call fails before any other work.
	 * checkGroupVipSign runs before checkVipMob, so the sptype, pwd and mobtype it sets are
	 * already on vipInfo when checkVipMob is called. Exceptions from these checks propagate to the
	 * caller.
	 */
	public void checkGroupVip(VipInfo vipInfo) throws BussinessException{
		
		checkRedis(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkGroupVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
		// Any exception here, including a null config or a non-numeric givecount such as "two", is
		// swallowed and sets givecount to 0 instead of failing the check.
		try{
			ActivityConfigBean config = activityConfigDao.getConfig(vipInfo.getActivetype());
			vipInfo.setGivecount(Integer.parseInt(config.getGivecount()));
		}catch(Exception e){
			vipInfo.setGivecount(0);
		}
	}
	
	/**
	 * Same checks and givecount loading as checkGroupVip, except that no Redis counter is taken,
	 * so repeated query calls are not turned away here.
	 */
	public void checkGroupVipQuery(VipInfo vipInfo) throws BussinessException{
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkGroupVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
		try{
			ActivityConfigBean config = activityConfigDao.getConfig(vipInfo.getActivetype());
			vipInfo.setGivecount(Integer.parseInt(config.getGivecount()));
		}catch(Exception e){
			vipInfo.setGivecount(0);
		}
	}
	
	/**
	 * Stores a registration row after the vipreg counter and the same timestamp, activity,
	 * signature and mobile checks pass; givecount is not loaded on this path.
	 */
	public void vipreg(VipInfo vipInfo) throws BussinessException{
		String cpid = vipInfo.getCpid();
		String spid = vipInfo.getSpid();
		String activetype = vipInfo.getActivetype();
		String remark = vipInfo.getRemark();
		String givetime = vipInfo.getGivetime();
		checkRedisVipreg(vipInfo);
		comonService.checkTimestamp(vipInfo.getTimestamp());
		activityService.checkActivity(vipInfo);
		checkGroupVipSign(vipInfo);
		mobService.checkVipMob(vipInfo);
		String userid = vipInfo.getUserid();
	
		// Each null argument becomes an empty string before the insert, and any exception from the
		// insert is reported as 8032 instead of the underlying error.
		try{
			activeGroupDao.insertVipReg(userid==null?"":userid,cpid==null?"":cpid,
					spid==null?"":spid,activetype==null?"":activetype,remark==null?"":remark,givetime==null?"":givetime);
		}catch(Exception e){
			throw new BussinessException("8032","登记失败");
		}
		
	}
	
	/**
	 * Reserves the user's eligible rows and starts the grant in the background, returning once the
	 * thread is started. Success here therefore means rows were reserved, not that membership was
	 * delivered. Whole-request failures throw, while per-row problems only set vipresultcode and
	 * vipresultinfo on the row.
	 */
	public void giveGroupVip(VipInfo activityInfo) throws BussinessException{
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid(),activityInfo.getActivetype());
		// Every row must share the first row's province. A null province on the first row fails
		// with 5029, and any row with a different value, null included, fails with 5030.
		if(list != null && list.size()>0 ){
			String province = list.get(0).getProvince();
			for(ActivityBean bean:list){
				if(province==null){
					throw new BussinessException("5029","省份信息为空");
				}
				if(!province.equals(bean.getProvince())){
					throw new BussinessException("5030","省份信息异常");
				}
			}
			
			// Province control for the requesting cpid and spid is checked once for the whole
			// user; the loop below repeats it for each row's own pair.
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(),
					province, activityInfo.getActivetype());

			if(!cangive.equals("0")){
				throw new BussinessException("9098","该省份会员被限制领取"); 
			}
			// whiteFlag stays true unless the user's list entry has type "0". In that case no row
			// is reserved, and the method reaches the log line and returns normally.
			boolean whiteFlag = true;
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			
			if(vipWhiteBean != null && "1".equals(vipWhiteBean.getType())){
				throw new BussinessException("9089","黑名单用户禁止领取");
			}
			
			if(vipWhiteBean != null && "0".equals(vipWhiteBean.getType())){
				whiteFlag = false;
			}
			
			// Both calls run before any row is touched, so an exception from either stops the
			// request with nothing reserved.
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),province,0,activityInfo.getActivetype());
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			
			if(whiteFlag){
				List<ActivityBean> vipList = new ArrayList<ActivityBean>();
				int flaggivecount = 0;
				boolean flaggive = false;
				// Each row is judged on its own: exceptions inside the try are caught per row, so
				// one bad row does not stop the rest.
				for(ActivityBean bean:list){
					try{
						// Order status "1" passes only while endtime, read as a number, is not
						// earlier than now in yyyyMMddHHmmss form. An empty or non-numeric endtime
						// becomes 0 and so always fails. Status "0" passes with no time check, and
						// any other value fails with 9084.
						if("1".equals(bean.getOrderstatus())){
							if(NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
								throw new BussinessException("9084","用户为无效订购状态不能赠送会员");
							}
						}else if(!"0".equals(bean.getOrderstatus())){
							throw new BussinessException("9084","用户为无效订购状态不能赠送会员");
						}
						
						// Vip status is checked in a fixed order. Status 4 is refused, and 3,
						// 990099, 1 and 0 mark a row already in a give state and add to
						// flaggivecount. Any other value except 2 is refused, so only status 2
						// reaches the province, list and update steps.
						if("4".equals(bean.getVipstatus())){
							throw new BussinessException("9090","该活动已暂停赠送会员");
						}
						
						if("3".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9091","会员赠送中");
						}
						
						if("990099".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9091","会员赠送中");
						}
						
						if("1".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9086","会员领取失败");
						}
						
						if("0".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9087","会员已领取");
						}
						
						if(!"2".equals(bean.getVipstatus())){
							throw new BussinessException("9090","会员领取状态异常");
						}
						
						// Repeats the province and list checks with the row's own cpid and spid,
						// so a row can be blocked even though the request's own pair passed above.
						String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(), bean.getSpid(),
								province, activityInfo.getActivetype());
			
						if(!cangiveSun.equals("0")){
							throw new BussinessException("9098","该省份会员被限制领取"); 
						}
						boolean whiteFlagSun = true;
						VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(), bean.getSpid());
						
						if(vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType())){
							throw new BussinessException("9089","黑名单用户禁止领取");
						}
						
						if(vipWhiteBeanSun != null && "0".equals(vipWhiteBeanSun.getType())){
							whiteFlagSun = false;
						}
						// A row whose own list entry has type "0" stays at status 2 and is not
						// added, and no result code is set on it.
						if(whiteFlagSun){
							// mark as "giving" (2 -> 3); only rows actually switched are handed to the thread
							bean.setOldvipstatus("2");
							bean.setNewvipstatus("3");
							int updateCount = activeGroupDao.updateVip(bean);
							if(updateCount>0){
								vipList.add(bean);
							}
						}
						System.out.println("activityBean="+JSON.toJSONString(bean));
					}catch(Exception e){
						if(e instanceof BussinessException){
							bean.setVipresultcode(((BussinessException) e).getCode());
							bean.setVipresultinfo(e.getMessage());
						}else{
							bean.setVipresultcode("8000");
							bean.setVipresultinfo("系统忙，请稍后再试");
						}
					}
				}
				
				// Reached when no row moved to status 3, because every row failed a check, was
				// skipped or had an update count of 0; nothing needs rolling back.
				if(vipList== null || vipList.size() <=0){
					throw new BussinessException("3090","已经领取过或正在领取中，不能再次领取会员");
				}
				// Any row already in a give state blocks the whole request with 3091, even when
				// other rows were reserved. A failed rollback update is only printed, so that row
				// can remain at 3.
				if(flaggive){
					// roll the rows marked above back to status 2
					for(ActivityBean bo:vipList){
						try{
							bo.setOldvipstatus("3");
							bo.setNewvipstatus("2");
							 activeGroupDao.updateVip(bo);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					throw new BussinessException("3091","已经领取过或正在领取中，不能再次领取会员");
				}
				
				// The quota counts the rows being granted now plus rows already in a give state.
				// With a givecount of 2, one row already received plus two new rows gives 3 > 2,
				// which is rejected. A missing or unparsable config leaves givecount at 0, so
				// every grant fails here. The rows this call moved to status 3 are put back to 2.
				if(activityInfo.getGivecount() < vipList.size()+flaggivecount){
					for(ActivityBean bo:vipList){
						try{
							bo.setOldvipstatus("3");
							bo.setNewvipstatus("2");
							activeGroupDao.updateVip(bo);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					throw new BussinessException("3090","已经领取过或正在领取中，不能再次领取会员");
				}
				
				// The thread gets the request, the reserved rows, this service and
				// vipConfigService and is not joined, so the caller receives no result from the
				// actual grant.
				Thread thread = new VipGroupThread(activityInfo,vipList,this,vipConfigService);
				thread.start();
			}
			System.out.println("VipInfo="+JSON.toJSONString(activityInfo));
		}else{
			OrderInfo orderInfo = preOrderDao.getOrder(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			if(orderInfo != null){
				throw new BussinessException("9088","预定购用户不能赠送会员");
			}
			int orderCount = activeGroupDao.queryOrder(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			System.out.println("order relation----"+orderCount+","+activityInfo.getUserid()+","+activityInfo.getCpid()+","+activityInfo.getSpid());
			if(orderCount > 0){
				throw new BussinessException("3092","用户有订购，但无会员领取权益");
			}else{
				throw new BussinessException("9085","用户无订购不能赠送会员");
			}
		}
	}
	
	
	/**
	 * Same flow as giveGroupVip with two differences. Status 990099 is not matched, so it falls to
	 * the 9090 refusal. Rows already in a give state do not block the request and only count
	 * toward the quota.
	 */
	public void giveGroupVip2(VipInfo activityInfo) throws BussinessException{
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid(),activityInfo.getActivetype());
		if(list != null && list.size()>0 ){
			String province = list.get(0).getProvince();
			for(ActivityBean bean:list){
				if(province==null){
					throw new BussinessException("5029","省份信息为空");
				}
				if(!province.equals(bean.getProvince())){
					throw new BussinessException("5030","省份信息异常");
				}
			}
			
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(),
					province, activityInfo.getActivetype());

			if(!cangive.equals("0")){
				throw new BussinessException("9098","该省份会员被限制领取"); 
			}
			boolean whiteFlag = true;
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if(vipWhiteBean != null && "1".equals(vipWhiteBean.getType())){
				throw new BussinessException("9089","黑名单用户禁止领取");
			}
			
			if(vipWhiteBean != null && "0".equals(vipWhiteBean.getType())){
				whiteFlag = false;
			}
			
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),province,0,activityInfo.getActivetype());
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			
			if(whiteFlag){
				List<ActivityBean> vipList = new ArrayList<ActivityBean>();
				int flaggivecount = 0;
				boolean flaggive = false;
				for(ActivityBean bean:list){
					try{
						if("1".equals(bean.getOrderstatus())){
							if(NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
								throw new BussinessException("9084","用户为无效订购状态不能赠送会员");
							}
						}else if(!"0".equals(bean.getOrderstatus())){
							throw new BussinessException("9084","用户为无效订购状态不能赠送会员");
						}
						
						if("4".equals(bean.getVipstatus())){
							throw new BussinessException("9090","该活动已暂停赠送会员");
						}
						
						if("3".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9091","会员赠送中");
						}
						
						if("1".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9086","会员领取失败");
						}
						
						if("0".equals(bean.getVipstatus())){
							flaggive = true;
							flaggivecount++;
							throw new BussinessException("9087","会员已领取");
						}
						
						if(!"2".equals(bean.getVipstatus())){
							throw new BussinessException("9090","会员领取状态异常");
						}
						
						String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(), bean.getSpid(),
								province, activityInfo.getActivetype());
			
						if(!cangiveSun.equals("0")){
							throw new BussinessException("9098","该省份会员被限制领取"); 
						}
						
						boolean whiteFlagSun = true;
						VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(), bean.getSpid());
						if(vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType())){
							throw new BussinessException("9089","黑名单用户禁止领取");
						}
						
						if(vipWhiteBeanSun != null && "0".equals(vipWhiteBeanSun.getType())){
							whiteFlagSun = false;
						}
						
						if(whiteFlagSun){
							bean.setOldvipstatus("2");
							bean.setNewvipstatus("3");
							int updateCount = activeGroupDao.updateVip(bean);
							if(updateCount>0){
								vipList.add(bean);
							}
						}
						System.out.println("activityBean="+JSON.toJSONString(bean));
					}catch(Exception e){
						if(e instanceof BussinessException){
							bean.setVipresultcode(((BussinessException) e).getCode());
							bean.setVipresultinfo(e.getMessage());
						}else{
							bean.setVipresultcode("8000");
							bean.setVipresultinfo("系统忙，请稍后再试");
						}
					}
				}
				
				// For example, with givecount 3, one row at status 0 and two rows moved to 3, the
				// check is 3 < 2 + 1, which is false, so the thread starts. A third moved row
				// would make 3 < 4, and all three would be put back to 2.
				if(vipList== null || vipList.size() <=0){
					throw new BussinessException("3090","已经领取过或正在领取中，不能再次领取会员");
				}
				
				// A row already in a give state counts toward the quota but does not block the
				// grant on its own. Over the quota, the rows this call moved to status 3 are put
				// back to 2.
				if(activityInfo.getGivecount() < vipList.size()+flaggivecount){
					for(ActivityBean bo:vipList){
						try{
							bo.setOldvipstatus("3");
							bo.setNewvipstatus("2");
							activeGroupDao.updateVip(bo);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					throw new BussinessException("3090","已经领取过或正在领取中，不能再次领取会员");
				}
				Thread thread = new VipGroupThread(activityInfo,vipList,this,vipConfigService);
				thread.start();
			}
			System.out.println("VipInfo="+JSON.toJSONString(activityInfo));
		}else{
			OrderInfo orderInfo = preOrderDao.getOrder(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			if(orderInfo != null){
				throw new BussinessException("9088","预定购用户不能赠送会员");
			}
			int orderCount = activeGroupDao.queryOrder(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			System.out.println("order relation----"+orderCount+","+activityInfo.getUserid()+","+activityInfo.getCpid()+","+activityInfo.getSpid());
			if(orderCount > 0){
				throw new BussinessException("3092","用户有订购，但无会员领取权益");
			}else{
				throw new BussinessException("9085","用户无订购不能赠送会员");
			}
		}
	}
	
	/**
	 * Runs the grant checks without changing any row and writes the outcome into activityInfo as
	 * one Vip per row, carrying cpid, spid, spname and, on failure, resultcode and errorinfo. A
	 * list entry of type "0" does not stop it. Per-row province and list checks run before the vip
	 * status checks, so a blocked row reports 9098 or 9089 even if it is already granted.
	 */
	public void queryGroupVip(final VipInfo activityInfo) throws BussinessException{
		List<ActivityBean> list = activeGroupDao.getActivityInfos(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid(),activityInfo.getActivetype());
		if(list != null && list.size()>0 ){
			String province = list.get(0).getProvince();
			for(ActivityBean bean:list){
				if(province==null){
					throw new BussinessException("5029","用户省份信息为空");
				}
				if(!province.equals(bean.getProvince())){
					throw new BussinessException("5030","用户省份信息不一致");
				}
			}
			
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(),
					province, activityInfo.getActivetype());

			if(!"0".equals(cangive)){
				throw new BussinessException("9098","该省份会员被限制领取"); 
			}
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if(vipWhiteBean != null && "1".equals(vipWhiteBean.getType())){
				throw new BussinessException("9089","黑名单用户禁止领取");
			}
			
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),province,0,activityInfo.getActivetype());
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			List<Vip> vips = new ArrayList<Vip>();
			boolean flagvips = false;
			boolean flaggive = false;
			// flagvip is set only for a row at status 0. That row alone gets usertype from msg2
			// and userval from msg1 of the stored user message, and any error reading it is
			// ignored.
			for(ActivityBean bean:list){
				Vip vip = new Vip();
				vip.setCpid(bean.getCpid());
				vip.setSpid(bean.getSpid());
				vip.setSpname(bean.getSpname());
				boolean flagvip = false;
				try{
					if("1".equals(bean.getOrderstatus())){
						if(NumberUtils.toLong(bean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
							throw new BussinessException("9084","用户为无效订购状态不能赠送会员");
						}
					}else if(!"0".equals(bean.getOrderstatus())){
						throw new BussinessException("9084","用户为无效订购状态不能赠送会员");
					}
					
					String cangiveSun = giveVipProvinceCrontrolDao.queryProvinceCrontrol(bean.getCpid(), bean.getSpid(),
							province, activityInfo.getActivetype());
		
					if(!"0".equals(cangiveSun)){
						throw new BussinessException("9098","该省份会员被限制领取"); 
					}
					
					VipWhiteBean vipWhiteBeanSun = vipWhiteDao.getCount("0", bean.getUserid(), bean.getCpid(), bean.getSpid());
					if(vipWhiteBeanSun != null && "1".equals(vipWhiteBeanSun.getType())){
						throw new BussinessException("9089","黑名单用户禁止领取");
					}
										
					if("4".equals(bean.getVipstatus())){
						throw new BussinessException("9090","该活动已暂停赠送会员");
					}
					
					if("3".equals(bean.getVipstatus())){
						flaggive = true;
						throw new BussinessException("9091","会员赠送中");
					}
					
					if("990099".equals(bean.getVipstatus())){
						flaggive = true;
						throw new BussinessException("9091","会员赠送中");
					}
					
					if("1".equals(bean.getVipstatus())){
						flaggive = true;
						throw new BussinessException("9086","会员领取失败");
					}
					
					if("0".equals(bean.getVipstatus())){
						flaggive = true;
						flagvip = true;
						throw new BussinessException("9087","会员已领取");
					}
					
					if(!"2".equals(bean.getVipstatus())){
						throw new BussinessException("9090","会员领取状态异常");
					}
					
				}catch(Exception e){
					if(e instanceof BussinessException){
						vip.setResultcode(((BussinessException) e).getCode());
						vip.setErrorinfo(e.getMessage());
						if(flagvip){
							try{
								UserMsgBean userMsgBean = userMsgDao.getMsg(bean.getUserid(),bean.getCpid(),bean.getSpid(),activityInfo.getActivetype());
								if(userMsgBean != null){
									vip.setUsertype(userMsgBean.getMsg2());
									vip.setUserval(userMsgBean.getMsg1());
								}
							}catch(Exception e1){
								
							}
						}
					}else{
						vip.setResultcode("8000");
						vip.setErrorinfo("系统忙，请稍后再试");
					}
				}
				// flagvips turns true only for a row whose resultcode is "0". Every code set in
				// the catch above differs from "0", so this depends on the value a row left
				// unchanged carries from new Vip().
				if("0".equals(vip.getResultcode())){
					flagvips = true;
				}
				vips.add(vip);
			}
			// Without such a row the overall code is 3090. Otherwise it is 3091 when any row was
			// in a give state. When neither applies, code and info are not set here.
			if(!flagvips){
				activityInfo.setCode("3090");
				activityInfo.setInfo("已经领取过或正在领取中，不能再次领取会员");
			}else if(flaggive){
				activityInfo.setCode("3091");
				activityInfo.setInfo("已经领取过或正在领取中，不能再次领取会员");
			}
			activityInfo.setVips(vips);
		}else{
			OrderInfo orderInfo = preOrderDao.getOrder(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			if(orderInfo != null){
				throw new BussinessException("9088","预定购用户不能赠送会员");
			}
			int orderCount = activeGroupDao.queryOrder(activityInfo.getUserid(),activityInfo.getCpid(),activityInfo.getSpid());
			System.out.println("order relation----"+orderCount+","+activityInfo.getUserid()+","+activityInfo.getCpid()+","+activityInfo.getSpid());
			if(orderCount > 0){
				throw new BussinessException("3092","用户有订购，但无会员领取权益");
			}else{
				// When the local tables show neither a pre-order nor an order, the CAP reply
				// chooses the error. A null reply or an unrecognized resultCode gives 3093, "0"
				// gives 3094 and "-1" gives 3095, so every path throws.
				JSONObject json = VacQueryUtil.queryCAP(activityInfo,dictionaryDao);
				System.out.println("queryCAP: "+json);
				if(json == null){
					throw new BussinessException("3093","用户无订购不能赠送会员，查询CAP失败，请求稍后再试");
				}
				String code = json.getString("resultCode");
				if("0".equals(code)){
					throw new BussinessException("3094","用户无订购不能赠送会员，查询CAP有订购，请求稍后再试");
				}else if("-1".equals(code)){
					throw new BussinessException("3095","用户无订购不能赠送会员，查询CAP无订购，不能领取会员");
				}else{
					throw new BussinessException("3093","用户无订购不能赠送会员，查询CAP失败，请求稍后再试");
				}
			}
		}
	}
	
	/**
	 * These public getters let holders of this service, including each VipGroupThread it starts,
	 * reach the DAOs and partner services it was injected with.
	 */
	public ActiveDao getActiveDao() {
		return activeDao;
	}

	public UserMsgDao getUserMsgDao() {
		return userMsgDao;
	}
	
	public GiveVipService getTencentService(){
		return giveVipService;
	}
	
	public YoukuVipService getYoukuService(){
		return youkuVipService;
	}
	
	public AiqiyiGiveMonthVipService getAiqyMonthService(){
		return aiqiyiGiveMonthVipService;
	}
	
	public CtvGiveVipService  getCctvMonthService(){
		return ctvGiveVipService;
	}
	
	public LeshiGiveVipService getLeshiService(){
		return leshiGiveVipService;
	}
	
	public LeshiNewGiveVipService getLeshiNewService(){
		return leshiNewGiveVipService;
	}
	
	public MangtvGiveVipService getMangtv16Service(){
		return mangtvGiveVipService;
	}

	public GetVipService getVipService() {
		return getVipService;
	}
}
