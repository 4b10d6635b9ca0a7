/*
 * Checks a user's plan against a configured rule and returns the user's brand. queryEcb loads the
 * rule for cpid, spid and province, and calls the ecbUrl2 endpoint only when the rule exists with
 * status 0. It returns the brand from the reply, or "" when there is no rule or no brand. When the
 * rule lists limited plans, a user whose plan matches one is rejected unless ecbOrderWhiteDao
 * finds them on the whitelist.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.ECBBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.mapper.ECBConfigDao;
import com.meltano.video.mapper.EcbOrderWhiteDao;
import com.meltano.video.util.URLUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 鹅视界第三方能力接口调用，用户套餐信息查询
 *
 */
@Component
public class EcbService {
	
	@Autowired
	private ECBConfigDao ecbConfigDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private EcbOrderWhiteDao ecbOrderWhiteDao;
	
	// 根据配置规则判断用户是否有黑名单中套餐
	public String queryEcb(String userid,String cpid,String spid,String province) throws BussinessException{
		String brand="";
		
		// 通过规则判断是否查询
		ECBBean bean=ecbConfigDao.queryEcbConfig(cpid,spid,province);
		// A missing rule or any status other than 0 skips the query and returns "".
		if(bean!=null&&bean.getStatus()==0){
			String result=null;
			try{
				result=URLUtil.get(dictionaryDao.getValue("ecbUrl2")+"?userid="+userid+"&cpid="+cpid+"&spid="+spid, NumberUtils.toInt(dictionaryDao.getValue("ecbTimeout")));
			}
			catch(Exception e){
				// Timeouts and connection errors are both reported as 8006.
				throw new BussinessException("8006", "调用三户套查询接口失败");
			}
			if(result==null){
				throw new BussinessException("8006", "调用三户套查询接口失败null");
			}
			JSONObject obj=JSON.parseObject(result);
			// resultCode "10003" is accepted like "0", and any other code is thrown as the error
			// code.
			if(!obj.get("resultCode").toString().equals("0")&&!obj.get("resultCode").toString().equals("10003")){
				throw new BussinessException(obj.get("resultCode").toString(),"用户三户查询结果异常");
			}
			
			if(obj.get("brand")!=null&&!"".equals(obj.get("brand"))){
				brand=obj.get("brand").toString();
			}
			
			if(StringUtils.isNotEmpty(bean.getLimit())&&obj.get("pacakge")!=null&&StringUtils.isNotEmpty(obj.get("pacakge").toString())){
				// 限制套餐以||分隔
				String[] limits=bean.getLimit().split("\\|\\|");
				
				if(limits!=null&&limits.length>0){
					for(String limit:limits){
						if(obj.get("pacakge").toString().contains(limit.replaceAll("\\*",""))){
							// The whitelist is checked only after a limit matches. A whitelisted
							// user passes every limit, while for anyone else the first match
							// throws 10004.
							if(!ecbOrderWhiteDao.queryEcbJoinWhite(cpid, spid, province, userid)){
								throw new BussinessException("10004", "三户套餐限制");
							}
						}
					}
				}
			}
		}
		return brand;
	}

}
