/*
 * Checks requests to claim or query a membership grant tied to a user's product order, performs
 * the grant, and applies the later result of a grant. A claim runs the check methods first, then
 * giveVip. giveVip loads the user's activity record and order and rejects the claim through a
 * chain of BussinessException codes: monthly blacklist, order expiry, province limit, vip status
 * and the per-spid rules in vailVipJoinSpidConf. It then dispatches on cpid, either to a per-cpid
 * give service or to receiveJoin, which picks a vipid and vippwd from per-spid rows. Every claim
 * attempt is logged as a JoinActivityLogBean in a finally block, and success stores vipstatus "0"
 * plus a user message that queryVip reads back. asyncGiveVip applies a VipLogBean result, keyed by
 * requestid, to the account, activity record and give log, then removes the per-user cache key.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.JoinActivityLogBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.VipAccountBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipLogBean;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.controller.Activity;
import com.meltano.video.dto.QueryVipLogOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.ActiveMangoFreeDao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.BlackListDao;
import com.meltano.video.mapper.ComplementSendDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.GiveVipProvinceCrontrolDao;
import com.meltano.video.mapper.JoinActivityDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.PreOrderDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.UserMsgDao;
import com.meltano.video.mapper.VipDao;
import com.meltano.video.mapper.VipGiveDao;
import com.meltano.video.mapper.VipJoinSpidDao;
import com.meltano.video.mapper.VipReceiveDao;
import com.meltano.video.mapper.VipWhiteDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.util.IpAddrUtil;
import com.meltano.video.util.StrUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring singleton that holds only injected collaborators and configuration strings, so it keeps
 * no per-request data between calls.
 */
@Component
public class VipService {
	/**
	 * Logs under the fixed name "vipservice" rather than the class name.
	 */
	private final static Logger log=LoggerFactory.getLogger("vipservice");
	@Autowired
	private ComonService comonService;
	@Autowired
	private MobService mobService;
	@Autowired
	private GiveVipService giveVipService;
	
	 @Autowired
	  private ActivityConfigService activityService;
	 
	 @Autowired
	  private ActiveDao activeDao;
	 
	 @Autowired
	  private UserMsgDao userMsgDao;
	 
	 @Autowired
	  private PreOrderDao preOrderDao;
	 
	 @Autowired
	 private VipDao vipdao;
	 
	 @Autowired
	 private VipWhiteDao vipWhiteDao;
	 
	 @Autowired
	 private ActiveMangoFreeDao mangoFreeDao;
	 
	 @Autowired
	 private ActivityVipConfigService vipConfigService;
	 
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
	 private MangtvFreeVipService mangtvFreeVipService;
	 
	 @Autowired
	 private PptvGiveVipService pptvGiveVipService;
	 
	 @Autowired
	 private Youku20VipService  youku20VipService;
	 
	 
	 
	 @Autowired
	 private WasuGiveVipService wasuVipService;
	 
	 @Autowired
	 private Fushion12VipService fengx12VipService;
	 
	 @Autowired
	 private SohuVipService sohuVipService;
	 
	 
	 @Autowired
	 private EcbService ecbService;
	 
	 @Autowired
	 private EcbVipService ecbVipService;

	 @Autowired
	 private GetVipService getVipService;


	@Autowired
	JoinActivityDao joinActivityDao;
	@Autowired
	private CapKbxkQryService capKbxkQryService;
	
	@Autowired
	private SysDao sysDao;

	@Autowired
	OrderDao orderDao;

	@Autowired
	BlackListDao blackListDao;

	@Autowired
	VipJoinSpidDao vipJoinSpidDao;

	@Autowired
	VipReceiveDao vipReceiveDao;
	
	@Autowired
	private ActivityConfigDao activityConfigDao;

	@Autowired
	private VipGiveDao vipGiveDao;

	@Autowired
	private Activity activity;
    @Value("${config.joinActivity.orderChannels}")
	public String orderChannels;
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private RedisService redisService;
	
	@Autowired
	private ComplementSendDao complementSendDao;
	
	/**
	 * Comma-separated channel lists consulted in giveVip_back20220825 for spids "1016" and "1244",
	 * split on "," there and matched against the order's orderchannel2 by exact string.
	 */
	@Value("${config.joinActivity.tencentorderChannels}")
	public String tencentorderChannels;
	@Value("${config.joinActivity.tencentorderFreeChannels}")
	public String  tencentorderFreeChannels;
	//集团用户黑名单控制
	@Value("${config.joinActivity.spid.blacklist}")
	public String  blackList;
	@Value("${config.joinActivity.mangtv1051orderChannels}")
	public String mangtv1051orderChannels;
	@Value("${config.joinActivity.mangtv1052orderChannels}")
	public String mangtv1052orderChannels;
	@Value("${config.joinActivity.tencent1244orderChannels}")
	public String tencent1244orderChannels;
	@Value("${config.joinActivity.tencent1016ThreeorderChannels}")
	public String tencent1016ThreeorderChannels;
	//领取会员请求校验
	public void checkActity(VipInfo vipInfo) throws BussinessException {
		// Checks run in this order, and each throws BussinessException on failure: timestamp,
		// activity, claim signature, then mobile. The cpid/spid rewrite below therefore happens
		// only after the signature has been verified against the values as sent.
		comonService.checkTimestamp(vipInfo.getTimestamp());

		activityService.checkActivity(vipInfo);
		
		comonService.checkGetVipSign(vipInfo);
		
		mobService.checkVipMob(vipInfo);
		
		// A "twowei" request with one of two spids is rewritten in place to another cpid, spid and
		// activetype, so every later step sees the rewritten triple. With any other spid, "twowei"
		// stays as it is. getCpid() must be non-null here, or equals throws NullPointerException.
		if(vipInfo.getCpid().equals("twowei")) {
		if("10011".equals(vipInfo.getSpid())) {
			vipInfo.setCpid("tencent");
			vipInfo.setSpid("84");
			vipInfo.setActivetype("6");
		}else if("100611".equals(vipInfo.getSpid())) {
			vipInfo.setCpid("mangtv16");
			vipInfo.setSpid("1006");
			vipInfo.setActivetype("16");
		}
		}
	}
	
	/**
	 * Limits the current HTTP request to the comma-separated addresses in config.getLimitip(); an
	 * empty or null limit allows any address. Entries are compared exactly and not trimmed, so a
	 * list "a, b" holds " b" with its leading space. The request is read from
	 * RequestContextHolder, so this must run on a thread bound to a servlet request.
	 */
	public void checkIp(ActivityLimitConfig config) throws BussinessException {
		
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		if (!StringUtils.isEmpty(config.getLimitip())) {
			log.info("ip============>" + config.getLimitip());
			List<String> list = Arrays.asList(config.getLimitip().split(","));
			log.info("listIP:" + list);
			String ip = IpAddrUtil.getIp(request);
			log.info("ip:" + ip);
			if (!list.contains(ip)) {
				throw new BussinessException("10009", "ip地址校验失败: " + ip);
			}
		}
	}
	

	
	
	
	
	//查询会员请求校验
	public void checkQueryActity(VipInfo vipInfo) throws BussinessException {
		// Same order as checkActity but verifies the query signature instead of the claim
		// signature. The "twowei" rewrite is repeated so that a query looks up the same record a
		// claim would have used.
		comonService.checkTimestamp(vipInfo.getTimestamp());

		activityService.checkActivity(vipInfo);
		
		comonService.checkQueryVipSign(vipInfo);
		
		mobService.checkVipMob(vipInfo);
		
		if(vipInfo.getCpid().equals("twowei")) {
			if("10011".equals(vipInfo.getSpid())) {
				vipInfo.setCpid("tencent");
				vipInfo.setSpid("84");
				vipInfo.setActivetype("6");
			}else if("100611".equals(vipInfo.getSpid())) {
				vipInfo.setCpid("mangtv16");
				vipInfo.setSpid("1006");
				vipInfo.setActivetype("16");
			}
			}	
		
	}
	
