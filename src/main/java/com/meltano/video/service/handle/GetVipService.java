/*
 * Grants a VIP membership for an activity and records the grant, with one variant each for single,
 * repeatable, yearly free and asynchronous grants. Each variant first calls canGiveVip, then
 * builds an order id from the current date, user id and activity type, requests the grant through
 * VipChangeUtil, and finally stores the order id with updateJoinAccount and logs the grant with
 * saveVipGive status "0". Any exception is rethrown unchanged.
 */
package com.meltano.video.service.handle;

import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ComplementSendDao;
import com.meltano.video.service.ComplementSendService;
import com.meltano.video.service.VipControlService;
import com.meltano.video.util.VipChangeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetVipService {
	@Autowired
	VipControlService vipControlService;
	@Autowired
	VipChangeUtil vipChangeUtil;
	@Autowired
	ComplementSendDao complementSendDao;

	@Autowired
	ComplementSendService complementSendService ;
	
	public void give(VipInfo activityInfo,String vipid,String vippwd) throws BussinessException{
		// Called before the try block, so this check runs before any order id is built or grant is
		// requested.
		vipControlService.canGiveVip(activityInfo);
		try{
			String remark=null;
			// Only the tencent and keep providers get a remark: tencent with usertype "4" gets the
			// fixed product label, other tencent usertypes and keep get the user id, and every
			// other provider gets null.
			if("tencent".equals(activityInfo.getCpid())){
				if("4".equals(activityInfo.getUsertype())){
					remark="会员产品";
				}else{
					remark=activityInfo.getUserid();
				}
			}
			if("keep".equals(activityInfo.getCpid())){
				remark=activityInfo.getUserid();
			}
			// For user "u1", activetype "A" and spid "S", this gives the six-digit year-month,
			// then "01u1_A_S", so the id repeats for the same user, activity and spid within one
			// month.
			String orderid=new SimpleDateFormat("yyyyMM").format(new Date())+"01"+activityInfo.getUserid()+"_"+activityInfo.getActivetype()+"_"+activityInfo.getSpid();
			vipChangeUtil.getVip(vipid, activityInfo.getUserid() ,activityInfo.getActivetype(), vippwd, activityInfo.getUsertype(), 
					activityInfo.getUserval(),orderid,remark,activityInfo.getType()+"");
			// Runs only after getVip returns, so the stored order id belongs to a grant that was
			// requested without error.
			complementSendService.updateJoinAccount(activityInfo, "", "", orderid);
			vipControlService.saveVipGive(activityInfo, "0");
		}catch(Exception e){
			// Rethrown as is, so the caller sees the original exception.
			throw e;
		}
	}
	
	
	
	public void giveMulti(VipInfo activityInfo,String vipid,String vippwd) throws BussinessException{
		vipControlService.canGiveVip(activityInfo);
		try{
			// Leaves out spid, so all grants for one user and activity in a month share this id.
			String orderid=new SimpleDateFormat("yyyyMM").format(new Date())+"01"+activityInfo.getUserid()+"_"+activityInfo.getActivetype();
			// Passes the order id and givecount; if the check fails, the method stops with code
			// 8004 before any grant is requested.
			if(!vipControlService.vipMultiCanGive(activityInfo.getActivetype(), activityInfo.getUserid(), orderid, activityInfo.getGivecount())){
				throw new BussinessException("8004","重复领取会员请求，请稍后再试");
			}
			String remark=null;
			if("tencent".equals(activityInfo.getCpid())){
				if("4".equals(activityInfo.getUsertype())){
					remark="会员产品";
				}else{
					remark=activityInfo.getUserid();
				}
			}
			vipChangeUtil.getVip(vipid, activityInfo.getUserid() ,activityInfo.getActivetype(), vippwd, activityInfo.getUsertype(), 
					activityInfo.getUserval(),orderid,remark,activityInfo.getType()+"");
			complementSendService.updateJoinAccount(activityInfo, "", "", orderid);
			vipControlService.saveVipGive(activityInfo, "0");
		}catch(Exception e){
			throw e;
		}
	}
	
	
	
	public void giveMangoFree(VipInfo activityInfo,String vipid,String vippwd) throws BussinessException{
		vipControlService.canGiveVip(activityInfo);
		try{
			// Remark stays null for this variant, whatever the provider.
			String remark=null;
			// Uses only the year plus "0X01", so the id repeats across a whole year.
			String orderid=new SimpleDateFormat("yyyy").format(new Date())+"0X01"+activityInfo.getUserid()+"_"+activityInfo.getActivetype()+"_"+activityInfo.getSpid();
			vipChangeUtil.getVip(vipid, activityInfo.getUserid() ,activityInfo.getActivetype(), vippwd, activityInfo.getUsertype(), 
					activityInfo.getUserval(),orderid,remark,activityInfo.getType()+"");
			complementSendService.updateJoinAccount(activityInfo, "", "", orderid);
			vipControlService.saveVipGive(activityInfo, "0");
		}catch(Exception e){
			throw e;
		}
	}
	
	
	public void giveAsyn(VipInfo activityInfo,String vipid,String vippwd,ActivityBean activityBean) throws BussinessException{
		vipControlService.canGiveVip(activityInfo);
		try{
			//腾讯视频usertype为4时不指定账号ID
			String remark=null;
			if("tencent".equals(activityInfo.getCpid())){
				if("4".equals(activityInfo.getUsertype())){
					remark="会员产品";
				}else{
					remark=activityInfo.getUserid();
				}
			}
			if("keep".equals(activityInfo.getCpid())){
				remark=activityInfo.getUserid();
			}
			String orderid=new SimpleDateFormat("yyyyMM").format(new Date())+"01"+activityInfo.getUserid()+"_"+activityInfo.getActivetype()+"_"+activityInfo.getSpid();
			// Passes activityBean to the asynchronous call, and the account update and grant log
			// below run as soon as this call returns.
			vipChangeUtil.getVipAsyn(vipid, activityInfo.getUserid() ,activityInfo.getActivetype(), vippwd, activityInfo.getUsertype(), 
					activityInfo.getUserval(),orderid,remark,activityInfo.getType()+"",activityBean);
			complementSendService.updateJoinAccount(activityInfo, "", "", orderid);
			vipControlService.saveVipGive(activityInfo, "0");
		}catch(Exception e){
			throw e;
		}
	}
}
