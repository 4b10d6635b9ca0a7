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

@Component
public class VipService {
	
	
	  private static final Logger log = LoggerFactory.getLogger("vipservice");
	
	
	
	@Autowired
	private ComonService  comonService;
	@Autowired
	private MobService  mobService;
	
	
	@Autowired
	private GiveVipService giveVipService;
	

	
	
	@Autowired
	private ActivityConfigService activityService;
	
	@Autowired
	private ActiveDao activeDao;
	
	@Autowired
	private UserMsgDao userMsgDao;
	
	@Autowired
	private PreOrderDao preOrdeDao;
	
	@Autowired
	private VipDao vipdao;
	
	@Autowired
	private VipWhiteDao vipWhiteDao;
	
	@Autowired
	private ActiveMangoFreeDao mangoFreeDao;
	
	@Autowired
	private ActivityVipConfigService  vipConfigService;
	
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
	private MangtvFreeVipService  mangtvFreeVipService;
	
	@Autowired
	private PptvGiveVipService pptvGiveVipService;
	
	@Autowired
	private Youku20VipService youku20VipService;
	
	@Autowired
	private WasuGiveVipService  wasuVipService;
	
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

	@Value("${config.joinActivity.tencentorderChannels}")
	public String tencentorderChannels;
	@Value("${config.joinActivity.tencentorderFreeChannels}")
	public String tencentorderFreeChannels;
	
	@Value("${config.joinActivity.spid.blacklist}")
	public String blackList;
	@Value("${config.joinActivity.mangtv1051orderChannels}")
	public String mangtv1051orderChannels;
	@Value("${config.joinActivity.mangtv1052orderChannels}")
	public String mangtv1052orderChannels;
	
	
	@Value("${config.joinActivity.tencent1244orderChannels}")
	public String tencent1244orderChannels;
	
	@Value("${config.joinActivity.tencent1016ThreeorderChannels}")
	public String tencent1016ThreeorderChannels;

	
	
	
	
	
	