	/**
	 * 渠道侧查询接口验证
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkChannelQueryActity(VipInfo vipInfo) throws BussinessException {
		// Channel-side variant: it uses the channel signature and channel mobile checks and leaves
		// cpid and spid as sent, with no "twowei" rewrite.
		comonService.checkTimestamp(vipInfo.getTimestamp());

		activityService.checkActivity(vipInfo);
		
		comonService.checkChannelQueryVipSign(vipInfo);
		
		mobService.checkChannelVipMob(vipInfo);
		
		
		
	}
	
	/**
	 * Writes one claim log row. A null bean is skipped, and any insert failure is only printed.
	 * Logging from the finally blocks of the give methods therefore never replaces the exception
	 * those methods are rethrowing.
	 */
	public void addJoinActivityLog(JoinActivityLogBean bean) {
		try {
			if (bean != null)
				joinActivityDao.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Claim flow with the same validation sequence as giveVip, except that vipstatus "990099" is
	 * not rejected. Its cpid branches pick hard-coded vipid/vippwd pairs from the configured
	 * channel lists and the order month instead of going through receiveJoin. Error capture,
	 * success bookkeeping and the finally logging match giveVip.
	 */
	public void giveVip_back20220825(VipInfo activityInfo) throws BussinessException {//领取会员
			JoinActivityLogBean bean = new JoinActivityLogBean();
			long starttime = System.currentTimeMillis();
		try{
			// As in giveVip, a missing activity record fails with 9088 when a pre-order row exists
			// and with 9085 otherwise.
			ActivityBean activityBean = this.activeDao.getActivityInfo(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
			
			 
			if (activityBean == null) {
			      OrderInfo orderInfo = this.preOrderDao.getOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			      if (orderInfo != null)
			        throw new BussinessException("9088", "预定购用户不能赠送会员"); 
			      throw new BussinessException("9085", "用户无订购不能赠送会员");  
			}
			bean.setProvince(activityBean.getProvince());
			bean.setArea(activityBean.getArea());
			//集团用户控制
			if (!StringUtils.isEmpty(blackList)){
				// Same monthly blacklist control as giveVip: it applies only to spids in blackList
				// while the "begintime" activity-time count is positive.
				List<String> list=Arrays.asList(blackList.split(","));
				if (list != null && list.size() > 0 && list.contains(activityInfo.getSpid())){
					int begintime=mangoFreeDao.isActiveTime("begintime");//配置开始,和结束时间 
					if (begintime>0){
						System.out.println(list.toString());
						int blacklistcount=blackListDao.getBlacklistcount(activityInfo.getUserid(),activityInfo.getSpid(),sysDao.getSysTime().substring(0, 6));
						if (blacklistcount>0){
							//当月在黑名单中，直接失败
							throw new BussinessException("9092", "账户异常");						
						}else{ //代表正常
							//如果已经领取了会员 判断是否是当前月，如果是则不处理,否则去处理并记录
							if(activityBean.getVipstatus().equals("0") && sysDao.getSysTime().substring(0, 6).equals(activityBean.getViptime().substring(0, 6))){
									throw new BussinessException("9087", "会员已领取");
							}
						}  	 
					} }	}

      		//开展, 校验ecb余额、资格
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),activityBean.getProvince(),
					activityInfo.getType(),activityInfo.getActivetype());
			
	      
			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid()); 
	      
			
			
			//订购状态为1且已过截止时间，不能赠送会员
			if (activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")))
			 throw new BussinessException("9084", "用户为无效订购状态不能赠送会员"); 
			
			
			//订购状态为1且未过截止时间、非当月订购的黑名单用户，领取过会员则账户异常
			if (activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime()) >= NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))) {
				if(!activityBean.getOrdertime().substring(0, 6).equals(sysDao.getSysTime().substring(0, 6))) {
						int blacklist=blackListDao.getBlacklistcount(activityInfo.getUserid(),activityInfo.getSpid(),sysDao.getSysTime().substring(0, 6));
						if (blacklist>0){
							int vipCount =blackListDao.getVipCount(activityInfo.getUserid(),activityInfo.getActivetype(),activityBean.getOrdertime());
							if (vipCount>0){
								throw new BussinessException("9092", "账户异常");
							}
								
							
						}}
			}
			
			
			OrderInfo orderInfo = new OrderInfo();
		      
	      orderInfo.setUserid(activityInfo.getUserid());
	      orderInfo.setCpid(activityInfo.getCpid());
	      orderInfo.setSpid(activityInfo.getSpid());
	      
	      OrderInfo order = this.orderDao.getOrder(orderInfo);
	      if (order == null)
	    	  throw new BussinessException("9085", "用户无订购不能赠送会员");
	      
