/*
 * Validates and performs the monthly continued membership grant tied to a user's activity record,
 * and renews a periodic order through a remote cycle service. checkContinueVip runs checkUserMsg
 * and then checkBuss. continueGivehandle then loads the activity row, rejects blacklisted users
 * and runs the ECB query. It then lets giveVip route the grant by cpid to either an
 * account/password grant or a pool-specific grant service, and always writes the outcome back to
 * the activity row. order checks the local order records, mutex products and the black/white list
 * before calling CycleUtil.cycleReorder, and always records an order log through saveLog. cancel
 * performs a local unsubscription; checkEcb calls it after a failed ECB query, once insertSmsMq
 * has posted a billing message.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.ContinueBean;
import com.meltano.video.bean.CpSpBean;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.bean.WhiteBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.log.OrderLog;
import com.meltano.video.mapper.ActiveAiqyContinueDao;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.ContinueDao;
import com.meltano.video.mapper.CpSpDao;
import com.meltano.video.mapper.CycleDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.OrderDao;
import com.meltano.video.mapper.OrderLogDao;
import com.meltano.video.mapper.SysDao;
import com.meltano.video.mapper.UserMsgDao;
import com.meltano.video.mapper.VipWhiteDao;
import com.meltano.video.mapper.WhiteDao;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.util.CycleUtil;
import com.meltano.video.util.StrUtil;
import com.meltano.video.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContinueVipService {
    /**
     * The logger is looked up by the fixed name "vipservice" rather than by class, so its output
     * follows whatever logging configuration binds that name.
     */
    private static final Logger log = LoggerFactory.getLogger("vipservice");
    public static String VIPPOOL_FANKA_VIP_31 = "0";
	
	@Autowired
	private ActiveDao activeDao;
	@Autowired
	private SysDao sysDao;
	@Autowired
	private UserMsgDao userMsgDao;
	@Autowired
	private EcbService ecbService;
	@Autowired
	private OrderDao orderDao;
	@Autowired
	private OrderLogDao orderLogDao;
	@Autowired
	private CpSpDao cpSpDao;
	@Autowired
	private WhiteDao whiteDao;
	@Autowired
	private GiveVipService giveVipService;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private OrderService orderService;
	@Autowired
	private VacControlService vacControlService;
	@Autowired
	private CtvGiveVipService ctvGiveVipService;
	@Autowired
	private AiqiyiGiveVipService aiqiyiGiveVipService;
	@Autowired
	private AiqiyiGiveMonthVipService aiqiyiGiveMonthVipService;
	@Autowired
	private LeshiNewGiveVipService leshiNewGiveVipService;
	@Autowired
	private MangtvGiveVipService mangtvGiveVipService;
	@Autowired
	private PptvGiveVipService pptvGiveVipService;
	@Autowired
	private YoukuVipService youkuVipService;
	@Autowired
	private Youku20VipService youku20VipService;
	@Autowired
	private Fushion12VipService fengx12VipService;
	@Autowired
	private WasuGiveVipService wasuVipService;
	@Autowired
	private VipWhiteDao vipWhiteDao;
	@Autowired
	private UnifiedAuthService unifiedAuthService;
	@Autowired
	private EcbVipService ecbVipService;
	@Autowired
	private ActivityVipConfigService vipConfigService;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	@Autowired
	private VipControlMultiService vipControlService;
	@Autowired
	private GetVipService getVipService;	
	//包周期
	@Autowired
    private CycleDao cycleDao;
    @Autowired
    private CycleControlService cycleControlService;	
    @Autowired
    private ActiveAiqyContinueDao activeAiqyContinueDao;
	@Autowired
	private ContinueDao continueDao;

	/**
	 * Only validates and grants nothing; callers run continueGivehandle afterwards. The
	 * user-account check runs first so a missing account row fails with 10015 before any activity
	 * rules. checkBuss may also set givecount on the bean.
	 */
	public void checkContinueVip(ContinueBean continueBean) throws BussinessException {
		//校验用户送会员账户信息
		checkUserMsg(continueBean);
		//本地业务校验
		checkBuss(continueBean);
	}

	/**
	 * 会员赠送处理
	 * @throws BussinessException 
	 */
	public void continueGivehandle(ContinueBean continueBean) throws BussinessException {
		// The activity row is keyed by the fh cpid/spid pair only when both are non-empty;
		// otherwise by cpid/spid alone. checkBuss and the ECB query below use the same rule.
		ActivityBean activityBean = null;
		if(!StringUtils.isEmpty(continueBean.getFhcpid()) && !StringUtils.isEmpty(continueBean.getFhspid())) {
			activityBean = activeDao.getActivityInfoByFh(continueBean.getUserid(),continueBean.getCpid(),continueBean.getSpid(), continueBean.getFhcpid(), continueBean.getFhspid(),continueBean.getActivityType());
		}else {
			activityBean = activeDao.getActivityInfo(continueBean.getUserid(), continueBean.getCpid(), continueBean.getSpid(),continueBean.getActivityType());
		}
		// Whatever happens below, the finally block writes vipconstatus back through
		// updateContinueVip: "0" on success, "990099" when the grant went asynchronous, "2" on any
		// other failure.
		try {
			// 检查送会员黑白名单
			VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0", continueBean.getUserid(), continueBean.getCpid(),
					continueBean.getSpid());
			// Type "1" on the grant list row blocks the grant. The exception still passes through
			// the catch below, so the row is written with vipconstatus "2".
			if (vipWhiteBean != null && vipWhiteBean.getType().equals("1")) {
				throw new BussinessException("9089", "黑名单用户禁止领取");
			}
			if(!StringUtils.isEmpty(continueBean.getFhcpid()) && !StringUtils.isEmpty(continueBean.getFhspid())) {
				// The ECB query uses the province stored on the activity row. If it throws,
				// giveVip is skipped and the failure status is recorded.
				ecbVipService.queryEcb(continueBean.getUserid(), continueBean.getFhcpid(), continueBean.getFhspid(), activityBean.getProvince(),1,continueBean.getActivityType());
			}else {
				ecbVipService.queryEcb(continueBean.getUserid(), continueBean.getCpid(), continueBean.getSpid(), activityBean.getProvince(),1,continueBean.getActivityType());
			}
			//成功行为
			giveVip(continueBean,activityBean);
			// Reached only if giveVip returns normally; an asynchronous grant instead reaches the
			// catch with code 990099.
			activityBean.setVipconstatus("0");
		}catch(Exception e) {
			if(e instanceof BussinessException) {
				String code = ((BussinessException) e).getCode();
				if("990099".equals(code)) {
					// The request id is the current yyyyMM, then "01", the userid, "_", the
					// activity type, "_" and the spid. For user u1, activity type 20 and spid 1035
					// it is that month's yyyyMM followed by 01u1_20_1035.
					String orderid = new SimpleDateFormat("yyyyMM").format(new Date())+"01"+continueBean.getUserid()+"_"+ continueBean.getActivityType() +"_" + continueBean.getSpid();
					log.info("异步流程======="+orderid);
					activityBean.setVipconstatus(code);
					activityBean.setRequestid(orderid);
				}else {
					//失败行为
					activityBean.setVipconstatus("2");
				}
			}else {
				//失败行为
				activityBean.setVipconstatus("2");
			}
			// Rethrowing a plain Exception compiles under the BussinessException declaration
			// because Java's precise rethrow considers only the checked exceptions the try block
			// can raise. The finally block runs before the exception leaves the method.
			throw e;
		}finally {
			activeDao.updateContinueVip(activityBean);
		}
	}
	
	/**
	 * 本地退订
	 * @param continueBean
	 * @param channel
	 * @throws Exception
	 */
	public void cancel(ContinueBean continueBean,String channel) throws Exception {
		//退订
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setUserid(continueBean.getUserid());
		orderInfo.setCpid(continueBean.getCpid());
		orderInfo.setSpid(continueBean.getSpid());
		orderInfo.setChannel(channel);
		// Cancel type 2 and the caller's channel ("blacancel" from order, "ecb" from checkEcb)
		// tell orderService which path requested the local unsubscription.
		orderInfo.setCanceltype(2);
		// The timestamp is passed as a decimal string of epoch milliseconds.
		orderInfo.setTimes(System.currentTimeMillis()+"");
		orderService.cancel(orderInfo);
	}
	/**
	 * 领取会员处理
	 * @param continueBean
	 */
	public void giveVip(ContinueBean continueBean,ActivityBean activityBean) throws BussinessException {
		// This relies on checkUserMsg having found a row for the same four keys. msg1 becomes
		// userval and msg2 becomes usertype unless a cpid branch below overrides them.
		UserMsgBean userMsgBean = userMsgDao.getMsg(continueBean.getUserid(), continueBean.getCpid(), continueBean.getSpid(), continueBean.getActivityType());
		VipInfo activityInfo = new VipInfo();
		activityInfo.setActivetype(continueBean.getActivityType());
		activityInfo.setUserid(userMsgBean.getUserid());
		activityInfo.setUsertype(userMsgBean.getMsg2());
		activityInfo.setUserval(userMsgBean.getMsg1());
		activityInfo.setType(1);
		activityInfo.setCpid(continueBean.getCpid());
		activityInfo.setSpid(continueBean.getSpid());
		// This is the initial pool; it is replaced by the configured continue pool when a config
		// exists.
		activityInfo.setVippool(continueBean.getVippool());
		String activetype = continueBean.getActivityType();
		String cpid = continueBean.getCpid();
		String spid = continueBean.getSpid();
		// Without a config for this activity type, cpid and spid, the method ends with 9109.
		ActivityVipConfigBean config = vipConfigService.getVipConfigBean(activetype, cpid, spid);
		if(config != null) {
			//给会员
			activityInfo.setVippool(config.getVippoolcontinue());
			String vipid_new = "";
			String vippwd_new = "";
			Map<String,String> map = null;
			// Override credentials have a fixed priority. An acid lookup sets them first, and a
			// sub-channel row replaces them if found. For example, acid yields A/a and the
			// sub-channel yields B/b, so B/b is used; if no sub-channel row exists, A/a stays.
			if(!StringUtils.isEmpty(continueBean.getAcid())) {
				map = continueDao.getVipInfoById(continueBean.getAcid()); 
				if(map != null) {
					System.out.println("ACID not null ,is:"+continueBean.getAcid());
					//被修改过的账号密码替换配置表里的
					vipid_new = map.get("vipid")==null?"":map.get("vipid");
					vippwd_new = map.get("vippwd")==null?"":map.get("vippwd");
					map.clear();
				}
			}
			
			if(continueBean.getOrderchannel2() != null && !continueBean.getOrderchannel2().equals("")){
				map =  continueDao.getVipInfo(cpid,spid,continueBean.getOrderchannel2());
				if(map != null){
					System.out.println("续送有子渠道配置================" + continueBean.getOrderchannel2() + "===" + cpid + "===" + spid);
					vipid_new = map.get("vipid")==null?"":map.get("vipid");
					vippwd_new = map.get("vippwd")==null?"":map.get("vippwd");
				}
			}
			
			// Only this branch rewrites usertype to "4" and uses the userid as userval. The branch
			// then follows the common rule: when StrUtil.isNotBlank accepts the configured
			// continue id/pwd, the override pair is used only if both halves are non-empty,
			// otherwise the configured pair.
			if ("tencent".equals(cpid)) {
				activityInfo.setUsertype("4");
				activityInfo.setUserval(userMsgBean.getUserid());
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					//如果续送会员账户密码存在
					//如果有修改过曝号则用新曝号,没有改用配置表的
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					//是否是腾讯31源店配置
					if("vip_31".equals(config.getVippoolcontinue())) {
						//腾讯体系31版本直充本地充值
						giveVipService.give(activityInfo);
					}else {
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("aiqy".equals(cpid)){
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					//如果续送会员账户密码存在
					if("1035".equals(spid)){
						if(!vipid_new.equals("") && !vippwd_new.equals("")){
							getVipService.give(activityInfo, vipid_new,vippwd_new);
						}else{
							getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
						}
					}else if("20".equals(activetype)) {
						Calendar curCal = Calendar.getInstance(); 
						// Calendar.add handles the year boundary: in January, lastMonth formats as
						// December of the previous year.
						curCal.add(Calendar.MONTH, -1);
						String lastMonth = new SimpleDateFormat("yyyyMM").format(curCal.getTime());
						//查询上个月送会员日志表是否有数据
						if(activeAiqyContinueDao.getviplogcount(activityInfo.getUserid(),"2021_aiqy_ykcl_31",lastMonth)>0){
							getVipService.give(activityInfo, "00073","VIPPWD_PLACEHOLDER");					
						}else{
							if(!vipid_new.equals("") && !vippwd_new.equals("")){
								getVipService.give(activityInfo, vipid_new,vippwd_new);
							}else{
								getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
							}
						}
					}else{
						if(!vipid_new.equals("") && !vippwd_new.equals("")){
							getVipService.give(activityInfo, vipid_new,vippwd_new);
						}else{
							getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
						}
					}
				
				} else {
					// The continue pool name picks between two monthly grant services; any other
					// name throws 9109.
					if("aiqy_vip_31".equals(config.getVippoolcontinue())) {
						aiqiyiGiveVipService.give(activityInfo);
					}else if("aiqymonth_vip_31".equals(config.getVippoolcontinue())){
						aiqiyiGiveMonthVipService.give(activityInfo);
					}else {
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("youtu".equals(cpid)){
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					// The same pattern applies: two pool names map to two services and anything
					// else throws 9109.
					if("2019_youku_vip_31".equals(config.getVippoolcontinue())) {
						youkuVipService.giveVip(activityInfo);
					}else if("youku20_vip_31".equals(config.getVippoolcontinue())){
						youku20VipService.giveVip(activityInfo);
					}else {
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			} else if ("mangtv16".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					if ("mangtv16_vip_31".equals(config.getVippoolcontinue())) {
						mangtvGiveVipService.give(activityInfo);
					} else {
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			} else if ("pptv".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					if ("pptv_vip_31".equals(config.getVippoolcontinue())) {
						pptvGiveVipService.giveVip(activityInfo);
					} else {
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("cctv".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					if("cctv_vip".equals(config.getVippoolcontinue())){
						ctvGiveVipService.give(activityInfo);
					}else{
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("leshilt".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					// This branch always uses the configured pair and ignores the override pair
					// from acid or the sub-channel. The branch at 389 does the same.
					getVipService.give(activityInfo, config.getVipidcontinue(),config.getVippwdcontinue());
				} else {
					if("letv_continue_vip_31".equals(config.getVippoolcontinue())){
						leshiNewGiveVipService.give(activityInfo);
					}else{
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("huashuapp".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					if("wasu_vip_30".equals(config.getVippoolcontinue())){
						wasuVipService.giveVip(activityInfo);
					}else{
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("fengx".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					getVipService.give(activityInfo, config.getVipidcontinue(),config.getVippwdcontinue());
				} else {
					if("fushion12_vip_31".equals(config.getVippoolcontinue())){
						fengx12VipService.giveVip(activityInfo);
					}else{
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("sohutv".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					if("sohu_wovip_31".equals(config.getVippoolcontinue())){
						// With no configured credentials, a matching pool name leads to a fixed
						// account pair rather than a separate service; the branch at 420 follows
						// the same pattern.
						getVipService.give(activityInfo, "00043","VIPPWD_PLACEHOLDER");
					}else{
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("xueguoxue".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					if("xgx_vip_31".equals(config.getVippoolcontinue())){
						getVipService.give(activityInfo, "00045","VIPPWD_PLACEHOLDER");
					}else{
						throw new BussinessException("9109", "续送会员配置异常");
					}
				}
			}else if("bilibl".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					// This cpid has no pool fallback: missing configured credentials always end in
					// 9109. The same holds for the branches at 443, 453, 459, 478, 488 and 498.
					throw new BussinessException("9109", "续送会员配置异常");
				}
			}else if("ppsport".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					throw new BussinessException("9109", "续送会员配置异常");
				}
			}else if("kcpptv".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					throw new BussinessException("9109", "续送会员配置异常");
				}
			}else if("kckeep1".equals(cpid) || "kckeep2".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					// These two cpids always grant through giveAsyn with the configured pair and
					// pass activityBean along. If it throws code 990099, continueGivehandle stores
					// that code and the derived request id.
					getVipService.giveAsyn(activityInfo, config.getVipidcontinue(),config.getVippwdcontinue(),activityBean);
				} else {
					throw new BussinessException("9109", "续送会员配置异常");
				}
			}else if("changshi".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						// Only spid 1217 takes the asynchronous path here; other spids under this
						// cpid grant synchronously with the same credential choice.
						if("1217".equals(spid)){
							getVipService.giveAsyn(activityInfo, vipid_new, vippwd_new,activityBean);
						}else{
							getVipService.give(activityInfo, vipid_new,vippwd_new);
						}					
					}else {
						if("1217".equals(spid)){
							getVipService.giveAsyn(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue(),activityBean);
						}else{
							getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
						}				
					}
					
				} else {
					throw new BussinessException("9109", "续送会员配置异常");
				}
			}else if("yangshipin".equals(cpid)) {
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.give(activityInfo, vipid_new,vippwd_new);
					}else{
						getVipService.give(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue());
					}
				} else {
					throw new BussinessException("9109", "续送会员配置异常");
				}
			}else if("keep".equals(cpid)) {
				// Every grant for this cpid is asynchronous, using the override pair when both
				// halves are set.
				if (StrUtil.isNotBlank(config.getVipidcontinue(),config.getVippwdcontinue())) {
					if(!vipid_new.equals("") && !vippwd_new.equals("")){
						getVipService.giveAsyn(activityInfo, vipid_new, vippwd_new,activityBean);
					}else {
						getVipService.giveAsyn(activityInfo,config.getVipidcontinue(),config.getVippwdcontinue(),activityBean);
					}
				} else {
					throw new BussinessException("9109", "续送会员配置异常");
				}
			} else {
				// A cpid outside the listed values has no grant route and fails as a configuration
				// error.
				throw new BussinessException("9109", "续送会员配置异常");
			}
		} else {
			throw new BussinessException("9109", "续送会员配置异常");
		}
	}

	public void order(ContinueBean continueBean) throws BussinessException {
		// These defaults are what saveLog records when the method completes without throwing.
		String resultcode = "0";
		String errorinfo = "续订成功";
		// Start time in milliseconds; saveLog turns it into the elapsed duration.
		String times = System.currentTimeMillis() + "";
		try {
			//判断本地订购记录表是否有退订重复
			List<OrderInfo> localOrderInfos = orderDao.getOrderByUserid(continueBean.getUserid());
			if(localOrderInfos == null || localOrderInfos.size() == 0) {
				throw new BussinessException("10017", "订购关系无订购记录");
			}
			CpSpBean cpSpBean = cpSpDao.getCpSp(continueBean.getCpid(), continueBean.getSpid());
			for (OrderInfo localOrderInfo : localOrderInfos) {
				// An order blocks renewal when it has the same cpid and spid, a non-zero status,
				// and a canceltime whose first 8 characters differ from today's yyyyMMdd. A
				// cancellation stamped today lets the user through. canceltime needs at least 8
				// characters, and NumberUtils.toLong yields 0 for a non-numeric prefix, which
				// never matches today.
				if(localOrderInfo.getCpid().equals(continueBean.getCpid()) 
						&& localOrderInfo.getSpid().equals(continueBean.getSpid())
					&& localOrderInfo.getStatus() != 0 && 
					NumberUtils.toLong(localOrderInfo.getCanceltime().substring(0, 8)) != 
					NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMdd"))) {
					//如果是该订单的子产品并且已退订，例外当天退订当天订购的用户
					throw new BussinessException("10018", "用户已退订");
				}
				// 查询互斥包
				String[] mutexs = cpSpBean.getMutex() == null ? null : cpSpBean.getMutex().trim().split(",");
				// 互斥产品
				if (mutexs != null && mutexs.length > 0 && Arrays.asList(mutexs).contains(localOrderInfo.getSpid())) {

					// The mutex list comes from the requested product and is checked against every
					// order's spid. With mutex "84,85", an existing order for spid 85 fails with
					// 10019. Only the whole string is trimmed, so "84, 85" holds the entry " 85",
					// which does not match "85".
					throw new BussinessException("10019", "用户已订购相同产品或者未失效");
				}
			}
			// 检查黑白名单
			WhiteBean whiteBean = whiteDao.getUser(continueBean.getUserid(), continueBean.getCpid());
			// A blacklisted user is unsubscribed locally, and 9065 is thrown either way; the
			// message tells whether the local cancel succeeded.
			if (whiteBean != null && whiteBean.getType().equals("1")) {
				try {
					cancel(continueBean, "blacancel");
				}catch (Exception e) {
					throw new BussinessException("9065", "黑名单用户禁止订购,本地退订失败");
				}
				throw new BussinessException("9065", "黑名单用户禁止订购");
			}

			// Renewal runs only when there is no list row or its vac is "1". Another list row that
			// is not a blacklist skips renewal entirely, and the method ends with the default
			// success values logged.
			if (whiteBean == null || whiteBean.getVac().equals("1")) {
				String result = "";
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setUserid(continueBean.getUserid());
				orderInfo.setCpid(continueBean.getCpid());
				orderInfo.setSpid(continueBean.getSpid());
				String firstOrderid = cycleDao.qryFirstOrderid(continueBean.getUserid(), continueBean.getCpid(),continueBean.getSpid());

				// Only spid "84" with a recorded first order id can be renewed; anything else ends
				// with 10022.
				if("84".equals(continueBean.getSpid()) && !StringUtils.isEmpty(firstOrderid)){
					//vac包周期校验
					cycleControlService.canOrder(orderInfo);

					try {
						// The reorder is tied to the first order id stored in the cycle table for
						// this user, cpid and spid.
						String str = CycleUtil.cycleReorder(continueBean.getUserid(), "8000990000", firstOrderid, continueBean.getCpid(), continueBean.getSpid());
						// A null response skips parsing and the reorder counts as successful.
						if (str != null &&str != ""){
							JSONObject obj = JSONObject.parseObject(str);
							result = obj.getString("resultcode");
							//记录vac包周期表记录
							cycleControlService.saveVacOrder(orderInfo,result);

							if(!result.equals("0")){
								// A non-zero result becomes the exception code. The remote
								// errorinfo is the message, or a default text when it is absent.
								throw new BussinessException(result, obj.getString("errorinfo")==null?"订购失败，cap包周期续订错误":obj.getString("errorinfo"));
							}
						}
					}catch (Exception e){
						// Business errors keep their code and message. Any other failure here,
						// such as an unparsable response or a failure inside saveVacOrder, becomes
						// 10021.
						if(e instanceof BussinessException) {
							resultcode = ((BussinessException) e).getCode();
							errorinfo = e.getMessage();
							throw new BussinessException(resultcode, errorinfo);
						}else{
							throw new BussinessException("10021", "cap包周期续订调用失败");
						}
					}
				}else{
					throw new BussinessException("10022", "续订失败 无orderid");
				}
			}

		}catch (Exception e) {
            // Unexpected exceptions are logged as 8000 with a generic message. Business errors
            // keep their code, and their message is cut to 200 characters for the log only, so a
            // 250-character message is logged as its first 200 while the rethrown exception keeps
            // it whole.
            resultcode = "8000";
            errorinfo = "系统忙,请稍后再试";
            if(e instanceof  BussinessException){
                resultcode = ((BussinessException) e).getCode();
                errorinfo = e.getMessage();
                if(errorinfo.length() > 200) {
					errorinfo = errorinfo.substring(0, 200);
				}
			}
			// The finally block logs the outcome before the exception propagates, so every path
			// through order, successful or not, leaves exactly one order-log row.
			throw e;
		}finally {
            //日志记录
			saveLog(continueBean, resultcode, errorinfo, times);
		}
	}

	public void checkBuss(ContinueBean continueBean) throws BussinessException {
		ActivityBean activityBean = null;
		if(!StringUtils.isEmpty(continueBean.getFhcpid()) && !StringUtils.isEmpty(continueBean.getFhspid())) {
			activityBean = activeDao.getActivityInfoByFh(continueBean.getUserid(),continueBean.getCpid(),continueBean.getSpid(), continueBean.getFhcpid(), continueBean.getFhspid(),continueBean.getActivityType());
		}else {
			activityBean = activeDao.getActivityInfo(continueBean.getUserid(), continueBean.getCpid(), continueBean.getSpid(),continueBean.getActivityType());
		}
		// vipconflag decides the rules. "1" refuses continuation. "0" additionally enforces a
		// configured give count and also accepts vipstatus "4". Any other value, null included,
		// requires vipstatus "0". Every accepted path also requires the last voluntary claim to
		// fall in an earlier month.
		if (activityBean != null) {
			if("1".equals(activityBean.getVipconflag())) {
				throw new BussinessException("10021", "此子产品设置的不续送会员");
			}
			if("0".equals(activityBean.getVipconflag())) {
				// 0 需配置送会次数
				try {
					ActivityConfigBean config = activityConfigDao.getConfig(continueBean.getActivityType());
					// A missing config or a non-numeric givecount is caught and becomes 0. For
					// example, "3" gives 3 and a null config gives 0. canGiveVip then receives the
					// bean with that count.
					continueBean.setGivecount(Integer.parseInt(config.getGivecount()));
				}catch(Exception e) {
					continueBean.setGivecount(0);
				}
				vipControlService.canGiveVip(continueBean);
				if ("0".equals(activityBean.getVipstatus()) || "4".equals(activityBean.getVipstatus())) {
					//判断是否跨月
					String systime = sysDao.getSysTime();
					// Months are compared by the first six characters of the database time and of
					// viptime. Equal prefixes mean the claim happened this month, which blocks
					// continuation.
					String systimes = systime.substring(0, 6);
					if(systimes.equals(activityBean.getViptime().substring(0, 6))) {
						throw new BussinessException("10013", "用户本月已领取");
					}
				} else {
					throw new BussinessException("10013", "用户还未主动领取会员");
				}
			}else{
				if (!"0".equals(activityBean.getVipstatus())) {
					throw new BussinessException("10013", "用户还未主动领取会员");
				}
				//判断是否跨月
				String systime = sysDao.getSysTime();
				String systimes = systime.substring(0, 6);
				if(systimes.equals(activityBean.getViptime().substring(0, 6))) {
					throw new BussinessException("10013", "用户本月已领取");
				}
			}
			
			// Only a previous status "0", the success value written by continueGivehandle, blocks
			// a second grant in the same month. Statuses "2" and "990099" allow another attempt.
			if (activityBean.getVipconstatus() != null &&activityBean.getVipconstatus().equals("0")) {
				String systime = sysDao.getSysTime();
				String systimes = systime.substring(0, 6);
				if(systimes.equals(activityBean.getVipcontime().substring(0, 6))) {
					throw new BussinessException("10014", "本月已续送会员");
				}
			}
		} else {
			// A user with no activity row cannot be continued; this check runs after checkUserMsg
			// has passed.
			throw new BussinessException("10011", "活动表无记录");
		}
	}
	
	public void checkUserMsg(ContinueBean continueBean) throws BussinessException {
		// It uses the same four keys that giveVip later uses to read msg1 and msg2, so passing
		// here is what lets giveVip find the account row.
		UserMsgBean userMsgBean = userMsgDao.getMsg(continueBean.getUserid(), continueBean.getCpid(), continueBean.getSpid(),continueBean.getActivityType());
		if (userMsgBean == null) {
			throw new BussinessException("10015", "缺少用户送会员账户信息");
		}
	}

	/**
	 * 三户校验
	 * @throws BussinessException
	 */
	public void checkEcb(ContinueBean continueBean) throws BussinessException {
			try {
					// Only a BussinessException from the ECB query triggers the billing message
					// and the local cancel. Other exceptions propagate without either.
					ecbService.queryEcb(continueBean.getUserid(), continueBean.getCpid(), continueBean.getSpid(),
							"");
				} catch (BussinessException e) {
					//插入续订上账单
					insertSmsMq(continueBean);
					//查询失败直接退订
					try {
						// If the local cancel fails, 10016 replaces the original error; otherwise
						// the original code and message are rethrown after the cancel.
						cancel(continueBean, "ecb");
					}catch (Exception e1) {
						throw new BussinessException("10016", "查询三户失败，本地退订失败");
					}
					throw new BussinessException(e.getCode(), e.getMessage());
				}
			}
	

	/**
	 * 需要插入账单短信 
	 */
	public void insertSmsMq(ContinueBean continueBean) {
		// 腾讯连续包月插入账单 
		if(continueBean.getCpid().equals("tencent") 
				&& continueBean.getSpid().equals("84") ) {
			// The message is sent only for one cpid with spid "84". Any failure is printed and
			// swallowed, so checkEcb still goes on to cancel.
			try {
			    Map<String,String> map = new HashMap<String,String>();
			    map.put("userid", continueBean.getUserid());
			    map.put("cpid", continueBean.getCpid());
			    map.put("spid", continueBean.getSpid());
			    map.put("result","0");
			    map.put("channel", "");
				// The payload always carries style "13", type "cssms" and result "0", with
				// channel, times and orderType left empty. The target URL is read from the
				// dictionary entry mqReciveUrl.
				map.put("style", "13");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");	
				URLUtil.post(mqReciveUrl,JSON.toJSONString(map));
			}catch (Exception e) {
				e.printStackTrace();
			}	
	}
	}

	

	/**
	 * Writes one order-log row per renewal attempt. With a current order, the row copies that
	 * order's type, channel, statuses and location along with the given code and message. Without
	 * one, the row is fixed to 10017 and the given code and message are ignored.
	 */
	public void saveLog(ContinueBean continueBean, String resultcode, String errorinfo, String times) {
		OrderInfo xuding = new OrderInfo();
		xuding.setUserid(continueBean.getUserid());
		xuding.setCpid(continueBean.getCpid());
		xuding.setSpid(continueBean.getSpid());
		OrderInfo orderInfo = orderDao.getOrder(xuding);
		if(orderInfo != null) {
			OrderLog orderLog = new OrderLog();
			orderLog.setSpid(continueBean.getSpid());
			orderLog.setCpid(continueBean.getCpid());
			orderLog.setUserid(continueBean.getUserid());
			orderLog.setErrorinfo("续订："+errorinfo);
			orderLog.setErrorcode(resultcode);
			orderLog.setApptype("");
			orderLog.setOrdertype(orderInfo.getOrdertype()+"");
			orderLog.setChannel(orderInfo.getOrderchannel());
			orderLog.setOrderstatus(orderInfo.getOrderstatus());
			orderLog.setStatus(orderInfo.getStatus());
			orderLog.setArea(orderInfo.getArea());
			orderLog.setProvince(orderInfo.getProvince());
			// The log row is always marked as a non-trial subscription.
			orderLog.setIsexperience(0);//不标志体验包订购
			// times holds the start in epoch milliseconds, so the logged value is the elapsed
			// time: start 1000 and now 1350 give "350". An unparsable start gives 0, and the
			// current epoch time is logged.
			orderLog.setTimes(System.currentTimeMillis() - NumberUtils.toLong(times)+"");
			orderLogDao.insertLog(orderLog);
		}else {
			OrderLog orderLog = new OrderLog();
			orderLog.setSpid(continueBean.getSpid());
			orderLog.setCpid(continueBean.getCpid());
			orderLog.setUserid(continueBean.getUserid());
			orderLog.setErrorinfo("续订："+"订购关系无此产品订购记录");
			orderLog.setErrorcode("10017");
			orderLog.setApptype("");
			orderLog.setOrdertype("");
			orderLog.setChannel("");
			// Without an order, the row gets fixed orderstatus 2 and status 0 and empty channel
			// and location fields.
			orderLog.setOrderstatus(2);
			orderLog.setStatus(0);
			orderLog.setArea("");
			orderLog.setProvince("");
			orderLog.setIsexperience(0);//不标志体验包订购
			orderLog.setTimes(System.currentTimeMillis() - NumberUtils.toLong(times)+"");
			orderLogDao.insertLog(orderLog);
		}

	}
}
