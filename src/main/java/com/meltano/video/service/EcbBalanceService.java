/*
 * Queries a user's account balance only for cpid "tencent", spid "84" and province "云南", and
 * returns normally for everything else. The balance URL and timeout come from dictionaryDao. The
 * method throws unless the reply has resultCode "0" and a numeric balance of at least 20 yuan. The
 * balance is reported in fen.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.util.URLUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EcbBalanceService {
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
	public void queryEcbBalance(String userid,String cpid,String spid,String province) throws BussinessException{
		System.out.println("余额查询接口："+userid+",     "+cpid+",     "+spid+",     "+province);
		if(cpid.equals("tencent")&&spid.equals("84")&&StringUtils.isNotEmpty(province)&&province.equals("云南")){// 区分总公司用户和省份
			String result=null;
			// A failed HTTP call is only printed, which leaves result null so it is reported as
			// 9072.
			try{
				result=URLUtil.get(dictionaryDao.getValue("ecbBalanceUrl")+"?userid="+userid+"&cpid="+cpid+"&spid="+spid, NumberUtils.toInt(dictionaryDao.getValue("ecbTimeout")));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(result==null){
				throw new BussinessException("9072", "用户余额查询失败");
			}
			System.out.println("用户余额查询："+result);
			JSONObject obj=JSON.parseObject(result);
			
			// 正常EBC查询账户余额
			if(!obj.get("resultCode").toString().equals("0")){
				// The partner's own resultCode and errorInfo are passed on as the error.
				throw new BussinessException(obj.get("resultCode").toString(),obj.getString("errorInfo"));
			}
			
			String balance=obj.getString("balance");

			if(!NumberUtils.isNumber(balance)){
				throw new BussinessException("9073", "用户余额查询结果异常");
			}
			
			// 接口查询余额以分为单位，余额不足20元则不允许
			System.out.println("余额查询接口："+NumberUtils.toLong(balance)/100);
			// Integer division truncates. A balance of "1999" gives 19 and is rejected, while
			// "2000" gives 20 and passes.
			if(NumberUtils.toLong(balance)/100<20){
				throw new BussinessException("9074", "用户余额不足");
			}
			
		}
		
	}
}
