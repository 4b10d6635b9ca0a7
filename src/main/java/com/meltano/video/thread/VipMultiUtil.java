/*
 * Grants monthly video memberships for a batch of activity records and reports one result per
 * record. run walks vipList using a single shared VipInfo: for each record it copies in the target
 * cpid, spid and user, picks a vippool from the activity config, and dispatches on cpid. A config
 * with a vipid and vippwd routes to the generic account grant; otherwise a provider service is
 * used. Success updates the record and writes a user message and a log; failure sets a result code
 * and status "2". The records in cancelVipList are marked cancelled only when the batch was
 * non-empty and every grant succeeded.
 */
package com.meltano.video.thread;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.ActivityVipLogBean;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.Vip;
import com.meltano.video.bean.VipAccountBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.ActivityVipConfigService;
import com.meltano.video.service.AiqiyiGiveMonthVipService;
import com.meltano.video.service.GiveVipService;
import com.meltano.video.service.VipMultiService;
import com.meltano.video.service.YoukuVipService;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.util.StrUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VipMultiUtil {
	/**
	 * Overwritten for each bean, so after run the caller's object holds the last bean's target
	 * fields.
	 */
	private VipInfo vipinfo;
	private List<ActivityBean> vipList;
	private List<ActivityBean> cancelVipList;
	private VipMultiService service;
	private ActivityVipConfigService vipConfigService;
	
	public VipMultiUtil(VipInfo vipinfo,List<ActivityBean> vipList,VipMultiService service,ActivityVipConfigService vipConfigService,List<ActivityBean> cancelVipList) {
		this.vipinfo=vipinfo;
		this.vipList=vipList;
		this.cancelVipList=cancelVipList;
		this.service=service;
		this.vipConfigService=vipConfigService;
	}

	public List<Vip> run() {
		List<Vip> vips=new ArrayList<Vip>();
		// Starts false, so a null or empty vipList never reaches the cancel pass.
		boolean allGranted=false;
		// Saved before the loop because the loop overwrites vipinfo's vippool.
		String vippool=vipinfo.getVippool();
		if(vipList!=null&&vipList.size()>0){
			allGranted=true;
			for (ActivityBean bean : vipList) {
				// 调用vip赠送
				Vip vip=new Vip();
				vip.setCpid(bean.getCpid());
				vip.setSpid(bean.getSpid());
				vip.setUsertype("4");
				vip.setUserval(bean.getUserid());
				try {
					// vipinfo must carry this bean's fields before the grant call and before
					// getUserMsgBean builds the reminder from it.
					vipinfo.setCpid(bean.getCpid());
					vipinfo.setSpid(bean.getSpid());
					vipinfo.setUsertype("4");
					vipinfo.setUserval(bean.getUserid());
					ActivityVipConfigBean config=vipConfigService.getVipConfigBean(vipinfo.getActivetype(), bean.getCpid(), bean.getSpid());
					// With no config, vippool goes back to the caller's value, not an earlier
					// bean's.
					if(config!=null){
						vipinfo.setVippool(config.getVippool());
					}else{
						vipinfo.setVippool(vippool);
					}
					String vipname="";
					if("tencent".equals(bean.getCpid())){//腾讯视频赠送月会员
						// The account grant runs only when a config exists and StrUtil.isNotBlank
						// accepts both vipid and vippwd. Otherwise the provider's own service is
						// called.
						if(config!=null&&StrUtil.isNotBlank(config.getVipid(),config.getVippwd())){
							GetVipService getVipService=service.getVipService();
							getVipService.giveMulti(vipinfo, config.getVipid(), config.getVippwd());
						}else{
							GiveVipService giveVipService=service.getTencentService();
							giveVipService.give(vipinfo);
						}
						vipname="腾讯视频月会员";
					}else if("aiqy".equals(bean.getCpid())){//爱奇艺视频赠送月会员
						if(config!=null&&StrUtil.isNotBlank(config.getVipid(),config.getVippwd())){
							GetVipService getVipService=service.getVipService();
							getVipService.giveMulti(vipinfo, config.getVipid(), config.getVippwd());
						}else{
							AiqiyiGiveMonthVipService aiqyMonthService=service.getAiqyMonthService();
							aiqyMonthService.give(vipinfo);
						}
						vipname="爱奇艺视频月会员";
					}else if("youtu".equals(bean.getCpid())){//优酷视频赠送月会员
						if(config!=null&&StrUtil.isNotBlank(config.getVipid(),config.getVippwd())){
							GetVipService getVipService=service.getVipService();
							getVipService.giveMulti(vipinfo, config.getVipid(), config.getVippwd());
						}else{
							YoukuVipService youkuService=service.getYoukuService();
							youkuService.giveVip(vipinfo);
						}
						vipname="优酷视频月会员";
					}else if("kcpptv".equals(bean.getCpid())){//PP视频赠送月会员
						if(config!=null&&StrUtil.isNotBlank(config.getVipid(),config.getVippwd())){
							GetVipService getVipService=service.getVipService();
							getVipService.giveMulti(vipinfo, config.getVipid(), config.getVippwd());
						}else{
							YoukuVipService youkuService=service.getYoukuService();
							youkuService.giveVip(vipinfo);
						}
						vipname="PP视频月会员";
					}else{
						// An unlisted cpid fails here and is caught below, so the result gets code
						// "9088" and the record gets status "2".
						throw new BussinessException("9088","该cp暂未开放");
					}
					// Reached only when the grant call returned without throwing.
					vip.setContinueflag("0");
					// Failures in this bookkeeping block are only printed. They do not mark the
					// bean as failed or clear allGranted.
					try {
						// 更新订购月包
						bean.setVipstatus("0");
						bean.setVipconflag("0");
						service.getActiveDao().updateVipMulti(bean);
						// 插入提醒
						service.getUserMsgDao().insertMsg(
								getUserMsgBean(vipinfo));
						// 插入操作日志
						ActivityVipLogBean log = new ActivityVipLogBean();
						log.setUserid(bean.getUserid());
						log.setActivetype(bean.getActiveType());
						log.setCpid(bean.getFhcpid());
						log.setSpid(bean.getFhspid());
						log.setGivecpid(bean.getCpid());
						log.setLogtype("会员领取");
						log.setRemark("成功领取"+vipname);
						service.getActiveVipLogDao().insertLog(log);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(e instanceof BussinessException){
						vip.setResultcode(((BussinessException)e).getCode());
						vip.setErrorinfo(e.getMessage());
					}else{
						vip.setResultcode("8000");
						vip.setErrorinfo("系统忙，请稍后再试");
					}
					allGranted=false;
					//发送状态改为2
					bean.setVipstatus("2");
					service.getActiveDao().updateVip(bean);
				}
				// Every bean adds exactly one Vip, whether it succeeded or failed, in vipList
				// order.
				vips.add(vip);
			}
			
			
			if(allGranted){
				if(cancelVipList!=null&&cancelVipList.size()>0){
					// Each cancel record is handled on its own. Any exception is swallowed, and
					// the loop moves on to the next record.
					for (ActivityBean bean : cancelVipList) {
						try {
							// 更新订购月包
							bean.setVipstatus("4");
							bean.setVipconflag("1");
							service.getActiveDao().updateVipMulti(bean);
							//更新当月补发数据发送状态
							VipAccountBean vipAccount=new VipAccountBean();
							vipAccount.setActivitytype(bean.getActiveType());
							vipAccount.setUserid(bean.getUserid());
							// The month key is the current clock formatted as yyyyMM, a four-digit
							// year followed by a two-digit month. It is taken afresh for each
							// record.
							vipAccount.setMonthtime(new SimpleDateFormat("yyyyMM").format(new Date()));
							service.getComplementSendDao().updateStatus(vipAccount);
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return vips;
	}

	/**
	 * 转化UserMsgBean对象
	 * @param activityInfo
	 * @return
	 */
	public UserMsgBean getUserMsgBean(VipInfo activityInfo){
		// Builds the reminder from the VipInfo as it stands. msg1 is userval, msg2 is usertype,
		// and msg3 is vipname, or an empty string when vipname is null.
		UserMsgBean userMsgBean = new UserMsgBean();
		userMsgBean.setActiveid(activityInfo.getActivetype());
		userMsgBean.setUserid(activityInfo.getUserid());
		userMsgBean.setCpid(activityInfo.getCpid());
		userMsgBean.setSpid(activityInfo.getSpid());
		userMsgBean.setMsg1(activityInfo.getUserval());
		userMsgBean.setMsg2(activityInfo.getUsertype());
		userMsgBean.setMsg3(activityInfo.getVipname()==null?"":activityInfo.getVipname());
		// Prints the whole input VipInfo as JSON, not the bean being returned.
		System.out.println("UserMsgBean="+JSON.toJSONString(activityInfo));
		return userMsgBean;
	}

}
