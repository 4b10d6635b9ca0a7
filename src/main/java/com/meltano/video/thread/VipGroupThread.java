/*
 * Grants each queued membership in the list on a separate thread. Each bean is sent by its cpid
 * either to a provider service obtained from VipGroupService or, when the activity config carries
 * both a vipid and a vippwd, to the shared GetVipService. A single VipInfo is overwritten for
 * every bean (cpid, spid, usertype "4", userval, vippool), so the services and the stored message
 * see the current bean's values. Each outcome is written back through the active DAO: status "0"
 * plus a user message on success, "1" on failure, and no update when the exception code is
 * "990099".
 */
package com.meltano.video.thread;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityVipConfigBean;
import com.meltano.video.bean.UserMsgBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.ActivityVipConfigService;
import com.meltano.video.service.AiqiyiGiveMonthVipService;
import com.meltano.video.service.CtvGiveVipService;
import com.meltano.video.service.GiveVipService;
import com.meltano.video.service.LeshiGiveVipService;
import com.meltano.video.service.LeshiNewGiveVipService;
import com.meltano.video.service.MangtvGiveVipService;
import com.meltano.video.service.VipGroupService;
import com.meltano.video.service.YoukuVipService;
import com.meltano.video.service.handle.GetVipService;
import com.meltano.video.util.StrUtil;

import java.util.List;

/**
 * run writes into the VipInfo on every iteration, so any other holder of the same instance sees
 * those changes.
 */
public class VipGroupThread extends Thread {
	private VipInfo vipinfo;
	private List<ActivityBean> vipList;
	private VipGroupService service;
	private ActivityVipConfigService vipConfigService;

	public VipGroupThread(VipInfo vipinfo, List<ActivityBean> vipList, VipGroupService service,
			ActivityVipConfigService vipConfigService) {
		this.vipinfo = vipinfo;
		this.vipList = vipList;
		this.service = service;
		this.vipConfigService = vipConfigService;
	}

	@Override
	public void run() {
		// Read once before the loop so that a bean without config can restore the caller's pool.
		String vippool = vipinfo.getVippool();
		// A null or empty list makes run return without any service or DAO call.
		if (vipList != null && vipList.size() > 0) {
			for (ActivityBean bean : vipList) {
				try {
					vipinfo.setCpid(bean.getCpid());
					vipinfo.setSpid(bean.getSpid());
					vipinfo.setUsertype("4");
					vipinfo.setUserval(bean.getUserid());
					// The lookup key is the activity type plus the bean's cpid and spid, and the
					// result may be null.
					ActivityVipConfigBean config = vipConfigService.getVipConfigBean(vipinfo.getActivetype(),
							bean.getCpid(), bean.getSpid());
					if (config != null) {
						// Vippool is taken from the config when one is found; without one the
						// caller's value is put back, never the previous bean's.
						vipinfo.setVippool(config.getVippool());
					} else {
						vipinfo.setVippool(vippool);
					}
					// For tencent, cctv, aiqy, leshilt, mangtv16 and youtu, a config whose vipid
					// and vippwd are both non-blank goes to GetVipService.give. Otherwise the
					// provider's own service is used.
					if ("tencent".equals(bean.getCpid())) {
						// 如果配置了会员头寸，则走会员领取业务
						if (config != null && StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						} else {
							GiveVipService giveVipService = service.getTencentService();
							giveVipService.give(vipinfo);
						}
					} else if ("cctv".equals(bean.getCpid())) {
						if (config != null && StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						} else {
							CtvGiveVipService cctvService = service.getCctvMonthService();
							cctvService.give(vipinfo);
						}
					} else if ("aiqy".equals(bean.getCpid())) {
						if (config != null && StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						} else {
							AiqiyiGiveMonthVipService aiqyMonthService = service.getAiqyMonthService();
							aiqyMonthService.give(vipinfo);
						}
					} else if ("leshilt".equals(bean.getCpid())) {
						if (config != null && StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						} else {
							// An ext of "newIntfc" selects the new Leshi service. Any other ext,
							// including null, selects the old one.
							if ("newIntfc".equals(vipinfo.getExt())) { // 新接口
								LeshiNewGiveVipService leshiService = service.getLeshiNewService();
								leshiService.give(vipinfo);
							} else { // 老接口
								LeshiGiveVipService leshiService = service.getLeshiService();
								leshiService.give(vipinfo);
							}

						}
					} else if ("mangtv16".equals(bean.getCpid())) {
						if (config != null && StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						} else {
							MangtvGiveVipService mangtv16Service = service.getMangtv16Service();
							mangtv16Service.give(vipinfo);
						}
					} else if ("youtu".equals(bean.getCpid())) {
						if (config != null && StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						} else {
							YoukuVipService youkuService = service.getYoukuService();
							youkuService.giveVip(vipinfo);
						}
					} else if ("kcpptv".equals(bean.getCpid())) {
						// kcpptv has no provider fallback. A missing config or blank credentials
						// throws code 9099, which the catch turns into status "1".
						if (config == null || !StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							throw new BussinessException("9099", "领取会员池配置异常");
						} else {
							GetVipService getVipService = service.getVipService();
							getVipService.give(vipinfo, config.getVipid(), config.getVippwd());
						}
					} else if ("kckeep1".equals(bean.getCpid()) || "kckeep2".equals(bean.getCpid())) {
						// Both kckeep ids use giveAsyn and also pass the bean itself. The same
						// 9099 rule applies.
						if (config == null || !StrUtil.isNotBlank(config.getVipid(), config.getVippwd())) {
							throw new BussinessException("9099", "领取会员池配置异常");
						} else {
							GetVipService getVipService = service.getVipService();
							getVipService.giveAsyn(vipinfo, config.getVipid(), config.getVippwd(), bean);
						}
					} else {
						// An unknown cpid throws 9088 with the cpid in the message, so the bean
						// ends with status "1".
						throw new BussinessException("9088", "该cp暂未开放" + bean.getCpid());
					}
					// This is reached only when the give call returned normally. If updateVip or
					// insertMsg throws here, the catch writes status "1" over the "0".
					bean.setVipstatus("0");
					service.getActiveDao().updateVip(bean);
					service.getUserMsgDao().insertMsg(getUserMsgBean(vipinfo));
				} catch (Exception e) {
					e.printStackTrace();
					if ("tencent".equals(bean.getCpid())) {
						if (e instanceof BussinessException) {
							BussinessException be = (BussinessException) e;
							if ("9070".equals(be.getCode())) {
							}
						}
					}
					
					// Code 990099 skips the status update, so the bean keeps whatever status it
					// had. The continue only bypasses the rest of this catch, because the loop
					// body ends here.
					if(e instanceof BussinessException){
						BussinessException be = (BussinessException) e;
						if("990099".equals(be.getCode())){ // 异步领取中，不更新状态
							System.out.println("异步领取中" + vipinfo);
							continue;
						}
					}
					// Every other exception, including a DAO failure above, sets status "1". If
					// this updateVip itself throws, the exception leaves run and the remaining
					// beans are not processed.
					bean.setVipstatus("1");
					service.getActiveDao().updateVip(bean);
				}
			}
		}
	}

	/**
	 * activetype goes to activeid, userval to msg1, usertype (always "4" from run) to msg2, and
	 * vipname or "" to msg3. The printed JSON is the VipInfo, not the message bean.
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