	/**
	 * 校验权益请求参数
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkActity(VipInfo vipInfo) throws BussinessException {
		//校验时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		//校验权益
		activityService.checkActivity(vipInfo);
		//校验签名
		comonService.checkGetVipSign(vipInfo);
		//校验手机号
		mobService.checkVipMob(vipInfo);
		//统一二微cp  spid  模式
		if(vipInfo.getCpid().equals("twowei")) {
			// Only spids 10011 and 100611 are remapped. Any other twowei spid keeps cpid "twowei"
			// and is later rejected in giveVip with 9088.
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
	
	
	
	public void checkIp(ActivityLimitConfig config) throws BussinessException {
		// This needs an active servlet request bound to the current thread. Calling it outside
		// request handling has no request attributes to read.
		ServletRequestAttributes attributes=(ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes.getRequest();
		if(!StringUtils.isEmpty(config.getLimitip())) {
			log.info("ip============>"+config.getLimitip());
			List<String> list = Arrays.asList(config.getLimitip().split(","));
			log.info("listIP:"+list);
			String ip=IpAddrUtil.getIp(request);
			log.info("ip:"+ip);
			if(list.contains(ip)) {	
				}else {
					throw new BussinessException("10009", "ip地址校验失败: "+ip);
				}
		}
	}	
	
	
	
	/**
	 * 校验查询请求参数
	 * @param vipInfo
	 * @throws BussinessException
	 */
	public void checkQueryActity(VipInfo vipInfo) throws com.meltano.video.exception.BussinessException {
		//校验时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		
		//校验权益
		activityService.checkActivity(vipInfo);
		
		//校验签名
		comonService.checkQueryVipSign(vipInfo);
		
		//校验手机号
		mobService.checkVipMob(vipInfo);

		//统一二微cp  spid  模式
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
	 * 渠道查询接口校验
	 * @param vipInfo
	 * @throws com.meltano.video.exception.BussinessException
	 */
	public void checkChannelQueryActity(VipInfo vipInfo) throws com.meltano.video.exception.BussinessException {
		//校验时间戳
		comonService.checkTimestamp(vipInfo.getTimestamp());
		
		//校验权益
		activityService.checkActivity(vipInfo);
		
		//校验签名
		comonService.checkChannelQueryVipSign(vipInfo);
		
		//校验手机号
		mobService.checkChannelVipMob(vipInfo);

	}



	/**
	 * Logging failures are swallowed so that writing the join log can never change the result of a
	 * claim.
	 */
	public void addJoinActivityLog(JoinActivityLogBean bean){
		try {
			if(bean != null){
				joinActivityDao.insert(bean);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * This keeps the older per-cpid logic with fixed packages by channel and by same-month order,
	 * instead of the receiveJoin configuration table. It runs the same checks as giveVip, except
	 * that it does not treat "990099" as in progress.
	 */
	public void giveVip_back20220825(VipInfo activityInfo) throws BussinessException {
		JoinActivityLogBean bean=new JoinActivityLogBean();
		long starttime= System.currentTimeMillis();
		try {
			ActivityBean activityBean=activeDao.getActivityInfo(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
			if(activityBean==null){
				OrderInfo orderInfo=preOrdeDao.getOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
				if(orderInfo!=null){
					throw new BussinessException("9088", "预定购用户不能赠送会员");
				}else{
					throw new BussinessException("9085", "用户无订购不能赠送会员");
				}
			}
			bean.setProvince(activityBean.getProvince());
			bean.setArea(activityBean.getArea());
			//供应商账号异常不让给会员
			if(!StringUtils.isEmpty(blackList)) {
				List<String> list = Arrays.asList(blackList.split(","));
				if(list!=null && list.size()>0) {
					if (list.contains(activityInfo.getSpid())) {
						if (mangoFreeDao.isActiveTime("begintime") > 0) {
							System.out.println(list.toString());
							int blacklistcount = blackListDao.getBlacklistcount(activityInfo.getUserid(), activityInfo.getSpid(), sysDao.getSysTime().substring(0, 6));
							if (blacklistcount > 0) {
								throw new BussinessException("9092", "账户异常");
							}
							//验证主账户月份是否已经领取
							if (activityBean.getVipstatus().equals("0")) {
								if (sysDao.getSysTime().substring(0, 6).equals(activityBean.getViptime().substring(0, 6))) {
									throw new BussinessException("9087", "会员已领取");
								}
							}
						}
					}
				}
			}

			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityBean.getProvince(), activityInfo.getType(), activityInfo.getActivetype());


			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());

			//过期-异常
			if(activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime())<NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
				throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
			}
			//有效-异常
			if(activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime())>=NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))
					&& (!activityBean.getOrdertime().substring(0, 6).equals(sysDao.getSysTime().substring(0, 6)))) {

				//先查询当月的黑名单情况
				int blacklist = blackListDao.getBlacklistcount(activityInfo.getUserid(),activityInfo.getSpid(),sysDao.getSysTime().substring(0,6));
				if(blacklist>0){
					//验证是否领取过附加权益，未领取不抛异常
					int vipCount=blackListDao.getVipCount(activityInfo.getUserid(),activityInfo.getActivetype(),activityBean.getOrdertime());
					if(vipCount>0){
						throw new BussinessException("9092", "账户异常");
					}
				}
			}

			//查询订单
			OrderInfo orderInfo=new OrderInfo();
			orderInfo.setUserid(activityInfo.getUserid());
			orderInfo.setCpid(activityInfo.getCpid());
			orderInfo.setSpid(activityInfo.getSpid());
			OrderInfo order =orderDao.getOrder(orderInfo);
			//直接取有效期
			if(order.getEndtime()!=null && !order.getEndtime().equals("")){
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
				//获取系统当前时间
				String today = df.format(new Date());
				//比较系统时间
				if (order.getEndtime().compareTo(today) < 0) {
					throw new BussinessException("9084","用户为无效订购状态不能赠送会员!");
				}
			}
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(),activityInfo.getSpid(),
					activityBean.getProvince(),activityInfo.getActivetype());
			if(!cangive.equals("0")) {
				throw new BussinessException("9098","该省份会员被限制领取");
			}
			//停用-异常
			if(activityBean.getVipstatus().equals("4")){
				throw new BussinessException("9090", "该活动已暂停赠送会员");
			}
			if(activityBean.getVipstatus().equals("3")){
				throw new BussinessException("9091","会员赠送中");
			}
			if(activityBean.getVipstatus().equals("1")){
				throw new BussinessException("9086", "会员领取失败");
			}
			if(activityBean.getVipstatus().equals("0")){
				//校验手动领取会员配置的商品包
				vailVipJoinSpidConf(activityInfo,activityBean);
			}
			//获取白名单，类型为1时禁止领取
			VipWhiteBean vipWhiteBean= vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if(vipWhiteBean==null){

				//调接口
				String activetype=activityInfo.getActivetype();
				String cpid=activityInfo.getCpid();
				String spid=activityInfo.getSpid();
				ActivityVipConfigBean config= vipConfigService.getVipConfigBean(activetype, cpid, spid);
				if(config==null){
					throw new BussinessException("9109","会员领取配置异常");
				}
				if("tencent".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						if("1016".equals(spid)){
							//渠道
							List<String> list = Arrays.asList(tencentorderChannels.split(","));
							List<String> listBoyuanH5 = Arrays.asList(tencentorderFreeChannels.split(","));
							List<String> listThree = Arrays.asList(tencent1016ThreeorderChannels.split(","));
							System.out.println(list.toString());
							System.out.println(order.toString());
							System.out.println(activityInfo.getUserid());
							System.out.println(activityBean.getOrdertime());
							System.out.println(order.getOrderchannel2());
							
							// The channel lists are tried in order, and the first list that
							// contains orderchannel2 picks the package. A same-month order is only
							// considered after no list matched.
							if(!"".equals(order.getOrderchannel2()) && list.contains(order.getOrderchannel2())) {
								getVipService.give(activityInfo, "00072", "<TENCENT_VIP_PWD>");
							}else if(!"".equals(order.getOrderchannel2()) && listBoyuanH5.contains(order.getOrderchannel2())) {
								getVipService.give(activityInfo, "00075", "<TENCENT_VIP_PWD>");
							}else if(!"".equals(order.getOrderchannel2()) && listThree.contains(order.getOrderchannel2())) {
								getVipService.give(activityInfo, "00063", "<TENCENT_VIP_PWD>");
							}else if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
								getVipService.give(activityInfo, "00061", "<TENCENT_VIP_PWD>");
							}
							else {
								getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
							}
						} else if("1047".equals(spid)){
							if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
								getVipService.give(activityInfo, "00060", "<TENCENT_VIP_PWD>");
							}else {
								getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
							}
						}else if("1244".equals(spid)){
							List<String> list1244 = Arrays.asList(tencent1244orderChannels.split(","));
							if(!"".equals(order.getOrderchannel2()) && list1244.contains(order.getOrderchannel2())) {
								getVipService.give(activityInfo, "27714", "<TENCENT_VIP_PWD>");
							}else {
								getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
							}
						}else{
							getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
						}
					}else{
						giveVipService.give(activityInfo);
					}
				}else if("cctv".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						try {
							ctvGiveVipService.give(activityInfo);
						} catch (Exception e) {
							// A failed real-time grant is marked "1" before the rethrow, so later
							// claims are refused with 9086.
							activityBean.setVipstatus("1");
							activeDao.updateVip(activityBean);
							throw e;
						}
					}
				}else if("aiqy".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						//1011、1012当月订购使用固定会员包
						String vipid="00027";
						String vipidpwd="<AIQY_VIP_PWD>";
						if(("1011".equals(spid) || "1012".equals(spid))){
							System.out.println(sysDao.getSysTime().substring(0, 6));
							System.out.println(activityBean.getOrdertime().substring(0, 6));
							if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
								getVipService.give(activityInfo, vipid, vipidpwd);
							}else {
								getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
							}	
						}else {
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
						}
					}else{
						//实时赠送 如果其它cp，这里判断领取模式
						if(activityInfo.getActivetype().equals("18")){
							aiqiyiGiveMonthVipService.give(activityInfo);
						}else if(activityInfo.getActivetype().equals("20")){
							aiqiyiGiveMonthVipService.give(activityInfo);
						}else{
							aiqiyiGiveVipService.give(activityInfo);
						}
					}
					// 乐视时代
				} else if("leshilt".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						//实时赠送
						if("newIntfc".equals(activityInfo.getExt())) {
							leshiNewGiveVipService.give(activityInfo);
						} else {
							leshiGiveVipService.give(activityInfo);
						}
					}

				} else if("mangtv16".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						String activetypeFree ="00017";
						String vipid = "00017";
						String vippwd = "<MANGTV_VIP_PWD>";
						boolean flagfree=false;
						//查是否有配置免费会员活动
						int i = mangoFreeDao.isActiveTime(activetypeFree);
						if(i>0){
							//查用户是否在免费会员活动期内有订单
							int j=mangoFreeDao.isActiveOrder(activityInfo.getUserid(),activetypeFree );
							if(j>0){
								//查询用户是否领取过免费体验会员 0 表示未领取
								int k = mangoFreeDao.isGetFree(activityInfo.getUserid(), vipid);
								if(k==0){
									flagfree=true;
								}
							}
						}
						//是则走芒果免费接口，否则按配置的会员包领取
						if(flagfree){
							getVipService.giveMangoFree(activityInfo, vipid, vippwd);
						}else {
							getVipService.give(activityInfo, config.getVipid(),config.getVippwd());
						}

					}else{
						//实时赠送会员
						mangtvGiveVipService.give(activityInfo);
					}

				} else if("youtu".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						//yksyt渠道订购1167时使用固定会员包
						if("yksyt".equals(activityInfo.getChannel()) && "1167".equals(spid)){
							getVipService.give(activityInfo, "00026", "<YOUTU_VIP_PWD>");
						}else if("1167".equals(spid) || "1058".equals(spid)){
							if("".equals(order.getOrderchannel()) || !order.getOrderchannel().equals("200000000036")){
								getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
							}else{
								getVipService.give(activityInfo, "00026", "<YOUTU_VIP_PWD>");
							}
						}else if("1048".equals(spid)){
							if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
								getVipService.give(activityInfo, "00029", "<YOUTU_1048_VIP_PWD>");
							}else {
								getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
							}
						}else{
							getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
						}
					}else{
						youku20VipService.giveVip(activityInfo);
					}
				} else if("pptv".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						pptvGiveVipService.giveVip(activityInfo);
					}
				}else if("huashuapp".equals(activityInfo.getCpid())){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
				 		wasuVipService.giveVip(activityInfo);
					}
				}else if("fengx".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						//实时赠送
						fengx12VipService.giveVip(activityInfo);
				 		
					}
				}else if("sohutv".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						//实时赠送
						getVipService.give(activityInfo, "00043", "<SOHU_VIP_PWD>");
					}
				}else if("xueguoxue".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						//实时赠送
						getVipService.give(activityInfo, "00045", "<XUEGUOXUE_VIP_PWD>");
					}
				}else if("bilibl".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("ppsport".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("changshi".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("yangshipin".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("keep".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						getVipService.give(activityInfo, config.getVipid(), config.getVippwd());
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else{
					throw new BussinessException("9088", "该cp暂未开放");
				}
			}else{
				if(vipWhiteBean.getType().equals("1")){
					throw new BussinessException("9089", "黑名单用户禁止领取");
				}
			}
			
			bean.setErrorcode("0");
			bean.setErrorinfo("成功");
			System.out.println("activityBean="+JSON.toJSONString(activityBean));
		    System.out.println("VipInfo="+JSON.toJSONString(activityInfo));
			
			activityBean.setVipstatus("0");
			activeDao.updateVip(activityBean);
			//插入用户信息
			userMsgDao.insertMsg(getUserMsgBean(activityInfo));

		//异常处理
		} catch (Exception e) {
			if(e instanceof BussinessException){
				bean.setErrorcode(((BussinessException)e).getCode());
				bean.setErrorinfo(((BussinessException)e).getMessage());
				throw e;
			}else{
				bean.setErrorcode("8000");
				bean.setErrorinfo(e.getMessage());
				throw e;
			}
		}finally {
			bean.setUserid(activityInfo.getUserid());
			bean.setCpid(activityInfo.getCpid());
			bean.setSpid(activityInfo.getSpid());
			bean.setActivetype(activityInfo.getActivetype());
			bean.setJointype(activityInfo.getType()+"");
			bean.setUsertype(activityInfo.getUsertype());
			bean.setUserval(activityInfo.getUserval());
			bean.setChannel(activityInfo.getChannel());
			bean.setVippool(activityInfo.getVippool());
			long endtime= System.currentTimeMillis();
			long times=(endtime-starttime)/1000;
			bean.setTimes(times+"");
			addJoinActivityLog(bean);
		}

	}

	/**
	 * 根据领取请求构建用户信息
	 * @param activityInfo
	 * @return
	 */
	public UserMsgBean getUserMsgBean(VipInfo activityInfo){
		// msg1 holds userval, msg2 holds usertype, and msg3 holds vipname, with null stored as "".
		// queryVip reads them back in the same mapping.
		UserMsgBean userMsgBean=new UserMsgBean();
		userMsgBean.setActiveid(activityInfo.getActivetype());
		userMsgBean.setCpid(activityInfo.getCpid());
		userMsgBean.setMsg1(activityInfo.getUserval());
		userMsgBean.setMsg2(activityInfo.getUsertype());
		userMsgBean.setMsg3(activityInfo.getVipname()==null?"":activityInfo.getVipname());
		userMsgBean.setSpid(activityInfo.getSpid());
		userMsgBean.setUserid(activityInfo.getUserid());
		System.out.println("UserMsgBean="+JSON.toJSONString(activityInfo));
		return userMsgBean;
	}

	/**
	 * 给用户赠送会员
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public void giveVip(VipInfo activityInfo) throws BussinessException {
		JoinActivityLogBean bean=new JoinActivityLogBean();
		long starttime= System.currentTimeMillis();
		try {
			ActivityBean activityBean=activeDao.getActivityInfo(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
			//无订购关系异常
			if(activityBean==null){
				OrderInfo orderInfo=preOrdeDao.getOrder(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
				if(orderInfo!=null){
					throw new BussinessException("9088", "预定购用户不能赠送会员");
				}else{
					throw new BussinessException("9085", "用户无订购不能赠送会员");
				}
			}
			bean.setProvince(activityBean.getProvince());
			bean.setArea(activityBean.getArea());
			//供应商账号异常不让给会员
			if(!StringUtils.isEmpty(blackList)) {
				List<String> list = Arrays.asList(blackList.split(","));
				if(list!=null && list.size()>0) {
					if (list.contains(activityInfo.getSpid())) {
						if (mangoFreeDao.isActiveTime("begintime") > 0) {
							System.out.println(list.toString());
							int blacklistcount = blackListDao.getBlacklistcount(activityInfo.getUserid(), activityInfo.getSpid(), sysDao.getSysTime().substring(0, 6));
							if (blacklistcount > 0) {
								throw new BussinessException("9092", "账户异常");
							}
							//验证主账户月份是否已经领取
							if (activityBean.getVipstatus().equals("0")) {
								if (sysDao.getSysTime().substring(0, 6).equals(activityBean.getViptime().substring(0, 6))) {
									throw new BussinessException("9087", "会员已领取");
								}
							}
						}
					}
				}
			}


			// These two external queries run before any status check. They are expected to throw
			// in order to block the claim.
			ecbVipService.queryEcb(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityBean.getProvince(), activityInfo.getType(), activityInfo.getActivetype());

			capKbxkQryService.capKbxkQry(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());

			//过期-异常
			if(activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime())<NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
				throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
			}
			//有效-异常
			if(activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime())>=NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))
					   && (!activityBean.getOrdertime().substring(0, 6).equals(sysDao.getSysTime().substring(0, 6)))){

				//先查询当月的黑名单情况
				int blacklist = blackListDao.getBlacklistcount(activityInfo.getUserid(),activityInfo.getSpid(),sysDao.getSysTime().substring(0,6));
				if(blacklist>0){
					//验证是否领取过附加权益，未领取不抛异常
					int vipCount=blackListDao.getVipCount(activityInfo.getUserid(),activityInfo.getActivetype(),activityBean.getOrdertime());
					if(vipCount>0){
						throw new BussinessException("9092", "账户异常");
					}
				}
			}

			//查询订单
			OrderInfo orderInfo=new OrderInfo();
			orderInfo.setUserid(activityInfo.getUserid());
			orderInfo.setCpid(activityInfo.getCpid());
			orderInfo.setSpid(activityInfo.getSpid());
			// This step assumes an order row exists. The endtime comparison is a string
			// comparison, which orders correctly only because both sides are 14-digit
			// yyyyMMddHHmmss strings.
			OrderInfo order =orderDao.getOrder(orderInfo);
			//直接取有效期
			if(order.getEndtime()!=null && !order.getEndtime().equals("")){
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
				//获取系统当前时间
				String today = df.format(new Date());
				//比较系统时间
				if (order.getEndtime().compareTo(today) < 0) {
					throw new BussinessException("9084","用户为无效订购状态不能赠送会员!");
				}
			}
			String cangive = giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityInfo.getCpid(),activityInfo.getSpid(),
					activityBean.getProvince(),activityInfo.getActivetype());
			// Any province control value other than "0", including a missing one, blocks the
			// claim.
			if(!cangive.equals("0")) {
				throw new BussinessException("9098","该省份会员被限制领取");
			}
			//停用-异常
			if(activityBean.getVipstatus().equals("4")){
				throw new BussinessException("9090", "该活动已暂停赠送会员");
			}
			if(activityBean.getVipstatus().equals("3")){
				throw new BussinessException("9091","会员赠送中");
			}
			if(activityBean.getVipstatus().equals("1")){
				throw new BussinessException("9086", "会员领取失败");
			}
			if(activityBean.getVipstatus().equals("990099")){
				throw new BussinessException("9091","会员赠送中");
			}

			if(activityBean.getVipstatus().equals("0")){
				//校验手动领取会员配置的商品包
				vailVipJoinSpidConf(activityInfo,activityBean);
			}
			//获取白名单，类型为1时禁止领取
			VipWhiteBean vipWhiteBean= vipWhiteDao.getCount("0", activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid());
			if(vipWhiteBean==null){

				//调接口
				String activetype=activityInfo.getActivetype();
				String cpid=activityInfo.getCpid();
				String spid=activityInfo.getSpid();
				ActivityVipConfigBean config= vipConfigService.getVipConfigBean(activetype, cpid, spid);
				// A missing configuration fails every cpid branch, including those that would
				// otherwise use a real-time service.
				if(config==null){
					throw new BussinessException("9109","会员领取配置异常");
				}
				// In each branch, a configured vipid and vippwd select the package route.
				// Otherwise a cpid-specific real-time service is used, or 9109 is thrown.
				if("tencent".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						giveVipService.give(activityInfo);
					}
				}else if("cctv".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						try {
							ctvGiveVipService.give(activityInfo);
						} catch (Exception e) {
							activityBean.setVipstatus("1");
							activeDao.updateVip(activityBean);
							throw e;
						}
					}
				}else if("aiqy".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						//目前走配置的领取模式
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						//实时赠送
						if(activityInfo.getActivetype().equals("18")){
							aiqiyiGiveMonthVipService.give(activityInfo);
						}else if(activityInfo.getActivetype().equals("20")){
							aiqiyiGiveMonthVipService.give(activityInfo);
						}else{
							aiqiyiGiveVipService.give(activityInfo);
						}
					}
					// 乐视时代
				} else if("leshilt".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						//实时赠送
						if("newIntfc".equals(activityInfo.getExt())) {
							leshiNewGiveVipService.give(activityInfo);
						} else {
							leshiGiveVipService.give(activityInfo);
						}
					}

				} else if("mangtv16".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						// The free package is used only when all three are true: the free activity
						// is active, the user ordered within it, and the user has not yet received
						// it (count 0).
						String activetypeFree ="00017";
						String vipid = "00017";
						String vippwd = "<MANGTV_VIP_PWD>";
						boolean flagfree=false;
						//查是否有配置免费会员活动
						int i = mangoFreeDao.isActiveTime(activetypeFree);
						if(i>0){
							//查用户是否在免费会员活动期内有订单
							int j=mangoFreeDao.isActiveOrder(activityInfo.getUserid(),activetypeFree );
							if(j>0){
								//查询用户是否领取过免费体验会员 0 表示未领取
								int k = mangoFreeDao.isGetFree(activityInfo.getUserid(), vipid);
								if(k==0){
									flagfree=true;
								}
							}
						}
						//是则走芒果免费接口，否则按配置领取
						if(flagfree){
							getVipService.giveMangoFree(activityInfo, vipid, vippwd);
						}else {
							receiveJoin(activityInfo, config, order, activityBean);
						}

					}else{
						//实时赠送会员
						mangtvGiveVipService.give(activityInfo);
					}

				} else if("youtu".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						//yksyt渠道订购1167时使用固定会员包
						if("yksyt".equals(activityInfo.getChannel()) && "1167".equals(spid)){
							getVipService.give(activityInfo, "00026", "<YOUTU_VIP_PWD>");
						}else{
							receiveJoin(activityInfo, config, order, activityBean);
						}
					}else{
						youku20VipService.giveVip(activityInfo);
					}
				} else if("pptv".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						pptvGiveVipService.giveVip(activityInfo);
					}
				}else if("huashuapp".equals(activityInfo.getCpid())){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
				 		wasuVipService.giveVip(activityInfo);
					}
				}else if("fengx".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						//实时赠送
						fengx12VipService.giveVip(activityInfo);
				 		
					}
				}else if("sohutv".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						//实时赠送
						getVipService.give(activityInfo, "00043", "<SOHU_VIP_PWD>");
					}
				}else if("xueguoxue".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						//实时赠送
						getVipService.give(activityInfo, "00045", "<XUEGUOXUE_VIP_PWD>");
					}
				}else if("bilibl".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("ppsport".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("changshi".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						// Only spid 1217 under this cpid uses the asynchronous grant. The keep
						// branch always does.
						if("1217".equals(spid)){
							receiveJoinAsyn(activityInfo, config, order, activityBean) ;
						}else {
							receiveJoin(activityInfo, config, order, activityBean);
						}
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("yangshipin".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoin(activityInfo, config, order, activityBean);
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else if("keep".equals(cpid)){
					if(StrUtil.isNotBlank(config.getVipid(), config.getVippwd())){
						receiveJoinAsyn(activityInfo, config, order, activityBean);
					}else{
						throw new BussinessException("9109","会员领取配置异常");
					}
				}else{
					throw new BussinessException("9088", "该cp暂未开放");
				}
			}else{
				if(vipWhiteBean.getType().equals("1")){
					throw new BussinessException("9089", "黑名单用户禁止领取");
				}
			}
			
			// Reaching this point means no exception was thrown. The status is set to "0" and
			// saved before the user message is written, even for asynchronous grants that have not
			// finished yet.
			bean.setErrorcode("0");
			bean.setErrorinfo("成功");
			activityBean.setVipstatus("0");
			activeDao.updateVip(activityBean);

			//插入用户信息
			userMsgDao.insertMsg(getUserMsgBean(activityInfo));
			log.info("VipInfo="+JSON.toJSONString(activityInfo));
			log.info("activityBean="+JSON.toJSONString(activityBean));


		//异常处理
		} catch (Exception e) {
			// The error is recorded on the log bean and then rethrown unchanged. Non-business
			// errors are logged with code 8000.
			if(e instanceof BussinessException){
				bean.setErrorcode(((BussinessException)e).getCode());
				bean.setErrorinfo(((BussinessException)e).getMessage());
				throw e;
			}else{
				bean.setErrorcode("8000");
				bean.setErrorinfo(e.getMessage());
				throw e;
			}
		}finally {
			bean.setUserid(activityInfo.getUserid());
			bean.setCpid(activityInfo.getCpid());
			bean.setSpid(activityInfo.getSpid());
			bean.setActivetype(activityInfo.getActivetype());
			bean.setJointype(activityInfo.getType()+"");
			bean.setUsertype(activityInfo.getUsertype());
			bean.setUserval(activityInfo.getUserval());
			bean.setChannel(activityInfo.getChannel());
			bean.setVippool(activityInfo.getVippool());
			long endtime= System.currentTimeMillis();
			// The duration is stored in whole seconds, truncated. For example, 2500 ms is stored
			// as "2".
			long times=(endtime-starttime)/1000;
			bean.setTimes(times+"");
			addJoinActivityLog(bean);
		}
		
		
	}
	
	
	/**
	 * 查询用户权益
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public void queryVip(VipInfo activityInfo) throws BussinessException {
		ActivityBean activityBean=activeDao.getActivityInfo(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		//无订购关系异常
		if(activityBean==null){
			// Unlike giveVip, a missing order is reported here as 9081, with no pre-order check.
			throw new BussinessException("9081", "用户无订购不能赠送会员");
		}
		//过期-异常
		if(activityBean.getOrderstatus().equals("1") && NumberUtils.toLong(activityBean.getEndtime())<NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
			throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
		}
		//可领取
		if(activityBean.getVipstatus().equals("2")){
			throw new BussinessException("9083", "可赠送会员，用户未领取");
		}
		//领取异常
		if(activityBean.getVipstatus().equals("1")){
			throw new BussinessException("9082", "会员赠送失败");
		}
		//停用-异常
		if(activityBean.getVipstatus().equals("4")){
			throw new BussinessException("9090", "该活动已暂停赠送会员");
		}
		if(activityBean.getVipstatus().equals("3")){
			throw new BussinessException("9091","会员赠送中");
		}
		if(activityBean.getVipstatus().equals("990099")){
			throw new BussinessException("9091","会员赠送中");
		}
		// The user details are filled in only when a message row exists. Otherwise the request's
		// own values are left unchanged.
		UserMsgBean userMsgBean=userMsgDao.getMsg(activityInfo.getUserid(), activityInfo.getCpid(), activityInfo.getSpid(), activityInfo.getActivetype());
		if(userMsgBean!=null){
			activityInfo.setUsertype(userMsgBean.getMsg2());
			activityInfo.setUserval(userMsgBean.getMsg1());
			activityInfo.setVipname(userMsgBean.getMsg3());
		}
	}
	
	
	
	
	/**
	 * 查询用户会员领取日志
	 * @param activityInfo
	 * @throws BussinessException
	 */
	public List<QueryVipLogOutPipe> queryVipLog(VipInfo activityInfo) throws BussinessException {
		return vipdao.query(activityInfo.getUserid(),activityInfo.getActivetype());
	}
	
	/**
	 * 手动领取会员支持配置校验
	 * @param activityInfo
	 * @param activityBean
	 * @throws com.meltano.video.exception.BussinessException
	 */
	public void vailVipJoinSpidConf(VipInfo activityInfo,ActivityBean activityBean) throws BussinessException {
		try {
			boolean contains = false;
			String spid = activityInfo.getSpid();
			//通过spid从配置表获取该spid是否配置过配置
			List<HashMap> dataList = vipJoinSpidDao.getVipJoinSpidConf(spid);
			if(dataList!=null && dataList.size()>0){
				//不为空，有可能该SPID下面有多个配置，存在单产品和精准渠道的配置，首先通过订单查询表获取单产品渠道和精准渠道
				OrderInfo orderInfo=new OrderInfo();
				orderInfo.setUserid(activityInfo.getUserid());
				orderInfo.setCpid(activityInfo.getCpid());
				orderInfo.setSpid(activityInfo.getSpid());
				// A missing order is reported as "no order" (9085) rather than as "already
				// received".
				OrderInfo order = orderDao.getOrder(orderInfo);
				if(order==null){
					throw new BussinessException("9085", "用户无订购不能赠送会员");
				}
				String orderchannel2= order.getOrderchannel2();
				String orderchannel= order.getOrderchannel();
				log.info("手动领取会员配置："+dataList+"，orderchannel2=>"+orderchannel2+"，orderchannel=>"+orderchannel+"，userid=>"+activityInfo.getUserid()+"，spid=>"+activityInfo.getSpid());
				//如果两个订单渠道都为空，只能匹配CHANNEL为"*"的配置
				if(StringUtils.isEmpty(orderchannel2) && StringUtils.isEmpty(orderchannel)){
					for(HashMap hm : dataList){
						if("*".equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							if(valiConfDate(activityInfo,activityBean,hm)){
								contains = true;
								break;
							}
						}
					}
				}else {
					for(HashMap hm : dataList){
						//如果当前spid配置了单产品渠道，根据订单表获取单产品渠道进行比对
						if("0".equals(hm.get("HASSUBCHANNEL"))){
							if(!StringUtils.isEmpty(orderchannel2) && orderchannel2.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
								if(valiConfDate(activityInfo,activityBean,hm)){
									contains = true;
									break;
								}
							}
						}else if(!StringUtils.isEmpty(orderchannel) && "*".equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))
								&& valiConfDate(activityInfo,activityBean,hm)) {//精准渠道配置为"*"的通配配置
							// Both times are 14-digit yyyyMMddHHmmss strings read as longs, so
							// they compare in time order. For example, 20221031235959 is less than
							// 20221101000000. An order placed before this cutoff does not match
							// this wildcard row, and the loop moves on to the next configuration
							// row.
							String time = "20221101000000";//判断是否是2022年11月1号前购买
							long time_long = Long.parseLong(time);
							// An order with no order time stops the whole search with no match,
							// even if later rows could have matched.
							if(StringUtils.isEmpty(order.getOrdertime())){//如果历史订购时间为空，直接返回false
								log.info("该数据无订购关系"+activityInfo.getUserid()+"====="+">"+spid);
								contains = false;
								break;
							}else{//校验订购时间
								long ordertime_long = Long.parseLong(order.getOrdertime());
								//获取配置的可以执行签约续期的spid
								String contractspids = dictionaryDao.getValue("contractspids");
								// If no contract spid list is set, or this spid is not found in
								// it, the wildcard row matches at once without the order-time or
								// special-channel checks. The lookup is a substring search on the
								// stored value, not a split list.
								if(StringUtils.isEmpty(contractspids) || !contractspids.contains(spid)){
									//如果没配置一直返回true
									contains = true;
									break;
								}
								//订购时间早于2022年11月1日，继续匹配下一条配置
								if(ordertime_long < time_long){
									continue;
								}
								//获取该spid配置的需续送特殊渠道
								String specialchannels = dictionaryDao.getValue("specialchannels_"+spid);
								//如果配置信息为空，返回true
								if(StringUtils.isEmpty(specialchannels)){
									contains = true;
									break;
								}
								//订购渠道为特殊渠道则返回false
								if(specialchannels.contains(orderchannel2)){
									log.info("该产品渠道为需续送的特殊渠道"+spid+"=======>"+orderchannel2);
									contains = false;
									break;
								}else {
									contains = true;
									break;
								}
							}
						}else {
							if(!StringUtils.isEmpty(orderchannel) && orderchannel.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
								if(valiConfDate(activityInfo,activityBean,hm)){
									contains = true;
									break;
								}
							}
						}
					}
				}
			}
			// If no row matched, including when the spid has no rows at all, the manual claim is
			// refused with 9087. So every spid that reaches this check needs at least one
			// configuration row to be claimable.
			if(!contains){
				throw new BussinessException("9087", "会员已领取");
			}
		}catch (Exception e){
			if(e instanceof BussinessException){
				throw e;
			}else{
				// Any non-business failure, such as a parse error on a time field, is turned into
				// code 8000, so callers only ever see a BussinessException from this method.
				throw new BussinessException("8000", "验证手动赠送会员出现异常，"+ e.getMessage());
			}
		}
	}

	/**
	 * 手动领取--验证配置数据时间是否有效
	 * @param activityInfo
	 * @param activityBean
	 * @param confmap
	 * @return
	 */
	private boolean valiConfDate(VipInfo activityInfo,ActivityBean activityBean,HashMap confmap) {
		boolean res = false;
		String starttime = null;
		String endtime = null;
		String systime = sysDao.getSysTime();
		String viptime = activityBean.getViptime();
		String userid = activityInfo.getUserid();
		String spid = activityInfo.getSpid();
		// The first 6 characters are year and month. For example, a systime of 20240315... and a
		// viptime of 20240302... both give 202403, which counts as already received this month, so
		// every row fails.
		if(!StringUtils.isEmpty(viptime) && systime.substring(0, 6).equals(viptime.substring(0, 6))){
			log.info("userid=>"+userid+"，spid=>"+spid+"，当月已领取，systime=>"+systime+"，viptime=>"+viptime);
			return res;
		}
		// Only values exactly 14 characters long are used. A shorter or longer STARTTIME or
		// ENDTIME is treated as absent, which widens the window on that side.
		if(confmap.get("STARTTIME") != null && confmap.get("STARTTIME").toString().length()==14){
			starttime = confmap.get("STARTTIME").toString();
		}
		if(confmap.get("ENDTIME") != null && confmap.get("ENDTIME").toString().length()==14){
			endtime = confmap.get("ENDTIME").toString();
		}

		//生效时间和失效时间都为空，直接返回true
		if(StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)){
			res = true;
		} else if(!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)){
			//生效时间和失效时间都不为空，当前时间需要在生效和失效时间之间才为true
			if(Long.parseLong(systime) >= Long.parseLong(starttime) && Long.parseLong(systime) <= Long.parseLong(endtime)){
				res = true;
			}
		} else if(!StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)){
			//只有生效时间，当前时间需要不小于生效时间
			if(Long.parseLong(systime) >= Long.parseLong(starttime)){
				res = true;
			}
		} else if(StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)){
			//只有失效时间，当前时间需要不大于失效时间
			if(Long.parseLong(systime) <= Long.parseLong(endtime)){
				res = true;
			}
		}
		log.info("userid=>"+userid+"，spid=>"+spid+"，手动领取时间验证结果=>"+res+"，systime=>"+systime+"，starttime=>"+starttime+"，endtime=>"+endtime+"，viptime=>"+viptime);
		return res;
	}

	/**
	 * 单产品会员领取，按配置表中的配置选择会员包
	 * @param activityInfo
	 * @param config
	 * @param order
	 * @throws com.meltano.video.exception.BussinessException
	 */
	public void receiveJoin(VipInfo activityInfo,ActivityVipConfigBean config,OrderInfo order,ActivityBean activityBean) throws BussinessException {
        boolean contains = false;
		String spid = activityInfo.getSpid();
		String vipid = "";
		String vippwd = "";

		//通过spid从配置表获取该spid的对应领取方式及vip权益包
		List<HashMap> dataList = vipReceiveDao.getVipReceiveConf(spid);
		if(dataList!=null && dataList.size()>0){
			//不为空，有可能该SPID下面有多个配置，存在单产品和精准渠道的配置
			String orderchannel2= order.getOrderchannel2();
			String orderchannel= order.getOrderchannel();
			log.info("单产品领取会员配置："+dataList+"，orderchannel2=>"+orderchannel2+"，orderchannel=>"+orderchannel+"，userid=>"+activityInfo.getUserid()+"，spid=>"+activityInfo.getSpid());
				for(HashMap hm : dataList){
					//取配置的会员包
					vipid = (String) hm.get("VIPID");
					vippwd = (String) hm.get("VIPPWD");
					//HASSUBCHANNEL：0单产品渠道(orderchannel2)，1精准渠道(orderchannel)，2且CHANNEL为sysdate时按当月订购判断，其它直接匹配
					if("0".equals(hm.get("HASSUBCHANNEL"))){
						if(!StringUtils.isEmpty(orderchannel2) && orderchannel2.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							contains = true;
							break;
						}
					}else if("1".equals(hm.get("HASSUBCHANNEL"))){
						if(!StringUtils.isEmpty(orderchannel) && orderchannel.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
							contains = true;
							break;
						}
					}else{
						// A "2"/"sysdate" row matches only when the order was placed in the
						// current year and month. For example, an ordertime of 20240310... matches
						// a systime of 20240328....
						if("2".equals(hm.get("HASSUBCHANNEL")) && "sysdate".equals(hm.get("CHANNEL"))){
							if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
								contains = true;
								break;
							}
						}else{
							// Any other row, whether HASSUBCHANNEL is something other than 0, 1 or
							// 2, or is 2 with a channel other than sysdate, matches without
							// condition. Such a row hides every row after it.
							contains = true;
							break;
						}
					}
				}
			}
		// When no row matches, or there are no rows, the package from the activity config is used.
		// The caller has already checked that this package is not blank.
		if(contains){
			//使用匹配到的配置会员包
			getVipService.give(activityInfo, vipid, vippwd);
		}else{
			//使用默认配置的会员包
			getVipService.give(activityInfo, config.getVipid(),config.getVippwd());
		}
	}

	public void asyncGiveVip(VipLogBean vipLog) throws BussinessException {
		log.info("vipog ："+JSON.toJSONString(vipLog));
		ActivityBean activityBean = null;
		try {

			//提前查询补送
			VipAccountBean vipAccount = activeDao.getAccount(vipLog.getRequestid());
			if(vipAccount==null){
				log.info("当前账期无数据"+vipLog.getUserid()+"===="+vipLog.getActivitytype()+"===="+vipLog.getRequestid());
			}else {
				//补送数据只更新账期后返回
				if("3".equals(vipAccount.getViptype())){
					if("0".equals(vipLog.getResultcode())) {
						vipAccount.setVipstatus("0");
						complementSendDao.updateAccount(vipAccount);

						//更新会员领取时间
						vipGiveDao.saveVipGiveByMonth(vipAccount.getUserid(),vipAccount.getCpid(),vipAccount.getSpid(),vipAccount.getActivitytype(),vipAccount.getMonthtime());

					}else {
						vipAccount.setResultcode(vipLog.getResultcode());
						vipAccount.setErrorinfo(vipLog.getErrorinfo());
						complementSendDao.updateReplace(vipAccount);
					}
					return;
				}
			}

			//查询订购
			activityBean = activeDao.getActivity(vipLog.getRequestid());
			if(activityBean==null){
				throw new BussinessException("9085", "用户无订购不能赠送会员");
			}
			//使用订购信息中的cpid、spid
			vipLog.setCpid(activityBean.getCpid());
			vipLog.setSpid(activityBean.getSpid());
			log.info("领取/1续送 ： "+vipLog.getType());

			//日志处理：1-续送，其它-领取
			Integer type = 1;
			if(type.equals(vipLog.getType())){
				//续送
				if ("0".equals(vipLog.getResultcode())) {

					//更新账期
					if (vipAccount != null) {
						vipAccount.setVipstatus("0");
						complementSendDao.updateAccount(vipAccount);
					}
					activityBean.setVipconstatus("0");

					//更新会员领取时间
					vipGiveDao.insertVipGiveInfo(vipLog.getUserid(),activityBean.getCpid(),activityBean.getSpid(),"",vipLog.getActivitytype());

				} else {
					if (vipAccount != null) {
						vipAccount.setResultcode(vipLog.getResultcode());
						vipAccount.setErrorinfo(vipLog.getErrorinfo());
						complementSendDao.updateReplace(vipAccount);
					}
					activityBean.setVipconstatus("1");
				}

				//续送直接更新状态
				activeDao.updateContimueVipStatus(activityBean);
				//更新续送月份
				if(StringUtils.isEmpty(activityBean.getFhspid())){
					activeDao.updateContinueOrder(vipLog);
				}else {
					activeDao.updateContinueOrderWithFh(vipLog);
				}

			}else{
				//正常赠送
				if ("0".equals(vipLog.getResultcode())) {

					//更新账期
					if (vipAccount != null) {
						vipAccount.setVipstatus("0");
						complementSendDao.updateAccount(vipAccount);
					}else {
						log.info("当前账期无数据"+vipLog.getUserid()+"===="+activityBean.getSpid()+"===="+vipLog.getRequestid());
					}
					activityBean.setVipstatus("0");

					//保存用户信息及会员领取时间
					saveUserMsg(vipLog);
					vipGiveDao.insertVipGiveInfo(vipLog.getUserid(),activityBean.getCpid(),activityBean.getSpid(),"",vipLog.getActivitytype());

					//更新领取状态
					activeDao.updateVipStatus(activityBean);

					//会员领取成功发送短信
					VipInfo vipInfo = new VipInfo();
					BeanUtils.copyProperties(vipLog,vipInfo);
					vipInfo.setActivetype(vipLog.getActivitytype());
					log.info("vipInfo : "+JSON.toJSONString(vipInfo));
					activity.inserSmstMq(vipInfo);


				} else {
					if (vipAccount != null) {
						vipAccount.setResultcode(vipLog.getResultcode());
						vipAccount.setErrorinfo(vipLog.getErrorinfo());

						complementSendDao.updateReplace(vipAccount);
					}
					//更新领取状态
					activityBean.setVipstatus("1");
					activeDao.updateVipStatus(activityBean);
				}

			}
			//领取/续送结束移除缓存
			if(StringUtils.isEmpty(activityBean.getFhspid())){
				redisService.removeKey("vip_"+activityBean.getCpid() + "_" + activityBean.getSpid() + "_" + vipLog.getUserid());
			}else {
				redisService.removeKey("vip_"+activityBean.getFhcpid() + "_" + activityBean.getFhspid() + "_" + vipLog.getUserid());
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.info("activityBean: "+activityBean);
			log.info("会员异步处理更新数据失败"+e.getMessage()+e);
			throw e;
		}

	}

	/**
	 * This is the asynchronous-path counterpart of getUserMsgBean. By this point cpid and spid
	 * have already been replaced with the order's values.
	 */
	private void saveUserMsg(VipLogBean vipLog) {
		UserMsgBean userMsgBean=new UserMsgBean();
		userMsgBean.setActiveid(vipLog.getActivitytype());
		userMsgBean.setCpid(vipLog.getCpid());
		userMsgBean.setMsg1(vipLog.getUserval());
		userMsgBean.setMsg2(vipLog.getUsertype());
		userMsgBean.setMsg3(vipLog.getVipname()==null?"":vipLog.getVipname());
		userMsgBean.setSpid(vipLog.getSpid());
		userMsgBean.setUserid(vipLog.getUserid());
		log.info("UserMsgBean : "+JSON.toJSONString(userMsgBean));
		userMsgDao.insertMsg(userMsgBean);
	}

	/**
	 * 单产品会员领取，按配置表中的配置选择会员包，异步领取
	 * @param activityInfo
	 * @param config
	 * @param order
	 * @throws com.meltano.video.exception.BussinessException
	 */
	public void receiveJoinAsyn(VipInfo activityInfo,ActivityVipConfigBean config,OrderInfo order,ActivityBean activityBean) throws BussinessException {
		boolean contains = false;
		String spid = activityInfo.getSpid();
		String vipid = "";
		String vippwd = "";

		//通过spid从配置表获取该spid的对应领取方式及vip权益包
		List<HashMap> dataList = vipReceiveDao.getVipReceiveConf(spid);
		if(dataList!=null && dataList.size()>0){
			//不为空，有可能该SPID下面有多个配置，存在单产品和精准渠道的配置
			String orderchannel2= order.getOrderchannel2();
			String orderchannel= order.getOrderchannel();
			log.info("单产品领取会员配置："+dataList+"，orderchannel2=>"+orderchannel2+"，orderchannel=>"+orderchannel+"，userid=>"+activityInfo.getUserid()+"，spid=>"+activityInfo.getSpid());
			for(HashMap hm : dataList){
				//取配置的会员包
				vipid = (String) hm.get("VIPID");
				vippwd = (String) hm.get("VIPPWD");
				//HASSUBCHANNEL：0单产品渠道(orderchannel2)，1精准渠道(orderchannel)，2且CHANNEL为sysdate时按当月订购判断，其它直接匹配
				if("0".equals(hm.get("HASSUBCHANNEL"))){
					if(!StringUtils.isEmpty(orderchannel2) && orderchannel2.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
						contains = true;
						break;
					}
				}else if("1".equals(hm.get("HASSUBCHANNEL"))){
						if(!StringUtils.isEmpty(orderchannel) && orderchannel.equals(hm.get("CHANNEL")) && spid.equals(hm.get("SPID"))){
						contains = true;
						break;
					}
				}else{
					// This is the same matching rule as receiveJoin. The only difference is that
					// the grant goes through giveAsyn, which also receives the activity bean.
					if("2".equals(hm.get("HASSUBCHANNEL")) && "sysdate".equals(hm.get("CHANNEL"))){
						if(sysDao.getSysTime().substring(0, 6).equals(activityBean.getOrdertime().substring(0, 6))) {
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
		// The result of the asynchronous grant is handled later by asyncGiveVip.
		if(contains){
			//使用匹配到的配置会员包
			getVipService.giveAsyn(activityInfo, vipid, vippwd,activityBean);
		}else{
			//使用默认配置的会员包
			getVipService.giveAsyn(activityInfo, config.getVipid(),config.getVippwd(),activityBean);
		}
	}

}
