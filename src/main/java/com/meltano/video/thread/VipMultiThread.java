/*
 * Grants monthly memberships for tencent, aiqy or youtu beans through services from
 * VipMultiService. Only when every grant succeeded does it then mark the beans in cancelVipList as
 * cancelled. One VipInfo is overwritten for every bean, and the config supplies only the vippool.
 * A success writes status "0" and vipconflag "0" through updateVipMulti, plus a user message and a
 * log row. A failure writes status "2" through updateVip.
 */
package com.meltano.video.thread;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.ActivityVipLogBean;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.ActivityVipConfigService;
import com.meltano.video.service.AiqiyiGiveMonthVipService;
import com.meltano.video.service.GiveVipService;
import com.meltano.video.service.VipMultiService;
import com.meltano.video.service.YoukuVipService;

import java.util.List;

public class VipMultiThread extends Thread {
	private VipInfo vipinfo;
	private List<ActivityBean> vipList;
	private List<ActivityBean> cancelVipList;
	private VipMultiService service;
	private ActivityVipConfigService vipConfigService;

	public VipMultiThread(VipInfo vipinfo, List<ActivityBean> vipList, VipMultiService service,
			ActivityVipConfigService vipConfigService,List<ActivityBean> cancelVipList) {
		this.vipinfo = vipinfo;
		this.vipList = vipList;
		this.cancelVipList = cancelVipList;
		this.service = service;
		this.vipConfigService = vipConfigService;
	}

	@Override
	public void run() {
		// allGranted turns true only for a non-empty vipList, and any failed grant sets it back to
		// false. So one failure, or an empty list, leaves every old membership in place.
		boolean allGranted = false;
		// Kept so that a bean without config gets the caller's pool back, not the previous bean's.
		String vippool = vipinfo.getVippool();
		if (vipList != null && vipList.size() > 0) {
			allGranted = true;
			for (ActivityBean bean : vipList) {
				try {
					vipinfo.setCpid(bean.getCpid());
					vipinfo.setSpid(bean.getSpid());
					vipinfo.setUsertype("4");
					vipinfo.setUserval(bean.getUserid());
					ActivityVipConfigBean config = vipConfigService.getVipConfigBean(vipinfo.getActivetype(),
							bean.getCpid(), bean.getSpid());
					if (config != null) {
						vipinfo.setVippool(config.getVippool());
					} else {
						vipinfo.setVippool(vippool);
					}
					String vipname = "";
					// Only three cpids are accepted, and the config's vipid and vippwd are never
					// read. vipname is set only after give returns and feeds only the log remark.
					if ("tencent".equals(bean.getCpid())) {
						GiveVipService giveVipService = service.getTencentService();
						giveVipService.give(vipinfo);
						vipname = "腾讯视频月会员";
					} else if ("aiqy".equals(bean.getCpid())) {
						AiqiyiGiveMonthVipService aiqyMonthService = service.getAiqyMonthService();
						aiqyMonthService.give(vipinfo);
						vipname = "爱奇艺视频月会员";
					} else if ("youtu".equals(bean.getCpid())) {
						YoukuVipService youkuService = service.getYoukuService();
						youkuService.giveVip(vipinfo);
						vipname = "优酷视频月会员";
					} else {
						// Any other cpid reaches the outer catch, which sets status "2" and clears
						// allGranted.
						throw new BussinessException("9088", "该cp暂未开放");
					}

					// Once give has succeeded, a failure in this bookkeeping is only printed. For
					// example, if insertLog throws, the bean has already been updated to "0" and
					// allGranted stays true.
					try {
						bean.setVipstatus("0");
						bean.setVipconflag("0");
						service.getActiveDao().updateVipMulti(bean);
						// 记录用户消息
						service.getUserMsgDao().insertMsg(getUserMsgBean(vipinfo));
						// 会员领取日志记录
						ActivityVipLogBean log = new ActivityVipLogBean();
						log.setUserid(bean.getUserid());
						log.setActivetype(bean.getActiveType());
						// The log's cpid and spid come from fhcpid and fhspid, while givecpid
						// records the cpid that actually granted.
						log.setCpid(bean.getFhcpid());
						log.setSpid(bean.getFhspid());
						log.setGivecpid(bean.getCpid());
						log.setLogtype("会员领取");
						log.setRemark(new StringBuilder("成功领取").append(vipname).toString());
						service.getActiveVipLogDao().insertLog(log);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} catch (Exception e) {
					e.printStackTrace();
					allGranted = false;
					// If this updateVip throws, the exception leaves run, skipping both the
					// remaining beans and the cancellation pass.
					bean.setVipstatus("2");
					service.getActiveDao().updateVip(bean);
				}
			}
		}
		
		//取消老会员
		if (allGranted) {
			if (cancelVipList != null && cancelVipList.size()>0) {
				for (ActivityBean bean: cancelVipList) {
					try {
						// A cancelled membership gets status "4" and vipconflag "1". A failure on
						// one bean is printed and the rest are still processed.
						bean.setVipstatus("4");
						bean.setVipconflag("1");
						service.getActiveDao().updateVipMulti(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * msg3 takes vipname from the VipInfo, not the local vipname that run sets for the log. The
	 * printed JSON is the whole VipInfo.
	 */
	public UserMsgBean getUserMsgBean(VipInfo activityInfo) {
		UserMsgBean userMsgBean = new UserMsgBean();
		userMsgBean.setActiveid(activityInfo.getActivetype());
		userMsgBean.setUserid(activityInfo.getUserid());
		userMsgBean.setCpid(activityInfo.getCpid());
		userMsgBean.setSpid(activityInfo.getSpid());
		userMsgBean.setMsg1(activityInfo.getUserval());
		userMsgBean.setMsg2(activityInfo.getUsertype());
		userMsgBean.setMsg3(activityInfo.getVipname() == null ? "" : activityInfo.getVipname());
		System.out.println("UserMsgBean=" + JSON.toJSONString(activityInfo));
		return userMsgBean;
	}

}
