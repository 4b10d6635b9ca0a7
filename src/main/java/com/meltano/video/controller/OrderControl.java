/*
 * Spring REST endpoints that order, cancel and query subscriptions by delegating to the order
 * services, then post JSON notifications for selected cpid/spid pairs. Each ordering or cancelling
 * handler first stamps times with the current epoch milliseconds, then validates, then calls a
 * service. Notifications run only after that service call returns. Handlers change the shared
 * OrderInfo in place (ordertype, canceltype, spid), and the notification methods read those
 * changed values. Notifications go to the URL stored under dictionary key mqReciveUrl; their
 * failures are logged, not thrown.
 */
package com.meltano.video.controller;

import com.alibaba.fastjson.JSON;
import com.meltano.video.annotation.Log;
import com.meltano.video.bean.OrderInfo;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.dto.OrderVipOutPipe;
import com.meltano.video.dto.QueryDataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.service.ChannelOrderService;
import com.meltano.video.service.ChannelOrderVipService;
import com.meltano.video.service.OrderService;
import com.meltano.video.util.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OrderControl {
	
	protected static Logger logger = LoggerFactory.getLogger(OrderControl.class);
	@Autowired
	private OrderService orderService;
	@Autowired
	private ChannelOrderService channelOrderService;
	@Autowired
	private ChannelOrderVipService channelOrderVipService;
	/**
	 * Used here only to look up the notification URL.
	 */
	@Autowired 
	private DictionaryDao dictionaryDao;
	
	@Log
	@RequestMapping(value = "/order")
	public DataOutPipe<?> order(OrderInfo orderInfo) throws Exception{
		orderInfo.setTimes(System.currentTimeMillis()+"");
		DataOutPipe<?> pipe = new DataOutPipe<>();
		int ordertype = orderInfo.getOrdertype();
		// Ordertype 1 or 2 takes the check-then-order path; any other value is preordered. Both
		// notifications are sent only if efftOrder returns without throwing.
		if (ordertype == 1 || ordertype == 2) {// 直接订购
			efftOrder(orderInfo);
			//入短信MQ
			insertSmsMq(orderInfo,"0");	
			//包月入订购的MQ
			insertOrderMq(orderInfo,"0");	
		}else {
			preorder(orderInfo);
			// Reads ordertype again from orderInfo rather than the local copy, so it sees any
			// value preorder set; a null spid throws here.
			if (orderInfo.getSpid().equals("84") && orderInfo.getOrdertype() == 1) {
				//入短信MQ
				insertSmsMq(orderInfo,"0");	
				//包月入订购的MQ
				insertOrderMq(orderInfo,"0");	
			}
		}
		// No data is set; failures reach the caller as thrown exceptions.
		return pipe;
	}
	
	
	@Log
	@RequestMapping(value="/channelOrderVip")
	public OrderVipOutPipe channelOrder(OrderInfo orderInfo)throws Exception{
		orderInfo.setTimes(System.currentTimeMillis()+"");
		// This endpoint always forces ordertype 2, whatever the request sent.
		orderInfo.setOrdertype(2);
		OrderVipOutPipe pipe = new OrderVipOutPipe();
		// Validation sits outside the try below, so its exceptions propagate instead of being
		// written into the pipe.
		channelOrderVipService.orderValidate(orderInfo);
		// Type 0 orders; any other value cancels.
		if (orderInfo.getType() == 0) {
			try {
				channelOrderVipService.channelOrder(orderInfo);
				if (orderInfo.getSpid().equals("101")) {
					//入短信MQ
					insertSmsMq(orderInfo,"0");	
					//包月入订购的MQ
					insertOrderMq(orderInfo,"0");	
				}
				// Set only after channelOrder succeeds; if channelVip then throws, orderstatus
				// stays "0" with vipstatus unset, reporting a partial result.
				pipe.setOrderstatus("0");
				channelOrderVipService.channelVip(orderInfo);
				pipe.setVipstatus("0");
			} catch (Exception e) {
				// A BussinessException's own code and message are returned; any other exception
				// becomes code "8000" with a generic busy message. Either way nothing is rethrown.
				if (e instanceof BussinessException) {
					pipe.setResultcode(((BussinessException) e).getCode());
					pipe.setErrorinfo(e.getMessage());
				}
				else {
					pipe.setResultcode("8000");
					pipe.setErrorinfo("系统忙,请稍后再试！");
				}
			}
			
		}else {
			// The cancel branch has no try, so its exceptions propagate to the caller.
			channelOrderVipService.channelCancel(orderInfo);
			if (orderInfo.getSpid().equals("101")) {
				//入短信MQ
				insertSmsMq(orderInfo,"1");	
				//包月入订购的MQ
				insertOrderMq(orderInfo,"1");	
			}
		}
		return pipe;
		
	}
	
	@Log
	@RequestMapping(value="/channelOrder")
	public DataOutPipe<?> channelOrderVip(OrderInfo orderInfo)throws Exception{
		orderInfo.setTimes(System.currentTimeMillis()+"");
		DataOutPipe<?> pipe = new DataOutPipe<>();
		channelOrderService.orderValidate(orderInfo);
		if (orderInfo.getType() == 0) {
			// An ordertype of 0 defaults to 1 before the service call.
			if(orderInfo.getOrdertype()==0){
				orderInfo.setOrdertype(1);
			}
			channelOrderService.channelOrder(orderInfo);
			if (orderInfo.getSpid().equals("101")) {
				//入短信MQ
				insertSmsMq(orderInfo,"0");	
				//包月入订购的MQ
				insertOrderMq(orderInfo,"0");	
			}
		}else {
			// A canceltype of 0 defaults to 1, mirroring the ordertype default above.
			if(orderInfo.getCanceltype()==0){
				orderInfo.setCanceltype(1);
			}
			channelOrderService.channelCancel(orderInfo);
			if (orderInfo.getSpid().equals("101")) {
				//入短信MQ
				insertSmsMq(orderInfo,"1");	
				//包月入订购的MQ
				insertOrderMq(orderInfo,"1");	
			}
		}
		return pipe;
		
	}
	
	/**
	 * orderCheck always runs before order, so a failed check stops the order.
	 */
	public void efftOrder(OrderInfo orderInfo)throws Exception{
		orderService.orderCheck(orderInfo);
		orderService.order(orderInfo);
	}
	
	@Log
	@RequestMapping(value = "/cancel")
	public DataOutPipe<?> cancel(OrderInfo orderInfo)throws Exception{
		orderInfo.setTimes(System.currentTimeMillis()+"");
		DataOutPipe<?> pipe = new DataOutPipe<>();
		int canceltype = orderInfo.getCanceltype();
		if (canceltype == 1 || canceltype == 2) {
			try {
				efftCancel(orderInfo);
			} catch (Exception e) {
				// Before rethrowing, spid "6" gets a notification with type "2", the
				// cancel-failure kind. The literal-first equals tolerates a null spid.
				if ("6".equals(orderInfo.getSpid())) {
					insertSmsMq(orderInfo,"2");	
				}
				// Rethrown so the caller still sees the original failure; the success
				// notifications below are skipped.
				throw e;
			}
			
			//入短信MQ
			insertSmsMq(orderInfo,"1");	
			//包月入订购的MQ
			insertOrderMq(orderInfo,"1");	
		}else {
			precancel(orderInfo);
			// Only spid "84" with canceltype 5 triggers notifications on this path.
			if (orderInfo.getSpid().equals("84") && orderInfo.getCanceltype() == 5) {
				//入短信MQ
				insertSmsMq(orderInfo,"1");	
				//包月入订购的MQ
				insertOrderMq(orderInfo,"1");	
			}
		}
		return pipe;
		
	}
	public void efftCancel(OrderInfo orderInfo)throws Exception{
		// For cpid "twowei", orderCheck runs with the original spid, which is then rewritten
		// before cancel: "10013" becomes "101" and any other value becomes "84". The notifications
		// in cancel then read the rewritten spid.
		if("twowei".equals(orderInfo.getCpid())){
			if(orderInfo.getSpid().equals("10013")){
				orderService.orderCheck(orderInfo);
				orderInfo.setSpid("101");
			} else {
				orderService.orderCheck(orderInfo);
				orderInfo.setSpid("84");
			}
			orderService.cancel(orderInfo);
		}else{
			orderService.orderCheck(orderInfo);
			orderService.cancel(orderInfo);
		}
	}
	
	public void preorder(OrderInfo orderInfo)throws Exception{
		orderService.orderCheck(orderInfo);
		orderService.preOrder(orderInfo);
	}
	/**
	 * Declares only BussinessException, so orderCheck and preCancel throw no other checked
	 * exception.
	 */
	public void precancel(OrderInfo orderInfo)throws BussinessException{
		orderService.orderCheck(orderInfo);
		orderService.preCancel(orderInfo);
	}

	@Log
	@RequestMapping(value = "/queryOrder")
	public DataOutPipe<?> querOrder(OrderInfo orderInfo)throws Exception{
		DataOutPipe<List<QueryDataOutPipe>> pipe = new DataOutPipe<>();
		orderService.orderCheck(orderInfo);
		pipe.setData(orderService.queryOrder(orderInfo));
		return pipe;
		
	}
	@Log
	@RequestMapping(value = "/queryChannelOrder")
	public DataOutPipe<?> querChannelOrder(OrderInfo orderInfo)throws Exception{
		DataOutPipe<List<QueryDataOutPipe>> pipe = new DataOutPipe<>();
		channelOrderVipService.channelQueryValidate(orderInfo);
		// Results are filtered to the request's spid. A null or empty result gives an empty list,
		// never null.
		List<QueryDataOutPipe> alllist = channelOrderVipService.queryOrder(orderInfo);
		List<QueryDataOutPipe> list = new ArrayList<>();
		if (alllist != null && alllist.size() > 0) {
			for (QueryDataOutPipe queryDataOutPipe : alllist) {
				if (queryDataOutPipe.getSpid().equals(orderInfo.getSpid())) {
					list.add(queryDataOutPipe);
				} 
			}
		}
		pipe.setData(list);
		return pipe;
		
	}
	
	
	public void insertSmsMq(OrderInfo orderInfo,String type) {
		// The cpid/spid test runs outside the try, so a null cpid or spid throws to the caller
		// instead of being logged.
		if ((orderInfo.getCpid().equals("tencent") && orderInfo.getSpid().equals("101")) 
				|| (orderInfo.getCpid().equals("tencent") && orderInfo.getSpid().equals("84"))
				|| (orderInfo.getCpid().equals("cctv") && orderInfo.getSpid().equals("10081"))) {
			try {
				Map<String, String> map = new HashMap<>();
				map.put("userid", orderInfo.getUserid());
				map.put("cpid", orderInfo.getCpid());
				map.put("spid", orderInfo.getSpid());
				map.put("result", "0");
				map.put("channel", orderInfo.getChannel());
				// When both channel and subchannel are non-empty, style is "0000" and subchannel
				// is sent. Type "0" means order success, "1" cancel success, anything else cancel
				// failure.
				if (orderInfo.getChannel() != null && !"".equals(orderInfo.getChannel())
						&& orderInfo.getSubchannel() != null && !"".equals(orderInfo.getSubchannel())) {//渠道订购与取消
					map.put("style", "0000");
					map.put("subchannel", orderInfo.getSubchannel());
					if (type.equals("0")) {//订购成功
						map.put("busiType", "tran_succ");
					} 
					else if(type.equals("1")){//取消成功
						map.put("busiType", "cancel_succ");
					}else{
						map.put("busiType", "cancel_fail");
					}
				}else {
					// Otherwise style follows cpid and type: tencent uses 7, 8 or 9; cctv uses 10
					// or 11. For cctv, a type other than "0" or "1" sets no style and no busiType.
					if (orderInfo.getCpid().equals("tencent")) {
						if (type.equals("0")) {//订购成功
							map.put("style", "7");
							map.put("busiType", "tran_succ");
						} 
						else if(type.equals("1")){//取消成功
							map.put("style", "8");
							map.put("busiType", "cancel_succ");
						}else{
							map.put("style", "9");
							map.put("busiType", "cancel_fail");
						}
					}else if (orderInfo.getCpid().equals("cctv")) {
						if (type.equals("0")) {//订购成功
							map.put("style", "10");
							map.put("busiType", "tran_succ");
						} 
						else if(type.equals("1")){//取消成功
							map.put("style", "11");
							map.put("busiType", "cancel_succ");
						}
					}
				}
				// times and orderType are always sent as empty strings.
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				System.out.println("mqReciveUrl=========="+JSON.toJSONString(map));
				//获取访问地址
				String mqReciveUrl=dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}

	}
	
	public void insertOrderMq(OrderInfo orderInfo,String type) {
		// Only tencent/84 and cctv/10081 produce an order notification.
		if ((orderInfo.getCpid().equals("tencent") && orderInfo.getSpid().equals("84"))
				|| (orderInfo.getCpid().equals("cctv") && orderInfo.getSpid().equals("10081"))) {
			try {
				Map<String, String> map = new HashMap<>();
				map.put("userid", orderInfo.getUserid());
				map.put("cpid", orderInfo.getCpid());
				map.put("spid", orderInfo.getSpid());
				// Type "0" sends ordertime and orderchannel. Any other type, including "2", is
				// treated as a cancel and sends canceltime and cancelchannel.
				if (type.equals("0")) {//订购成功
					map.put("status", "0");
					map.put("ordertime", orderInfo.getOrdertime());
					map.put("channel", orderInfo.getOrderchannel());
				}else {//取消成功
					map.put("status", "1");
					map.put("canceltime", orderInfo.getCanceltime());
					map.put("channel", orderInfo.getCancelchannel());
				}
				map.put("type", "vacorder");
				//获取访问地址
				String mqReciveUrl=dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JSON.toJSONString(map));
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
}
