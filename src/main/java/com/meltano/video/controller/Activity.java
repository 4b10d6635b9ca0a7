/*
 * Exposes HTTP endpoints for VIP gifting, lookup, pending-gift messages and recurring orders. Each
 * endpoint is a thin wrapper that runs a service check method and then the matching action,
 * returning an empty or lightly filled response object. Validation failures surface as
 * BussinessException thrown from the services, which stops the handler before the action runs.
 * After a direct gift, insertSmsMq builds a message map and posts it as JSON to a URL read from
 * the dictionary table.
 */
package com.meltano.video.controller;

import com.alibaba.fastjson.JSON;
import com.meltano.video.annotation.Log;
import com.meltano.video.bean.ActivityLimitConfig;
import com.meltano.video.bean.ActivityMsgBean;
import com.meltano.video.bean.ContinueBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipLogBean;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.dto.QueryVipLogOutPipe;
import com.meltano.video.dto.QueryVipOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.RaffleActivityConfigDao;
import com.meltano.video.service.ActivityMsgService;
import com.meltano.video.service.ContinueVipService;
import com.meltano.video.service.VipService;
import com.meltano.video.util.URLUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Activity {

	/**
	 * Despite the field name, this is the VipService, used by the gift, query and channel-query
	 * endpoints.
	 */
	@Autowired
	private VipService activityService;
	
	@Autowired
	private ContinueVipService continueVipService;
	
	@Autowired
	private ActivityMsgService activityMsgService;
	
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
	/**
	 * Read only by asyncActivity, to fetch the limit config passed to checkIp.
	 */
	@Autowired
	private RaffleActivityConfigDao raffleActivityConfigDao;
	/**
	 * 会员赠送接口
	 * 
	 * @param activityInfo
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/joinActivity")
	public DataOutPipe<?> joinActivity(VipInfo activityInfo) throws BussinessException {
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		// checkActity runs first, so an invalid request throws before giveVip changes anything.
		this.activityService.checkActity(activityInfo);
		// The message is sent only after giveVip returns normally; insertSmsMq catches its own
		// errors, so a failed post never changes the response.
		this.activityService.giveVip(activityInfo);
		/*给用户发送短信*/
		insertSmsMq(activityInfo);
		return pipe;
	}
	/**
	 * 会员赠送接口异步处理
	 * 
	 * @param vipLog
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/asyncActivity")
	public DataOutPipe<?> asyncActivity(@RequestBody VipLogBean vipLog) throws BussinessException {
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		// Loads the config stored under id "6"; checkIp must pass before asyncGiveVip is called
		// with the request body.
		ActivityLimitConfig config = this.raffleActivityConfigDao.getRaffleConfig("6");
		this.activityService.checkIp(config);
		this.activityService.asyncGiveVip(vipLog);
		return pipe;
	}
	
	
	/**
	 * 会员查询赠送接口
	 * 
	 * @param activityInfo
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/queryActivity")
	public QueryVipOutPipe queryActivity(VipInfo activityInfo) throws BussinessException {
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		this.activityService.checkQueryActity(activityInfo);
		// The response is read back from activityInfo after queryVip, so its vipname and other
		// fields are whatever queryVip left on that object.
		this.activityService.queryVip(activityInfo);
		queryVipOutPipe.setUserid(activityInfo.getUserid());
		queryVipOutPipe.setUsertype(activityInfo.getUsertype());
		queryVipOutPipe.setUserval(activityInfo.getUserval());
		queryVipOutPipe.setVipname(activityInfo.getVipname());
		return queryVipOutPipe;
	}
	
	/**
	 * 查询会员待领取接口
	 * 
	 * @param activityMsgBean
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/queryActivityMsg")
	public QueryVipOutPipe queryActivityMsg(ActivityMsgBean activityMsgBean) throws BussinessException {
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		this.activityMsgService.check(activityMsgBean);
		// Type "0" calls giveMsg and "1" calls giveContinueMsg; any other value runs only the
		// check and returns an empty response.
		if(activityMsgBean.getType().equals("0")){
			this.activityMsgService.giveMsg(activityMsgBean);	
		}else if(activityMsgBean.getType().equals("1")){
			this.activityMsgService.giveContinueMsg(activityMsgBean);
		}
		return queryVipOutPipe;
	}
	
	/**
	 * 领取会员接口
	 * 
	 * @param activityMsgBean
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/reciveActivityMsg")
	public QueryVipOutPipe receiveActivityMsg(ActivityMsgBean activityMsgBean) throws BussinessException {
		QueryVipOutPipe queryVipOutPipe = new QueryVipOutPipe();
		this.activityMsgService.checkReceive(activityMsgBean);
		this.activityMsgService.receive(activityMsgBean);
		return queryVipOutPipe;
	}
	
	
	/**
	 * 从渠道中查询会员
	 * 
	 * @param activityInfo
	 * @throws BussinessException
	 */
	@SuppressWarnings("unchecked")
	@Log
	@RequestMapping("/queryVipByChannel")
	public DataOutPipe<?> queryVipByChannel(VipInfo activityInfo)
			throws BussinessException {
		// Built with the raw constructor, which is why the method suppresses unchecked warnings;
		// the data is the list returned by queryVipLog.
		DataOutPipe<List<QueryVipLogOutPipe>> pipe = new DataOutPipe();
		this.activityService.checkChannelQueryActity(activityInfo);
		pipe.setData(activityService.queryVipLog(activityInfo));
		return pipe;
	}
	
	/**
	 * 会员包月接口
	 * 
	 * @param continueBean
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/continueOrder")
	public DataOutPipe<?> continueOrder(ContinueBean continueBean)
			throws BussinessException {
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		// Unlike continueGivevip, this endpoint calls no check method before order.
		this.continueVipService.order(continueBean);
		return pipe;
	}
	
	/**
	 * 会员包月赠送接口
	 * 
	 * @param continueBean
	 * @throws BussinessException
	 */
	@Log
	@RequestMapping("/continueVip")
	public DataOutPipe<?> continueGivevip(ContinueBean continueBean)
			throws BussinessException {
		DataOutPipe<?> pipe = new DataOutPipe<Object>();
		this.continueVipService.checkContinueVip(continueBean);
		this.continueVipService.continueGivehandle(continueBean);
		return pipe;
	}
	/**
	 * 给客户发送短信
	 * @param activityInfo
	 */
	public void insertSmsMq(VipInfo activityInfo){
		// The dictionary value is a comma-separated list of activetype values. For example, with
		// "3,18" and activetype "18", the request takes this generic branch rather than the 18/20
		// branch below. Since split does not trim, "3, 18" would not match "18".
		if(dictionaryDao.getValue("mqSendSmsVip")!=null&&Arrays.asList(dictionaryDao.getValue("mqSendSmsVip").split(",")).contains(activityInfo.getActivetype())){
			try{
				Map<String,String> map = new HashMap<String,String>();
				map.put("userid", activityInfo.getUserid());
				map.put("cpid", activityInfo.getCpid());
				map.put("spid", activityInfo.getSpid());
				map.put("result", "0");
				map.put("channel", activityInfo.getChannel());
				// A null subchannel is sent as an empty string, while channel is passed through as
				// is.
				map.put("subchannel", activityInfo.getSubchannel()==null?"":activityInfo.getSubchannel());
				map.put("style", "0000");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				map.put("busiType", "tran_vip");
				// The target URL is read from the dictionary on each call, and the map is posted
				// as a JSON string.
				String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(activityInfo.getActivetype().equals("18")||activityInfo.getActivetype().equals("20")){
				try{
					Map<String,String> map = new HashMap<String,String>();
					map.put("userid", activityInfo.getUserid());
					map.put("cpid", "aiqy");
					map.put("spid", "1017");
					map.put("result", "0");
					map.put("channel", "");
					// The style code depends on the type: 18 gives "14" and 20 gives "17".
					if(activityInfo.getActivetype().equals("18")){
						map.put("style", "14");
					}else if(activityInfo.getActivetype().equals("20")){
						map.put("style", "17");
					}
					map.put("times", "");
					map.put("orderType", "");
					map.put("type", "cssms");
					String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
					URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 给客户发送短信
	 * @param activityInfo
	 */
	public void insertContinueSmsMq(VipInfo activityInfo){
		try{
			Map<String,String> map = new HashMap<String,String>();
			map.put("userid", activityInfo.getUserid());
			map.put("result", "0");
			map.put("channel", "");
			// Types 20, 12 and 16 each choose a fixed style, cpid and spid; any other type still
			// posts, but without those three keys.
			if(activityInfo.getActivetype().equals("20")){
				map.put("style", "18");
				map.put("cpid", "aiqy");
				map.put("spid", "1018");
			}else if(activityInfo.getActivetype().equals("12")){
				map.put("style", "24");
				map.put("cpid", "leshilt");
				map.put("spid", "954");
			}else if(activityInfo.getActivetype().equals("16")){
				map.put("style", "25");
				map.put("cpid", "mangtv");
				map.put("spid", "1006");
			}
			map.put("times", "");
			map.put("orderType", "");
			map.put("type", "cssms");
			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
			URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
		}catch(Exception e){
			// As in insertSmsMq, errors are printed and not rethrown.
			e.printStackTrace();
		}
	}
}