			if (order.getEndtime() != null && !order.getEndtime().equals("")) {
		        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		         String today = format.format(new Date());
				if(order.getEndtime().compareTo(today) < 0) {
			        throw new BussinessException("9084", "用户为无效订购状态不能赠送会员!"); 
				}
			}
			
			
		  // Unlike giveVip, status "990099" is not checked in this flow, so such a record
		  // continues to the whitelist lookup.
		  String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(), activityBean.getProvince(), activityInfo.getActivetype());
		
		  if (!cangive.equals("0"))
			  throw new BussinessException("9098", "该省份会员被限制领取");
		  
		  if (activityBean.getVipstatus().equals("4"))
		      throw new BussinessException("9090", "该活动已暂停赠送会员"); 
		  if (activityBean.getVipstatus().equals("3"))
		      throw new BussinessException("9091", "会员赠送中"); 
		  if (activityBean.getVipstatus().equals("1"))
			  throw new BussinessException("9086", "会员领取失败");  
		  
		  if (activityBean.getVipstatus().equals("0")){
			  vailVipJoinSpidConf(activityInfo, activityBean);
		  }
		  
		  VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		  if (vipWhiteBean == null){
			  String activetype = activityInfo.getActivetype();
			  String cpid = activityInfo.getCpid();
			  String spid = activityInfo.getSpid();
			  ActivityVipConfigBean config = vipConfigService.getVipConfigBean(activetype, cpid, spid);
			  
			  if (config == null) {
			      throw new BussinessException("9109", "会员领取配置异常");  
			  }
			  if ("tencent".equals(cpid)) {
				  
				  
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  
					  
					  
					  // For spid "1016" the order's orderchannel2 picks the pair from three
					  // configured lists, checked in order, and the first hit wins. With no hit,
					  // an order placed in the current month (same six-character prefix as the
					  // system time) gets one fixed pair and an older order gets the config pair.
					  // An empty or null orderchannel2 never matches any list.
					  if( "1016".equals(spid) ) {
						  List<String>  list= Arrays.asList(tencentorderChannels.split(","));
						  List<String>  listBoyuanH5= Arrays.asList(tencentorderFreeChannels.split(","));
                          List<String>  listThree= Arrays.asList(tencent1016ThreeorderChannels.split(","));
						  System.out.println(list.toString());
						  System.out.println(order.toString());
						  System.out.println(activityInfo.getUserid());
                         System.out.println(activityBean.getOrdertime());
						  System.out.println(order.getOrderchannel2());

						  if(!"".equals(order.getOrderchannel2()) && list.contains(order.getOrderchannel2())) {
							  getVipService.give(activityInfo,"00072","<TENCENT_VIP_PWD>");
						  } else if(!"".equals(order.getOrderchannel2()) && listBoyuanH5.contains(order.getOrderchannel2()))   	
						  {
							  getVipService.give(activityInfo,"00075","<TENCENT_VIP_PWD>");
						  }else if((!"".equals(order.getOrderchannel2()) && listThree.contains(order.getOrderchannel2()))) {
							  getVipService.give(activityInfo,"00063","<TENCENT_VIP_PWD>");
						  }
						  else {
							  if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
								  getVipService.give(activityInfo,"00061","<TENCENT_VIP_PWD>"); 
								  
							  }else {
							  getVipService.give(activityInfo,config.getVipid(), config.getVippwd());}
						  }
					  }
					  
					  else if("1047".equals(spid)){
						  // Spid "1047" uses a fixed pair only for orders placed in the current
						  // month; older orders get the config pair.
						  if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
							  getVipService.give(activityInfo,"00060","<TENCENT_VIP_PWD>");
						  }else {
						  
					  getVipService.give(activityInfo,config.getVipid(), config.getVippwd());}
					  }
					  
					  else if("1244".equals(spid)) {
						  
						  List<String> list1244 = Arrays.asList(tencent1244orderChannels.split(","));
						  // Spid "1244" uses a fixed pair when orderchannel2 is in the configured
						  // list for that spid; otherwise it uses the config pair.
						  if(!"".equals(order.getOrderchannel2()) && list1244.contains(order.getOrderchannel2())) {
							  
							  getVipService.give(activityInfo,"27714","<TENCENT_VIP_PWD>");
							  
							  
							  
						  }else {
							  getVipService.give(activityInfo,config.getVipid(), config.getVippwd());
						  }
						  
					  
					  }
					  
					  
					  else {
						  
						  getVipService.give(activityInfo,config.getVipid(), config.getVippwd());}
				  }
				  else {
				  this.giveVipService.give(activityInfo);}
			  } else if ("cctv".equals(cpid)){
				  
				 
				  
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {
					  
					  try {
					  this.ctvGiveVipService.give(activityInfo);}
					  catch (Exception e) {
						  // As in giveVip, a failure of this service stores vipstatus "1" before
						  // rethrowing, so later claims on the record get 9086.
						  activityBean.setVipstatus("1");
							  this.activeDao.updateVip(activityBean);
							  
					        throw e;  
					      }  
			      }
				   
			  }else if("aiqy".equals(cpid)) {
				  	if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
				  		String vipid="00027";
				  		String vipidpwd="<AIQY_VIP_PWD>";
				  		// Spids "1011" and "1012" use the fixed pair for orders placed in the
				  		// current month; every other spid uses the config pair.
				  		if(!("1011".equals(spid) || "1012".equals(spid)))
				  		{
				  			getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  		}
				  		else {
				  			System.out.println(sysDao.getSysTime().substring(0, 6));
				  			 System.out.println(activityBean.getOrdertime().substring(0, 6));
				  			 
				  			 if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))){
				  				getVipService.give(activityInfo, vipid, vipidpwd); 
				  			}else {
				  			getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  		}
				  		}
				  		
				  	}else {
				  	
			              // Without a config pair, activetypes "18" and "20" go to the month
			              // service and every other activetype goes to the default service.
			              if (activityInfo.getActivetype().equals("18")) {
			                this.aiqiyiGiveMonthVipService.give(activityInfo);
			              }else if (activityInfo.getActivetype().equals("20")) {	            	
					this.aiqiyiGiveMonthVipService.give(activityInfo); } else {
			                this.aiqiyiGiveVipService.give(activityInfo); 
			              } 
				    }
			  }else if("leshilt".equals(cpid)){
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {	  
				  if ("newIntfc".equals(activityInfo.getExt())){
					  leshiNewGiveVipService.give(activityInfo);
				  }else {
					  this.leshiGiveVipService.give(activityInfo); 
			      }}
				
			  }else if("mangtv16".equals(cpid)){
				 
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  String activetypeFree="00017";
					  String  vipid="00017";
					  String vippwd="<MANGTV_VIP_PWD>";
					  boolean flagfree=false;
					  // Same free-grant test as giveVip: open free window, an order inside it, and
					  // the free vipid not yet received.
					  int i=mangoFreeDao.isActiveTime(activetypeFree);
					  
					  if(i>0) {
						  int j=mangoFreeDao.isActiveOrder(activityInfo.getUserid(),activetypeFree);
						  if(j>0) {
							  int k=mangoFreeDao.isGetFree(activityInfo.getUserid(), vipid);
							  if(k==0) {
								  flagfree=true;
							  }
						  }					  
					  }

					  //免费活动期内已订购且未领取过免费会员的用户，赠送免费会员
					  if(flagfree){
						  getVipService.giveMangoFree(activityInfo,vipid, vippwd);
					  }else {
				  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());}
				  }
				  else {
				  this.mangtvGiveVipService.give(activityInfo); }
			  }else if("youtu".equals(cpid)){
				  
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  if("yksyt".equals(activityInfo.getChannel()) && "1167".equals(spid)) {
					  getVipService.give(activityInfo, "00026", "<YOUTU_VIP_PWD>");
					  }else if(("1167".equals(spid) || "1058".equals(spid)) && !"".equals(order.getOrderchannel()) && order.getOrderchannel().equals("200000000036")) {
						  getVipService.give(activityInfo, "00026", "<YOUTU_VIP_PWD>"); 
					  }else if("1048".equals(spid)) {
						  if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
							  getVipService.give(activityInfo, "00029", "<YOUTU_VIP_PWD_2>");
						  }else {
						  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());}
					  }
					  else {
					  
				  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());}}
				  else {
				  this.youku20VipService.giveVip(activityInfo);}
				 
			  }else if("pptv".equals(cpid)){
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }
				  else
				  this.pptvGiveVipService.giveVip(activityInfo);}
				  
			  
			  else if("huashuapp".equals(activityInfo.getCpid())){
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }
				  else {
					  this.wasuVipService.giveVip(activityInfo);
				  }
			  }else if("fengx".equals(cpid)){
				
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }
				  else {
					  this.fengx12VipService.giveVip(activityInfo);
				  }
			  }else if("sohutv".equals(cpid)){
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }
				  else {
					  // Without a config pair, this branch falls back to a fixed pair instead of
					  // rejecting with 9109.
					  getVipService.give(activityInfo, "00043", "<SOHU_VIP_PWD>");
				  }
			  } else if("xueguoxue".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }
				  else {
					  getVipService.give(activityInfo, "00045", "<XGX_VIP_PWD>");
					  
				  }
			  }else if("bilibl".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {
					  throw new BussinessException("9109", "会员领取配置异常");  
				  }
			  }
			  else if("ppsport".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {
					  throw new BussinessException("9109", "会员领取配置异常");  
				  }
				 
				
			  }else if("changshi".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {
					  throw new BussinessException("9109", "会员领取配置异常");  
				  }
			  }
			  
			  else if("yangshipin".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {
					  throw new BussinessException("9109", "会员领取配置异常");  
				  }
			  }
			  else if("keep".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
				  }else {
					  throw new BussinessException("9109", "会员领取配置异常");  
				  }
			  }
			else {
			  throw new BussinessException("9088", "该cp暂未开放");
			  }
		  }else if (vipWhiteBean.getType().equals("1")) {
				throw new BussinessException("9089", "黑名单用户禁止领取");
		   }
		   
		   bean.setErrorcode("0");
		   bean.setErrorinfo("成功");
		   // Success bookkeeping matches giveVip: the record is set to vipstatus "0" and saved,
		   // and the user message is stored.
		   System.out.println("activityBean="+JSON.toJSONString(activityBean));
		   System.out.println("VipInfo="+JSON.toJSONString(activityInfo));
		   activityBean.setVipstatus("0");
		    this.activeDao.updateVip(activityBean);
		    	    
		   this.userMsgDao.insertMsg(getUserMsgBean(activityInfo));
		}catch (Exception e) {
			if(e instanceof BussinessException){
                bean.setErrorcode(((BussinessException) e).getCode());
                bean.setErrorinfo(e.getMessage());
			}else{
				bean.setErrorcode("8000");
				bean.setErrorinfo(e.getMessage());
			}
			// The original exception is rethrown after its code is copied into the log bean.
			throw e;
		} finally{
			bean.setUserid(activityInfo.getUserid());
			bean.setCpid(activityInfo.getCpid());
			bean.setSpid(activityInfo.getSpid());
			bean.setActivetype(activityInfo.getActivetype());
			bean.setJointype(activityInfo.getType()+"");
			bean.setUsertype(activityInfo.getUsertype());
			bean.setUserval(activityInfo.getUserval());
			bean.setChannel(activityInfo.getChannel());
			bean.setVippool(activityInfo.getVippool());
			long endtime =System.currentTimeMillis();
			// Elapsed time in whole seconds, as in giveVip.
			long times =(endtime - starttime)/1000;
			bean.setTimes(times+"");
			addJoinActivityLog(bean);
		}
		
	}
	
	
	
	
  
	/**
	 * Maps the request into the stored message: activetype as activeid, userval into msg1,
	 * usertype into msg2, and vipname into msg3 with null turned into an empty string. queryVip
	 * reverses this mapping when it reads the message back.
	 */
	public UserMsgBean getUserMsgBean(VipInfo activityInfo)
	  {
	    UserMsgBean userMsgBean = new UserMsgBean();
	    userMsgBean.setActiveid(activityInfo.getActivetype());
	    userMsgBean.setCpid(activityInfo.getCpid());
	    userMsgBean.setMsg1(activityInfo.getUserval());
	    userMsgBean.setMsg2(activityInfo.getUsertype());
	    userMsgBean.setMsg3(activityInfo.getVipname() == null ? "" : activityInfo.getVipname());
	    userMsgBean.setSpid(activityInfo.getSpid());
	    userMsgBean.setUserid(activityInfo.getUserid());
	    System.out.println("UserMsgBean="+JSON.toJSONString(activityInfo));
	    return userMsgBean;
	  }
  
	/**
	 * Claims a membership for one order. Each check throws BussinessException with its own code.
	 * The catch copies that code, or "8000" for any other exception, into the log bean before
	 * rethrowing, so the caller gets the original exception and the finally block always attempts
	 * one log insert.
	 */
	public void giveVip(VipInfo activityInfo) throws BussinessException {//领取会员
		JoinActivityLogBean bean = new JoinActivityLogBean();
		long starttime = System.currentTimeMillis();
	try{
		// The activity record drives most checks below. When it is missing, a pre-order row only
		// changes the error code: 9088 with a pre-order, 9085 without.
		ActivityBean activityBean = this.activeDao.getActivityInfo(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if (activityBean == null) {
		      OrderInfo orderInfo = this.preOrderDao.getOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
		      if (orderInfo != null)
		        throw new BussinessException("9088", "预定购用户不能赠送会员"); 
		      throw new BussinessException("9085", "用户无订购不能赠送会员");  
		}
		// Province and area are copied before any other check, so failed claims are still logged
		// with them.
		bean.setProvince(activityBean.getProvince());
		bean.setArea(activityBean.getArea());
		
		// Monthly blacklist control applies only when the request spid is in the configured
		// blackList and the "begintime" activity-time count is positive. Inside it, a blacklist
		// row for the current six-character period of the system time rejects with 9092. A record
		// already granted in that period (vipstatus "0" and matching viptime prefix) rejects with
		// 9087.
		if (!StringUtils.isEmpty(blackList)){
			List<String> list=Arrays.asList(blackList.split(","));
			if (list != null && list.size() > 0 && list.contains(activityInfo.getSpid())){
				int begintime=mangoFreeDao.isActiveTime("begintime");//配置开始,和结束时间 
				if (begintime>0){
					System.out.println(list.toString());
					int blacklistcount=blackListDao.getBlacklistcount(activityInfo.getUserid(),activityInfo.getSpid(),sysDao.getSysTime().substring(0, 6));
					if (blacklistcount>0){
						throw new BussinessException("9092", "账户异常");						
					}else{ //代表正常
						//如果已经领取了会员 判断是否是当前月，如果是则不处理,否则去处理并记录
						if(activityBean.getVipstatus().equals("0") && sysDao.getSysTime().substring(0, 6).equals(activityBean.getViptime().substring(0, 6))){
							throw new BussinessException("9087", "会员已领取");
						}
					}  	 
				} }	}
 
	      //开展, 校验ecb余额、资格
		ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(),activityBean.getProvince(),
				activityInfo.getType(),activityInfo.getActivetype());

	      
	    // The balance query and this check both run before the order-status checks, so even a
	    // request that would later fail on expiry reaches them; any exception they throw ends the
	    // claim here and is logged.
	    capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
	      

		
		//订购状态为1且已过截止时间，不能赠送会员
		if (activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")))
		 throw new BussinessException("9084", "用户为无效订购状态不能赠送会员"); 
		
		
			//订购状态为1且未过截止时间、非当月订购的黑名单用户，领取过会员则账户异常
			if (activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime()) >= NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))) {
				// For an active order status "1" whose order month is not the current month, a
				// current-month blacklist row plus any grant counted since the order time rejects
				// with 9092. NumberUtils.toLong turns a blank or non-numeric endtime into 0, so
				// such a record counts as expired in the check above and never reaches this one.
				if(!activityBean.getOrdertime().substring(0, 6).equals(sysDao.getSysTime().substring(0, 6))) {
						int blacklist=blackListDao.getBlacklistcount(activityInfo.getUserid(),activityInfo.getSpid(),sysDao.getSysTime().substring(0, 6));
						if (blacklist>0){
							int vipCount =blackListDao.getVipCount(activityInfo.getUserid(),activityInfo.getActivetype(),activityBean.getOrdertime());
							if (vipCount>0){
								throw new BussinessException("9092", "账户异常");
							}
							
							
							
						}}
			}

		OrderInfo orderInfo = new OrderInfo();
	      
      orderInfo.setUserid(activityInfo.getUserid());
      orderInfo.setCpid(activityInfo.getCpid());
      orderInfo.setSpid(activityInfo.getSpid());
      
      // The live order is read separately from the activity record, and its channel fields are
      // what receiveJoin matches against.
      OrderInfo order = this.orderDao.getOrder(orderInfo);
      if (order == null)
    	  throw new BussinessException("9085", "用户无订购不能赠送会员");
      
		// The order's endtime is compared as a string with the current yyyyMMddHHmmss time and
		// rejects with 9084 when earlier. A null or empty endtime means no end, and the comparison
		// orders correctly only for equal-length digit strings.
		if (order.getEndtime() != null && !order.getEndtime().equals("")) {
	        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	         String today = format.format(new Date());
			if(order.getEndtime().compareTo(today) < 0) {
		        throw new BussinessException("9084", "用户为无效订购状态不能赠送会员!"); 
			}
		}
		
	  // The province control value must be "0" to allow the grant; any other value rejects with
	  // 9098.
	  String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(), activityInfo.getSpid(), activityBean.getProvince(), activityInfo.getActivetype());
	
	  if (!cangive.equals("0"))
		  throw new BussinessException("9098", "该省份会员被限制领取");
	  
	  // Statuses "4", "3", "1" and "990099" each stop the claim with their code. "0" means already
	  // granted and continues only if vailVipJoinSpidConf admits a repeat grant. Any other status,
	  // such as "2", goes straight on.
	  if (activityBean.getVipstatus().equals("4"))
	      throw new BussinessException("9090", "该活动已暂停赠送会员"); 
	  if (activityBean.getVipstatus().equals("3"))
	      throw new BussinessException("9091", "会员赠送中"); 
	  if (activityBean.getVipstatus().equals("1"))
		  throw new BussinessException("9086", "会员领取失败");  
	  if (activityBean.getVipstatus().equals("990099"))
	      throw new BussinessException("9091", "会员赠送中"); 
	  
	  if (activityBean.getVipstatus().equals("0")){
		  vailVipJoinSpidConf(activityInfo, activityBean);
	  }
	  // A whitelist row of kind "0" for this user and order decides the path. With no row, the
	  // cpid dispatch runs. A row of type "1" rejects with 9089. A row of any other type skips the
	  // dispatch and still reaches the success bookkeeping below.
	  VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
	  if (vipWhiteBean == null){
		  String activetype = activityInfo.getActivetype();
		  String cpid = activityInfo.getCpid();
		  String spid = activityInfo.getSpid();
		  // Missing config rejects with 9109. In each cpid branch, a vipid and vippwd accepted by
		  // StrUtil.isNotBlank route to receiveJoin, which may swap in a per-spid pair. Otherwise
		  // the branch calls its own give service, uses a fixed pair, or rejects with 9109. A cpid
		  // with no branch rejects with 9088.
		  ActivityVipConfigBean config = vipConfigService.getVipConfigBean(activetype, cpid, spid);
		  
		  if (config == null) {
		      throw new BussinessException("9109", "会员领取配置异常");  
		  }
		  if ("tencent".equals(cpid)) {
			  
			 
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				  receiveJoin(activityInfo, config, order,activityBean);
			  }
			  else {
				  giveVipService.give(activityInfo);
			  }

		  } else if ("cctv".equals(cpid)){
			  
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				  
				  receiveJoin(activityInfo, config, order,activityBean);
			  } 
			  else {
				  // If this service call fails, vipstatus "1" is stored before rethrowing, so a
				  // later claim gets 9086 and queryVip reports 9082 for the record.
				  try {
				  ctvGiveVipService.give(activityInfo);}
				  catch (Exception e) {
					  activityBean.setVipstatus("1");
						  this.activeDao.updateVip(activityBean);
				        throw e;  
				      } 
				  
			  }
		  }else if("aiqy".equals(cpid)) {
			    if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
			    	
			    	receiveJoin(activityInfo, config, order,activityBean);
			    }else {

                 // Activetypes "18" and "20" use the month service; any other activetype uses the
                 // default service.
                 if (activityInfo.getActivetype().equals("18")) {
                 	this.aiqiyiGiveMonthVipService.give(activityInfo);
                 } else if (activityInfo.getActivetype().equals("20")) {
                     this.aiqiyiGiveMonthVipService.give(activityInfo); } else {
                     this.aiqiyiGiveVipService.give(activityInfo);
                 }
             }
		  }else if("leshilt".equals(cpid)){
			    if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
			    	
			    	receiveJoin(activityInfo, config, order,activityBean);
			    }
				else {if ("newIntfc".equals(activityInfo.getExt())){
					leshiNewGiveVipService.give(activityInfo);
				}else {
				    this.leshiGiveVipService.give(activityInfo); 
		        }}
				
		  }else if("mangtv16".equals(cpid)){
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				  
				  // The free pair is granted only when the free window count is positive, the user
				  // has an order inside it, and the user has not yet received the free vipid. The
				  // same fixed code serves as both the free activity type and the vipid. Failing
				  // any step falls back to receiveJoin.
				  String activetypeFree="00017";
				  String  vipid="00017";
				  String vippwd="<MANGTV_VIP_PWD>";
				  boolean flagfree=false;
				  int i=mangoFreeDao.isActiveTime(activetypeFree);
				  if(i>0) {
					  int j=mangoFreeDao.isActiveOrder(activityInfo.getUserid(),activetypeFree);
					  if(j>0) {
						  int k=mangoFreeDao.isGetFree(activityInfo.getUserid(), vipid);
						  if(k==0) {
							  flagfree=true;
						  }
					  }					  
				  }
				  if(flagfree){
					  getVipService.giveMangoFree(activityInfo,vipid, vippwd);
				  }else {
			    	receiveJoin(activityInfo, config, order,activityBean);}
			  }
			  else {
				  mangtvGiveVipService.give(activityInfo);}
		  }else if("youtu".equals(cpid)){
			  
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				  // Requests from channel "yksyt" for spid "1167" get a fixed pair; all others go
				  // through receiveJoin.
				  if("yksyt".equals(activityInfo.getChannel()) && "1167".equals(spid)) {
					  getVipService.give(activityInfo, "00026", "<YOUTU_VIP_PWD>");
				  }else {
			    	receiveJoin(activityInfo, config, order,activityBean);
				  }
			  }
			  else {
				  youku20VipService.giveVip(activityInfo);}
			 
		  }else if("pptv".equals(cpid)){
			 
				if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				
			  receiveJoin(activityInfo, config, order,activityBean);}
			  else {
			  pptvGiveVipService.giveVip(activityInfo);}
		  }
		  else if("huashuapp".equals(activityInfo.getCpid())){
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
			    	receiveJoin(activityInfo, config, order,activityBean);
			  }
			  else {
				  wasuVipService.giveVip(activityInfo);
			  }
		  }else if("fengx".equals(cpid)){
			if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
		    	receiveJoin(activityInfo, config, order,activityBean);
		  }
		  else {
			  fengx12VipService.giveVip(activityInfo);
		  }
		  }else if("sohutv".equals(cpid)){
			if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
		    	receiveJoin(activityInfo, config, order,activityBean);
		  }
		  else {
			    	getVipService.give(activityInfo, "00043", "<SOHU_VIP_PWD>");
		  }
		  } else if("xueguoxue".equals(cpid)) {
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					 
			    	receiveJoin(activityInfo, config, order,activityBean);
			  }
			  else {
				    	getVipService.give(activityInfo, "00045", "<XGX_VIP_PWD>");
			  }
		  }else if("bilibl".equals(cpid)) {
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
			    	receiveJoin(activityInfo, config, order,activityBean);
			  }else {
				  throw new BussinessException("9109", "会员领取配置异常");  
			  }
		  }
		  else if("ppsport".equals(cpid)) {
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
			    	receiveJoin(activityInfo, config, order,activityBean);
			  }else {
				  throw new BussinessException("9109", "会员领取配置异常");  
			  }
			
		  }
		  else if("changshi".equals(cpid)) {
				  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
					  // Spid "1217" goes through receiveJoinAsyn, which hands the activity record
					  // to giveAsyn; other spids use the synchronous receiveJoin.
					  if ("1217".equals(spid)) {
						  //1217 走异步 赠送会员
						  this.receiveJoinAsyn(activityInfo, config, order, activityBean);			    	
					  }else {
				    	receiveJoin(activityInfo, config, order,activityBean);
			          }
				  }else {
					  throw new BussinessException("9109", "会员领取配置异常");  
				  }
		  }
		  
		  else if("yangshipin".equals(cpid)){
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
			    	receiveJoin(activityInfo, config, order,activityBean);
			  }else {
				  throw new BussinessException("9109", "会员领取配置异常");  
			  }
	     }
		  else if("keep".equals(cpid)) {
			  if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
				 
			    	 // Every request on this branch uses receiveJoinAsyn.
			    	 this.receiveJoinAsyn(activityInfo, config, order, activityBean);
			  }else {
				  throw new BussinessException("9109", "会员领取配置异常");  
			  }
		  }
		else {
		  throw new BussinessException("9088", "该cp暂未开放");
		  }
	  }else if (vipWhiteBean.getType().equals("1")) {
			throw new BussinessException("9089", "黑名单用户禁止领取");
	   }
	   
	   // Success bookkeeping: the record is set to vipstatus "0" and saved, then the user message
	   // from getUserMsgBean is stored for queryVip. This also runs after the branches that call
	   // receiveJoinAsyn.
	   bean.setErrorcode("0");
	   bean.setErrorinfo("成功");
	   
	   activityBean.setVipstatus("0");
	    this.activeDao.updateVip(activityBean);
	    	    
	   this.userMsgDao.insertMsg(getUserMsgBean(activityInfo));
	   log.info("VipInfo="+JSON.toJSONString(activityInfo));
	   log.info("activityBean="+JSON.toJSONString(activityBean));
	}catch (Exception e) {
		// Non-business exceptions are logged with code "8000" and their message; the exception
		// itself is rethrown unchanged.
		if(e instanceof BussinessException){
            bean.setErrorcode(((BussinessException) e).getCode());
            bean.setErrorinfo(e.getMessage());
		}else{
			bean.setErrorcode("8000");
			bean.setErrorinfo(e.getMessage());
		}
		throw e;
	} finally{
		// Request fields are copied here rather than at the start, so the log row holds the
		// request's values as they stand when the call ends, on success and failure alike.
		bean.setUserid(activityInfo.getUserid());
		bean.setCpid(activityInfo.getCpid());
		bean.setSpid(activityInfo.getSpid());
		bean.setActivetype(activityInfo.getActivetype());
		bean.setJointype(activityInfo.getType()+"");
		bean.setUsertype(activityInfo.getUsertype());
		bean.setUserval(activityInfo.getUserval());
		bean.setChannel(activityInfo.getChannel());
		bean.setVippool(activityInfo.getVippool());
		long endtime =System.currentTimeMillis();
		// Integer division gives whole seconds, for example 2999 ms is logged as "2".
		long times =(endtime - starttime)/1000;
		bean.setTimes(times+"");
		addJoinActivityLog(bean);
	}
	
}
 
	

	/**
	 * Reports the claim state through exceptions: 9081 with no record, 9084 for an expired active
	 * order, then 9083, 9082 and 9090 for statuses "2", "1" and "4", and 9091 for "3" or "990099".
	 * A normal return means any other status, such as "0".
	 */
	public void queryVip(VipInfo activityInfo) throws BussinessException {//查询领取会员
		ActivityBean activityBean = this.activeDao.getActivityInfo(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if (activityBean == null)
			throw new BussinessException("9081", "用户无订购不能赠送会员"); 
		if (activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")))
		 	throw new BussinessException("9084", "用户为无效订购状态不能赠送会员"); 
		if (activityBean.getVipstatus().equals("2"))
		      throw new BussinessException("9083", "可赠送会员，用户未领取"); 
		  
		if (activityBean.getVipstatus().equals("1"))
		      throw new BussinessException("9082", "会员赠送失败"); 
		  if (activityBean.getVipstatus().equals("4"))
		      throw new BussinessException("9090", "该活动已暂停赠送会员"); 
		  if (activityBean.getVipstatus().equals("3"))
		      throw new BussinessException("9091", "会员赠送中"); 
		  if (activityBean.getVipstatus().equals("990099"))
		      throw new BussinessException("9091", "会员赠送中"); 
		  
		  // Copies the stored message back into activityInfo, reversing getUserMsgBean and
		  // saveUserMsg: msg1 to userval, msg2 to usertype, msg3 to vipname. With no stored
		  // message, these fields are left as they were.
		  UserMsgBean userMsgBean = this.userMsgDao.getMsg(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		  if (userMsgBean != null) {
			activityInfo.setUsertype(userMsgBean.getMsg2());
			activityInfo.setUserval(userMsgBean.getMsg1());
			activityInfo.setVipname(userMsgBean.getMsg3());
		}
	}
	
	
	public List<QueryVipLogOutPipe> queryVipLog(VipInfo activityInfo) throws BussinessException {//领取会员日志查询
		// Returns the claim log rows for a user and activetype straight from the DAO; no
		// validation happens here.
		return this.vipdao.query(activityInfo.getUserid(), activityInfo.getActivetype());
		
	}
	
	
	// 验证赠送会员时，用户订购信息与库表里的配置是否匹配
	public void vailVipJoinSpidConf(VipInfo activityInfo, ActivityBean activityBean) throws BussinessException {
		// Admits a repeat grant for a record already at vipstatus "0": it returns normally only
		// when some per-spid row matches and otherwise throws 9087. With no rows for the spid the
		// answer is always 9087. Any non-business failure, such as Long.parseLong on a non-numeric
		// ordertime, is rewrapped with code 8000.
		try {
			boolean contains = false;
			String spid = activityInfo.getSpid();
			List<HashMap> dataList = vipJoinSpidDao.getVipJoinSpidConf(spid);
			if(dataList!=null && dataList.size()>0){
				// 验证用户的订购关系
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setUserid(activityInfo.getUserid());
				orderInfo.setCpid(activityInfo.getCpid());
				orderInfo.setSpid(activityInfo.getSpid());
				OrderInfo order = this.orderDao.getOrder(orderInfo);
				// The order lookup is repeated here so that this check also stands on its own.
				if (order == null)
					throw new BussinessException("9085", "用户无订购不能赠送会员");
				
				String orderchannel2 = order.getOrderchannel2();
				String orderchannel = order.getOrderchannel();
				log.info("手动领取会员配置：" + dataList + "，orderchannel2=>" + orderchannel2 + "，orderchannel=>" + orderchannel
						+ "，userid=>" + activityInfo.getUserid() + "，spid=>" + activityInfo.getSpid());
				// With neither channel on the order, only rows whose CHANNEL is "*" and whose SPID
				// equals the request spid can admit, and each must also pass valiConfDate.
				if(StringUtils.isEmpty(orderchannel2) && StringUtils.isEmpty(orderchannel)){
					// 订购关系无渠道信息，只匹配渠道为*的配置
					for (HashMap hm : dataList) {
						if("*".equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							// 当前spid无订购过渡控制并且在有效期内
							if(valiConfDate(activityInfo, activityBean, hm)){
								contains = true;
								break;
							}
						}
					}
				}else{
					// 存在订购关系，查看和过渡行为匹配
					for (HashMap hm : dataList) {
						// Rows with HASSUBCHANNEL "0" match on the secondary channel or "*". All
						// other rows match on the primary channel or "*" and then go through the
						// contract rules below. A row is skipped when the order lacks the channel
						// that row needs.
						if("0".equals(hm.get("HASSUBCHANNEL"))){
							if(!StringUtils.isEmpty(orderchannel2)){
								if(("*".equals(hm.get("CHANNEL")) || orderchannel2.equals(hm.get("CHANNEL"))) && spid.equals(hm.get("SPID")) && valiConfDate(activityInfo, activityBean, hm)){
									// 渠道在订购表的二级渠道中
									contains = true;
									break;
								}
							}
						}else{
							if(!StringUtils.isEmpty(orderchannel)){
								if(("*".equals(hm.get("CHANNEL")) || orderchannel.equals(hm.get("CHANNEL"))) && spid.equals(hm.get("SPID")) && valiConfDate(activityInfo, activityBean, hm)){
									// 根据字典配置确认是否满足过渡条件：
									// （1）当前SPID在配置中且订购时间在2022年11月1日之后：特殊渠道包含二级渠道则不可过渡，否则可过渡
									// （2）当前SPID在配置中且订购时间在2022年11月1日之前：配置渠道为*且一级渠道不为*则不可过渡，否则可过渡
									// （3）当前SPID不在配置中：可过渡
									String time = "20221101000000";
									// The order time and the cutoff are compared as 14-digit
									// longs. The first row that matches on primary channel and
									// passes valiConfDate ends the loop with a decision, even when
									// that decision is a refusal.
									long time_long = Long.parseLong(time);
									if(!StringUtils.isEmpty(order.getOrdertime())){
										long ordertime_long = Long.parseLong(order.getOrdertime());
										// Spids are matched as whole entries of contractspids. An
										// empty or missing value means no spid gets the contract
										// rules, so any row that gets here admits.
										String contractspids = dictionaryDao.getValue("contractspids");
										// contractspids is a comma-separated list matched by whole spid.
										if(!StringUtils.isEmpty(contractspids) && Arrays.asList(contractspids.split(",")).contains(spid)){
											// 当前SPID可以进行过渡时，进行特殊通道判断
											if(ordertime_long >= time_long){
												// 订购时间在2022年11月1号之后的，进行特殊通道判断
												String specialchannels = dictionaryDao.getValue("specialchannels_" + spid);
												// With the spid listed and the order at or after the
												// cutoff, a secondary channel listed in
												// specialchannels_<spid> refuses. Any other
												// secondary channel, or an empty special list,
												// admits.
												if(!StringUtils.isEmpty(specialchannels)){
													// specialchannels is matched by whole channel; an order
													// without a secondary channel is not special.
													if(Arrays.asList(specialchannels.split(",")).contains(orderchannel2)){
														// 特殊通道，不可过渡
														log.info("该产品渠道为需续送的特殊渠道" + spid + "=======>" + orderchannel2);
														// A special channel refuses by breaking out with
														// contains still false, because any earlier true
														// would already have ended the loop.
														break;
													}else{
														// 可以进行过渡
														contains = true;
														break;
													}
												}else{
													// 特殊通道中无配置，可以进行过渡
													contains = true;
													break;
												}
											}else{	
												// 订购时间在2022年11月1号之前的
												if("*".equals(hm.get("CHANNEL")) && !orderchannel.equals(hm.get("CHANNEL"))){
													contains = false;
													break;
												}else{
													contains = true;
													break;
												}
												
											}
										}else{
											// 配置中无此SPID，可以进行过渡
											contains = true;
											break;
										}
									}else{
										// 无订购时间，不可过渡
										log.info("该数据无订购关系" + activityInfo.getUserid() + "=====>" + spid);
										// An order without an ordertime refuses and ends the loop.
										contains = false;
										break;
									}
								}
							}
						}
					}
				}
			}
			
			if(!contains){
				throw new BussinessException("9087", "会员已领取");
			}
		} catch (Exception e) {
			if(e instanceof BussinessException){
				throw e;
			}else{
				throw new BussinessException("8000", "验证手动赠送会员出现异常，" + e.getMessage());
			}
		}
	}

	// 验证手动领取 配置生效时间
	private boolean valiConfDate(VipInfo activityInfo, ActivityBean activityBean, HashMap hm) {
		// Decides whether a row's validity window admits the current system time. It first refuses
		// any record whose viptime shares its six-character prefix with the system time, meaning
		// one already granted in the current period; an empty viptime skips that refusal.
		boolean res = false;
		String starttime = null;
		String endtime = null;
		String systime = sysDao.getSysTime();
		String viptime = activityBean.getViptime();
		String userid = activityInfo.getUserid();
		String spid = activityInfo.getSpid();
		
		if(!StringUtils.isEmpty(viptime) && systime.substring(0, 6).equals(viptime.substring(0, 6))){
			// 当月已经领取过了
			log.info("userid=>" + userid + "，spid=>" + spid + "，当月已领取，systime=>" + systime + "，viptime=>" + viptime);
			return res;
		}
		
		// STARTTIME and ENDTIME count only when exactly 14 characters long, and any other length
		// is treated as absent. Example: a 14-digit STARTTIME with an 8-character ENDTIME leaves
		// only the lower bound, so any system time at or after STARTTIME admits; with neither
		// bound, the row always admits.
		if(hm.get("STARTTIME")!=null && hm.get("STARTTIME").toString().length() == 14){
			starttime = hm.get("STARTTIME").toString();
		}
		if(hm.get("ENDTIME")!=null && hm.get("ENDTIME").toString().length() == 14){
			endtime = hm.get("ENDTIME").toString();
		}
		
		if(StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)){
			res = true;
		}else if(!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)){
			// Bounds are inclusive at both ends. The system time must parse as a long, or the
			// failure surfaces in vailVipJoinSpidConf as code 8000.
			if(Long.parseLong(systime) >= Long.parseLong(starttime) && Long.parseLong(systime) <= Long.parseLong(endtime)){
				res = true;
			}
		}else if(!StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)){
			if(Long.parseLong(systime) >= Long.parseLong(starttime)){
				res = true;
			}
		}else if(StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)){
			if(Long.parseLong(systime) <= Long.parseLong(endtime)){
				res = true;
			}
		}
		log.info("userid=>" + userid + "，spid=>" + spid + "，手动领取时间验证结果=>" + res + "，systime=>" + systime + "，starttime=>" + starttime + "，endtime=>" + endtime + "，viptime=>" + viptime);
		return res;
	}
	
	// 按单产品领取配置匹配订购渠道赠送会员
	public void receiveJoin(VipInfo activityInfo, ActivityVipConfigBean config, OrderInfo order, ActivityBean activityBean) throws BussinessException {
		// Chooses the pair to grant. The first row from vipReceiveDao for the spid that matches
		// supplies VIPID and VIPPWD; with no match, or no rows, the caller's config pair is used.
		// HASSUBCHANNEL "0" matches orderchannel2, "1" matches orderchannel, "2" with CHANNEL
		// "sysdate" matches orders placed in the current month, and any other row matches
		// unconditionally.
		boolean contains = false;
		String spid = activityInfo.getSpid();
		String vipid = "";
		String vippwd = "";
		List<HashMap>  dataList = vipReceiveDao.getVipReceiveConf(spid);
		if(dataList!=null && dataList.size()>0){
			String orderchannel2 = order.getOrderchannel2();
			String orderchannel = order.getOrderchannel();
			log.info("单产品领取会员配置：" + dataList + "，orderchannel2=>" + orderchannel2 + "，orderchannel=>" + orderchannel
					+ "，userid=>" + activityInfo.getUserid() + "，spid=>" + activityInfo.getSpid());
			for (HashMap hm : dataList) {
				// vipid and vippwd are overwritten for every row visited, but they are used only
				// when contains is set, so a non-matching last row never reaches the grant.
				vipid = (String) hm.get("VIPID");
				vippwd = (String) hm.get("VIPPWD");
				if("0".equals(hm.get("HASSUBCHANNEL"))){
					if(!StringUtils.isEmpty(orderchannel2)){
						// CHANNEL is compared exactly here, with no "*" wildcard, unlike in
						// vailVipJoinSpidConf.
						if(orderchannel2.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							// 渠道在订购表的仅二级渠道中
							contains = true;
							break;
						}
					}
				}else if("1".equals(hm.get("HASSUBCHANNEL"))){
					if(!StringUtils.isEmpty(orderchannel)){
						if(orderchannel.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							//在订购表的仅一级渠道中
							contains = true;
							break;
						}
					}
				}else{
					// 按日期配置时，当月订购的才匹配
					if("2".equals(hm.get("HASSUBCHANNEL")) && "sysdate".equals(hm.get("CHANNEL"))){
						if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))){
							contains = true;
							break;
						}
					}else{
						// Catch-all row: for example, rows [HASSUBCHANNEL "0" with CHANNEL "A",
						// HASSUBCHANNEL "3"] with orderchannel2 "B" skip the first and match the
						// second here, so the second row's pair is granted.
						contains = true;
						break;
					}
				}
			}
		}
		if(contains){
			// 此种情况赠送地址为配置内的
			getVipService.give(activityInfo, vipid, vippwd);
		}else{
			// Fallback to the pair from the activity's vip config.
			getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
		}
	}

	/**
	 * Applies the outcome of one grant identified by requestid; resultcode "0" is success and
	 * anything else is failure. Account rows of viptype "3" are settled alone and return before
	 * the activity record is read or the cache key removed. Other results update the optional
	 * account row, then the renewal fields (type 1) or the claim fields of the activity record,
	 * and finally drop the per-user cache key. Any exception is logged and rethrown.
	 */
	public void asyncGiveVip(VipLogBean vipLog) throws BussinessException {
		log.info("vipog ：" + JSON.toJSONString(vipLog));
		ActivityBean activityBean = null;
		try {
			  // A missing account row is only logged, and processing continues with the activity
			  // record.
			  VipAccountBean vipAccount = activeDao.getAccount(vipLog.getRequestid());
			  if (vipAccount == null) {
				  log.info("当前账期无数据" + vipLog.getUserid() + "====" + vipLog.getActivitytype() + "====" + vipLog.getRequestid());
			  }else if ("3".equals(vipAccount.getViptype())) {
				  
				// For viptype "3", success marks the account granted and records a monthly give
				// row; failure stores the result code and error info on the account.
				if ("0".equals(vipLog.getResultcode())) {
					vipAccount.setVipstatus("0");
					complementSendDao.updateAccount(vipAccount);
					vipGiveDao.saveVipGiveByMonth(vipAccount.getUserid(), vipAccount.getCpid(),vipAccount.getSpid(), vipAccount.getActivitytype(),
							vipAccount.getMonthtime());
					return;
				} else {
					vipAccount.setResultcode(vipLog.getResultcode());
					vipAccount.setErrorinfo(vipLog.getErrorinfo());
					complementSendDao.updateReplace(vipAccount);
					return;
				}
			  }		
			  
			 activityBean = activeDao.getActivity(vipLog.getRequestid());
			// Without an activity record for the requestid the call fails with 9085, and the cache
			// key is left in place.
			if (activityBean == null) {
				throw new BussinessException("9085", "用户无订购不能赠送会员");
			} 
			// cpid and spid come from the activity record, and they must be set before saveUserMsg
			// reads them from vipLog.
			vipLog.setCpid(activityBean.getCpid());  
			vipLog.setSpid(activityBean.getSpid()); 
			log.info("领取/1续送 ： " + vipLog.getType());
			// Type 1 is the renewal path; any other type value takes the claim path below.
			Integer type = 1;  //续送
			if(type.equals(vipLog.getType())) {  
				if ("0".equals(vipLog.getResultcode())) {
					if(vipAccount != null) {
					vipAccount.setVipstatus("0");  
					complementSendDao.updateAccount(vipAccount);}
					// Renewal success sets vipconstatus "0" and logs a give row; failure sets it
					// to "1". vipstatus itself is not changed on this path.
					activityBean.setVipconstatus("0");
					vipGiveDao.insertVipGiveInfo(vipLog.getUserid(),activityBean.getCpid(), activityBean.getSpid(), "",vipLog.getActivitytype());
					  
				} else {
					if(vipAccount != null) {
					vipAccount.setResultcode(vipLog.getResultcode());
					vipAccount.setErrorinfo(vipLog.getErrorinfo());
					complementSendDao.updateReplace(vipAccount);}
					activityBean.setVipconstatus("1");
						
				}  
				activeDao.updateContinueVipStatus(activityBean);
				// An empty fhspid selects the plain renewal order update and a set one selects the
				// fh variant; the cache key below follows the same choice.
				if (StringUtils.isEmpty(activityBean.getFhspid())) {
					activeDao.updateContinueOrder(vipLog);
				} else {
					activeDao.updateContinueOrderWithFh(vipLog);
				}
						
			} else { 
			if ("0".equals(vipLog.getResultcode())) {
				if (vipAccount != null) {
					vipAccount.setVipstatus("0");
					complementSendDao.updateAccount(vipAccount);
				} else {
					log.info("当前账期无数据" + vipLog.getUserid() + "====" + activityBean.getSpid() + "====" + vipLog.getRequestid());
				}
				// Claim success sets vipstatus "0", stores the user message and give row, saves
				// the record, then queues the message record through insertSmsMq.
				activityBean.setVipstatus("0"); 

				saveUserMsg(vipLog);
				vipGiveDao.insertVipGiveInfo(vipLog.getUserid(),activityBean.getCpid(), activityBean.getSpid(), "", vipLog.getActivitytype());
				activeDao.updateVipStatus(activityBean);
				
				VipInfo vipInfo = new VipInfo();
				// copyProperties fills same-named properties only; activitytype and activetype
				// differ in name, so activetype is set by hand.
				BeanUtils.copyProperties(vipLog, vipInfo); 
				vipInfo.setActivetype(vipLog.getActivitytype()); 
				log.info("vipInfo : " + JSON.toJSONString(vipInfo));
				
				activity.insertSmsMq(vipInfo);//info表入库

			} else {
				if (vipAccount != null) {
					vipAccount.setResultcode(vipLog.getResultcode());
					vipAccount.setErrorinfo(vipLog.getErrorinfo());
					complementSendDao.updateReplace(vipAccount);
				}					
				// Claim failure stores vipstatus "1", which giveVip later rejects with 9086 and
				// queryVip reports as 9082.
				activityBean.setVipstatus("1");
				activeDao.updateVipStatus(activityBean);
			}
			}
			if (StringUtils.isEmpty(activityBean.getFhspid())){
				// The key is "vip_" + cpid + "_" + spid + "_" + userid, using fhcpid and fhspid
				// when fhspid is set. Example: cpid "c", spid "s", user "u" gives "vip_c_s_u".
				redisService.removeKey("vip_" + activityBean.getCpid() + "_" + activityBean.getSpid() + "_" + vipLog.getUserid());
			} else {
				redisService.removeKey("vip_" + activityBean.getFhcpid() + "_" + activityBean.getFhspid() + "_" + vipLog.getUserid());
			}
			
		} catch (Exception e) {
			// Failures are printed, logged with the activity record, then rethrown to the caller.
			e.printStackTrace();
			log.info("activityBean: " + activityBean);
			log.info("会员异步处理更新数据失败" + e.getMessage() + e);
			throw e;
		}
	}

	/**
	 * Stores the same message layout as getUserMsgBean, built from the async result, so queryVip
	 * finds a message for claims completed here as well.
	 */
	private void saveUserMsg(VipLogBean vipLog) {
		UserMsgBean userMsgBean = new UserMsgBean();
		userMsgBean.setActiveid(vipLog.getActivitytype());
		userMsgBean.setCpid(vipLog.getCpid());
		userMsgBean.setMsg1(vipLog.getUserval());
		userMsgBean.setMsg2(vipLog.getUsertype());
		userMsgBean.setMsg3(vipLog.getVipname()==null?"" : vipLog.getVipname());
		userMsgBean.setSpid(vipLog.getSpid());
		userMsgBean.setUserid(vipLog.getUserid());
		log.info("UserMsgBean : " + JSON.toJSONString(userMsgBean));
		userMsgDao.insertMsg(userMsgBean);
	
	}

	/**
	 * Same row matching as receiveJoin, but it grants through giveAsyn and also passes the
	 * activity record. A change to the matching rules has to be made in both methods.
	 */
	public void receiveJoinAsyn(VipInfo activityInfo, ActivityVipConfigBean config, OrderInfo order,
			ActivityBean activityBean) throws BussinessException {

		boolean contains = false;
		String spid = activityInfo.getSpid();
		String vipid = "";
		String vippwd = "";
		List<HashMap>  dataList = vipReceiveDao.getVipReceiveConf(spid);
		if(dataList!=null && dataList.size()>0){
			String orderchannel2 = order.getOrderchannel2();
			String orderchannel = order.getOrderchannel();
			log.info("单产品领取会员配置：" + dataList + "，orderchannel2=>" + orderchannel2 + "，orderchannel=>" + orderchannel
					+ "，userid=>" + activityInfo.getUserid() + "，spid=>" + activityInfo.getSpid());
			for (HashMap hm : dataList) {
				// As in receiveJoin, the pair from the last row visited is used only when that row
				// matched.
				vipid = (String) hm.get("VIPID");
				vippwd = (String) hm.get("VIPPWD");
				if("0".equals(hm.get("HASSUBCHANNEL"))){
					if(!StringUtils.isEmpty(orderchannel2)){
						if(orderchannel2.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							// 渠道在订购表的仅二级渠道中
							contains = true;
							break;
						}
					}
				}else if("1".equals(hm.get("HASSUBCHANNEL"))){
					if(!StringUtils.isEmpty(orderchannel)){
						if(orderchannel.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							//在订购表的仅一级渠道中
							contains = true;
							break;
						}
					}
				}else{
					// 按日期配置时，当月订购的才匹配
					if("2".equals(hm.get("HASSUBCHANNEL")) && "sysdate".equals(hm.get("CHANNEL"))){
						if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))){
							contains = true;
							break;
						}
					}else{
						contains = true;
						break;
					}
				}
			}
		}
		// A matched row supplies the pair; otherwise the pair from the vip config is used.
		if(contains){
			// 此种情况赠送地址为配置内的
			getVipService.giveAsyn(activityInfo, vipid, vippwd,activityBean);
		}else{
			getVipService.giveAsyn(activityInfo, config.getVipid(), config.getVippwd(),activityBean);
		}
		
	
	}
}
