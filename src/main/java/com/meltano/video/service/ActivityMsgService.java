/*
 * Handles activity messages for gifting a VIP membership ("0" requests) and continuing one monthly
 * ("1" requests), as a two-step state change on the activity record looked up with activity type
 * "13". giveMsg and giveContinueMsg run their eligibility checks, then mark the record in progress
 * (vipstatus "3" or vipconstatus "2") through ActiveDao. receive is the second step: it takes the
 * outcome from givestatus and writes it over that in-progress value, but only while the record is
 * still in progress. check and checkReceive validate the incoming message first, and any failure
 * is raised as a BussinessException with a code.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityMsgBean;
import com.meltano.video.bean.VipWhiteBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActiveDao;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.GiveVipProvinceCrontrolDao;
import com.meltano.video.mapper.VipWhiteDao;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityMsgService {

	@Autowired
	private ComonService comonService;

	@Autowired
	private MobService mobService;

	@Autowired
	private ActiveDao activeDao;
	@Autowired
	private GiveVipProvinceCrontrolDao giveVipProvinceCrontrolDao;
	@Autowired
	private VipWhiteDao vipWhiteDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private EcbService ecbService;
	/**
	 * Rejects a null bean first, so the timestamp, signature and mobile checks, which each throw
	 * on failure, never receive null.
	 */
	public void check(ActivityMsgBean activityMsgBean) throws BussinessException {
		if (activityMsgBean == null) {
			throw new BussinessException("9050", "参数为空");
		}
		// 时间戳校验
		comonService.checkTimestamp(activityMsgBean.getTimestamp());
		comonService.checkGetMsgSign(activityMsgBean);
		mobService.checkMsgMob(activityMsgBean);
	}
	/**
	 * StringUtils.isEmpty treats null and "" as missing, but a value of only spaces passes this
	 * check.
	 */
	public void checkReceive(ActivityMsgBean activityMsgBean) throws BussinessException {
		if (activityMsgBean == null) {
			throw new BussinessException("9050", "参数为空");
		}
		if(StringUtils.isEmpty(activityMsgBean.getUserid())||StringUtils.isEmpty(activityMsgBean.getCpid())||StringUtils.isEmpty(activityMsgBean.getSpid())){
			throw new BussinessException("9050", "参数错误");
		}
	}
	/*
	 * 状态接收p8修改状态 
	 */
	public void receive(ActivityMsgBean activityMsgBean) throws BussinessException{
		// The same activity type is used in giveMsg and giveContinueMsg, so all three look up the
		// same record.
		String activityType="13";//活动标识
		//根据销售品标识查询活动信息
		ActivityBean activityBean = activeDao.getActivityInfo(
				activityMsgBean.getUserid(), activityMsgBean.getCpid(),
				activityMsgBean.getSpid(), activityType);
		if (activityBean == null) {
			throw new BussinessException("9085", "用户无订购不能赠送会员");
		}
		// A type other than "0" or "1" matches neither branch and returns without updating
		// anything.
		if(activityMsgBean.getType().equals("0")){//会员赠送
			// Only a record still in gifting state "3", as set by giveMsg, may take the reported
			// outcome, so a repeated callback after the first one is rejected.
			if(!activityBean.getVipstatus().equals("3")){//赠送中(1-无效，0-成功3-赠送中)
				throw new BussinessException("9085", "用户会员赠送状态错误");
			}
			// givestatus is stored exactly as received, with no check of its value here.
			activityBean.setVipstatus(activityMsgBean.getGivestatus());
			activeDao.updateVip(activityBean); 
		}else if(activityMsgBean.getType().equals("1")){//会员续送
			// Unlike vipstatus, a null vipconstatus is tested for explicitly and rejected.
			if(activityBean.getVipconstatus()==null||!activityBean.getVipconstatus().equals("2")){//1:无效，0：成功   2：赠送中
				throw new BussinessException("9085", "用户会员续送送状态错误");
			}
			activityBean.setVipconstatus(activityMsgBean.getGivestatus());
			activeDao.updateContinueVip(activityBean); 
		}
	}
	/*
	 * 赠送 
	 */
	public void giveMsg(ActivityMsgBean activityMsgBean) throws BussinessException{
		String activityType="13";//活动标识
		//RT08---黑名单用户不能领取 
		VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0",
				activityMsgBean.getUserid(), activityMsgBean.getCpid(),
				activityMsgBean.getSpid());
		// A blacklist row with type "1" blocks the claim; a missing row or any other type lets the
		// request continue.
		if (vipWhiteBean != null && vipWhiteBean.getType().equals("1")) {// 黑名单用户
			throw new BussinessException("9089", "黑名单用户禁止领取");
		}

		//RT01---根据销售品标识查询活动信息
		ActivityBean activityBean = activeDao.getActivityInfo(
				activityMsgBean.getUserid(), activityMsgBean.getCpid(),
				activityMsgBean.getSpid(), activityType);
		if (activityBean == null) {
			throw new BussinessException("9085", "用户无订购不能赠送会员");
		}
		//RT07--订购状态业务状态--退定或欠费，判断提供
		if (activityBean.getOrderstatus().equals("1")) {
			// Only for orderstatus "1": both sides are 14-digit yyyyMMddHHmmss numbers, so numeric
			// order matches time order. An endtime that is null or not numeric becomes 0 and is
			// therefore always rejected.
			if(NumberUtils.toLong(activityBean.getEndtime())<NumberUtils.toLong(DateFormatUtils.format(new Date(),"yyyyMMddHHmmss"))){
				throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
			}
		}
		//RT05--当前省份禁止领
		String cangive=giveVipProvinceCrontrolDao.queryProvinceCrontrol(activityMsgBean.getCpid(), activityMsgBean.getSpid(), activityBean.getProvince(), activityBean.getActiveType());
		//0--可以领取，其他--禁止领取
		if(!cangive.equals("0")){
			throw new BussinessException("9098", "该省份会员被限制领取");
		}
		//RT02---领取及赠送--判断会员状态
		if (activityBean.getVipstatus().equals("0")) {
			throw new BussinessException("9087", "会员已领取");
		}else if (activityBean.getVipstatus().equals("3")) {
			throw new BussinessException("8007", "会员正在赠送/续送中");
		}
		//RT06---ECB接口已停机
		ecbService.queryEcb(activityMsgBean.getUserid(), activityMsgBean.getCpid(), activityMsgBean.getSpid(), "");
		// The gift moves to state "3" here, which is the only state receive accepts for type "0".
		activityBean.setVipstatus("3");
		//会员状态修改为赠送中
		activeDao.updateVip(activityBean);
	}
	/*
	 * 续送 
	 */
	public void giveContinueMsg(ActivityMsgBean activityMsgBean) throws BussinessException{
		String activityType="13";//活动标识
		// continuetime is compared with the day of the month. If it is set to "15", continuation
		// is allowed only on the 15th. If it is missing or not numeric, toInt gives 0, which never
		// equals a day, so every request is refused.
		String str=dictionaryDao.getValue("continuetime");
		//RT12--判断配置的续送时间
		if(NumberUtils.toInt(DateFormatUtils.format(new Date(),"dd"))!=NumberUtils.toInt(str)){
			//当天不是配置的续送日
			throw new BussinessException("9081", "不在续送时间范围");
		}
		//RT08---黑名单用户不能领取 
		VipWhiteBean vipWhiteBean = vipWhiteDao.getCount("0",
				activityMsgBean.getUserid(), activityMsgBean.getCpid(),
				activityMsgBean.getSpid());
		if (vipWhiteBean != null && vipWhiteBean.getType().equals("1")) {// 黑名单用户
			throw new BussinessException("9089", "黑名单用户禁止领取");
		}
		//RT01---根据销售品标识查询活动信息
		ActivityBean activityBean = activeDao.getActivityInfo(
				activityMsgBean.getUserid(), activityMsgBean.getCpid(),
				activityMsgBean.getSpid(), activityType);
		if (activityBean == null) {
			throw new BussinessException("9085", "用户无订购不能赠送会员");
		}
		//RT07--订购状态业务状态--退定或欠费，判断提供
		if (activityBean.getOrderstatus().equals("1")) {
			if(NumberUtils.toLong(activityBean.getEndtime())<NumberUtils.toLong(DateFormatUtils.format(new Date(),"yyyyMMddHHmmss"))){
				throw new BussinessException("9084", "用户为无效订购状态不能赠送会员");
			}
		}
		//判断该会员本月是否已经续送
		if(StringUtils.isNotEmpty(activityBean.getVipconstatus())){
			// Only a successful continuation ("0") whose vipcontime starts with the current yyyyMM
			// blocks the request. A failed continuation earlier this month does not.
			if(activityBean.getVipconstatus().equals("0")&&NumberUtils.toLong(activityBean.getVipcontime().substring(0, 6))==NumberUtils.toLong(DateFormatUtils.format(new Date(),"yyyyMM"))){
				//续送成功并且续送时间是本月
				throw new BussinessException("9083", "本月已续送会员");
			}
		} 
		//判断订购时间是否在本月（或晚于本月）
		if(NumberUtils.toLong(activityBean.getOrdertime().substring(0,6))>=NumberUtils.toLong(DateFormatUtils.format(new Date(),"yyyyMM"))){
			throw new BussinessException("9082", "本月只能赠送会员不能续送");
		}
		// Status "2" means a continuation is already waiting for its receive callback.
		if(activityBean.getVipconstatus()!=null&&activityBean.getVipconstatus().equals("2")){//1:无效，0：成功   2：赠送中
			throw new BussinessException("8007", "会员正在赠送/续送中");
		}
		/*
		 *RT06---ECB接口已停机
		 */
		ecbService.queryEcb(activityMsgBean.getUserid(), activityMsgBean.getCpid(), activityMsgBean.getSpid(), "");
		//续送状态修改为赠送中
		activityBean.setVipconstatus("2");
		// The counterpart of this update is receive with type "1", which requires state "2".
		activeDao.updateContinueVip(activityBean);
	}
}
