/*
 * Answers a channel's flow-usage query only after a chain of checks, each of which throws
 * BussinessException with its own code. checkBusi first rejects empty fields, then stale
 * timestamps, then channels that fail validation or the IP check, and last bad signatures. When
 * every check passes, findUsedFlow reads a base summary and a detail list from FlowDao with the
 * same query bean and attaches the list to the summary.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ChannelBean;
import com.meltano.video.bean.FlowQueryBean;
import com.meltano.video.bean.FlowUsedBean;
import com.meltano.video.bean.FlowUsedDetail;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ChannelDao;
import com.meltano.video.mapper.CommConfDao;
import com.meltano.video.mapper.FlowDao;
import com.meltano.video.util.MD5;
import com.meltano.video.validate.IpValidate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class FlowService {
	@Autowired
	private ChannelDao channelDao;
	@Autowired
	private FlowDao flowDao;
	@Autowired
	private CommConfDao commConfDao;
	@Autowired
	private IpValidate ipValidate;
	@Autowired
	private ChannelValidate channelValidate;
	
	public FlowUsedBean findUsedFlow(FlowQueryBean flowQueryBean) throws Exception{
		//校验业务异常
		checkBusi(flowQueryBean);
		
		//得到流量基本信息
		FlowUsedBean flowUsedBean=flowDao.findUsedFlowBase(flowQueryBean);
		
		//得到流量明细
		List<FlowUsedDetail> detail=flowDao.findUsedFlowDetail(flowQueryBean);
		flowUsedBean.setDetails(detail);
		
		return flowUsedBean   ;
	}
	

	//校验业务异常
	public void checkBusi(FlowQueryBean flowQueryBean)  throws Exception{
		//参数为空校验
		checkQueryCondition(flowQueryBean);
		
		//安全性校验
		valiTimestamp(flowQueryBean);
		// The channel row must be loaded before valiSign runs, because the signature check needs
		// that row's password.
		channelValidate.validate(flowQueryBean.getChannel());
		ChannelBean channelBean=channelDao.queryChannel(flowQueryBean.getChannel());
		ipValidate.validate(flowQueryBean.getChannel(), "1", null, null);
		valiSign(flowQueryBean, channelBean.getPassword());
	}


	/**
	 * All four checks use code 10002, and the first empty field in this order sets the message.
	 * StringUtils.isEmpty treats both null and "" as empty.
	 */
	private void checkQueryCondition(FlowQueryBean flowQueryBean)  throws Exception{
		if(StringUtils.isEmpty(flowQueryBean.getStartdate())){
			throw new BussinessException("10002","开始时间不能为空");
		}
		if(StringUtils.isEmpty(flowQueryBean.getEnddate())){
			throw new BussinessException("10002","结束时间不能为空");
		}
		if(StringUtils.isEmpty(flowQueryBean.getTimestamp())){
			throw new BussinessException("10002","Timestamp不能为空");
		}
		if(StringUtils.isEmpty(flowQueryBean.getSign())){
			throw new BussinessException("10002","Sign不能为空");
		}
	}
	
	private void valiTimestamp(FlowQueryBean flowQueryBean) throws Exception{
		if(StringUtils.isEmpty(flowQueryBean.getTimestamp())){
			throw new BussinessException("10001","timestamp不能为空");
		}
		// A non-numeric timestamp reads as 0, so it is rejected below as expired with 10002.
		long timestamp=NumberUtils.toLong(flowQueryBean.getTimestamp());
		long localTimestamp=System.currentTimeMillis();
		try {
			// Accepts timestamps up to three minutes (180000 ms) either side of the server clock.
			// For example, with a server time of 1000000200000 and a request time of 1000000000000
			// the difference is 200000 ms, so the request is rejected, while a request 60000 ms
			// ahead passes.
			if(localTimestamp-timestamp>1000*60*3 || localTimestamp-timestamp<-1000*60*3){
				throw new BussinessException("10002","timestamp已失效");
			}
		} catch (Exception e) {
			if(e instanceof BussinessException){
				throw e;
			}else{
				throw new BussinessException("10002","timestamp已失效");
			}
		}
	}
	
	/**
	 * A mismatch thrown inside the try is caught and replaced, so a mismatch and any failure while
	 * building the signature both end as the same 10006 error. The comparison is case-sensitive.
	 */
	private void valiSign(FlowQueryBean flowQueryBean, String password) throws BussinessException{
		try {
			String localSign=getSign(flowQueryBean,password);
			if(!localSign.equals(flowQueryBean.getSign())) {
				throw new BussinessException("10006","签名校验失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("10006","签名校验失败");
		}
	}
	
	/**
	 * Joins the fields in alphabetical order of their names with no separators, writing null
	 * fields as empty, then appends the password and returns the MD5 of the result. For example,
	 * channel "c1", enddate "E", startdate "S", timestamp "T", the other fields null and password
	 * "pw" give "c1ESTpw".
	 */
	private String getSign(FlowQueryBean flowQueryBean, String password) throws Exception{
		if(flowQueryBean==null){
			return "";
		}
		StringBuilder sb=new StringBuilder();
		sb.append(flowQueryBean.getChannel())
		.append(flowQueryBean.getCpid()==null?"":flowQueryBean.getCpid())
		.append(flowQueryBean.getEnddate()==null?"":flowQueryBean.getEnddate())
		.append(flowQueryBean.getPage()==null?"":flowQueryBean.getPage())
		.append(flowQueryBean.getSize()==null?"":flowQueryBean.getSize())
		.append(flowQueryBean.getSpid()==null?"":flowQueryBean.getSpid())
		.append(flowQueryBean.getStartdate()==null?"":flowQueryBean.getStartdate())
		.append(flowQueryBean.getTimestamp()==null?"":flowQueryBean.getTimestamp())
		.append(flowQueryBean.getUserid()==null?"":flowQueryBean.getUserid())
		.append(password);
		return MD5.MD5Encode(sb.toString());
	}
	
	public static void main(String[] args) throws ParseException {
		Map<String, String> map=new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("aa","aa");
				put("ac","ac");
				put("d","d");
				put("b","");
			}};
		for (String key : map.keySet()) {
			System.out.println(key+",");
			
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");

		Date date=sdf.parse("20190724010101");
		System.out.println(date.getTime());
	}
	

	
}
