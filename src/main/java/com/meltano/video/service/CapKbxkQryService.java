/*
 * Gathers a user's account status and card-department credit-control data through two
 * CapOrderService queries and merges both JSON replies, together with cpid and spid, into one
 * CapKbxkQryBean. That bean is always handed to CapKbxkQryDao as a log row. Only a CAP response
 * code of "0004" stops the caller, surfacing as BussinessException cap0004.
 */
package com.meltano.video.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.CapKbxkQryBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CapKbxkQryDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
* 功能描述: 账户状态及卡部信控查询
*/
@Component
public class CapKbxkQryService {

	private static final Logger log = LoggerFactory.getLogger("capkbxk");

	@Autowired
	CapOrderService capOrderService;

	@Autowired
	CapKbxkQryDao capKbxkQryDao;

	/**
	 * Fields stay "" when a query returns null, and become null when a key is missing from a
	 * reply. Any non-business exception, such as a failed query or bad JSON, is swallowed, so the
	 * method returns normally with a partly filled bean.
	 */
	public void capKbxkQry(String userid, String cpid, String spid) throws BussinessException {
		String BRAND_CODE = "";
		String REMOVE_TAG = "";
		String ACT_TAG = "";
		String RSP_CODE = "";
		String CUST_STATUS = "";

		String valiVal = "";
		String level = "";
		CapKbxkQryBean capKbxkQryBean = new CapKbxkQryBean();
		String capqrydata = "";
		String xkqrydata = "";
		try {
			// 查询Cap
			capqrydata = capOrderService.capQuery(userid);
			if (capqrydata != null) {
				JSONObject capqryJson = JSON.parseObject(capqrydata);
				BRAND_CODE = capqryJson.getString("BRAND_CODE");
				REMOVE_TAG = capqryJson.getString("REMOVE_TAG");
				ACT_TAG = capqryJson.getString("ACT_TAG");
				RSP_CODE = capqryJson.getString("RSP_CODE");
				CUST_STATUS = capqryJson.getString("CUST_STATUS");
			}
			// 查询卡部信控
			xkqrydata = capOrderService.kbxkQuery(userid);
			if (xkqrydata != null) {
				JSONObject capqryJson = JSON.parseObject(xkqrydata);
				valiVal = capqryJson.getString("valiVal");
				level = capqryJson.getString("level");
			}
			capKbxkQryBean.setUserid(userid);
			capKbxkQryBean.setActtag(ACT_TAG);
			capKbxkQryBean.setBrandcode(BRAND_CODE);
			capKbxkQryBean.setCuststatus(CUST_STATUS);
			capKbxkQryBean.setRemovetag(REMOVE_TAG);
			capKbxkQryBean.setRspcode(RSP_CODE);
			capKbxkQryBean.setUserlevel(level);
			capKbxkQryBean.setValival(valiVal);
			capKbxkQryBean.setCpid(cpid);
			capKbxkQryBean.setSpid(spid);
			// The cap0004 check comes after the bean is filled, so the stored log row still holds
			// the full query result.
			if ("0004".equals(RSP_CODE)) {
				throw new BussinessException("cap0004", "错误码cap0004");
			}
		} catch (Exception e) {
			// 只向上抛出业务异常，其它异常忽略
			if (e instanceof BussinessException) {
				// Rethrown as a new exception with the same code and message; the catch drops
				// every other exception type.
				throw new BussinessException(((BussinessException) e).getCode(), e.getMessage());
			}
		} finally {
			log.info("Cap查询结果:" + capqrydata + " 卡部信控查询结果:" + xkqrydata);
			// A failed insert is only printed, so it never replaces the business exception or the
			// normal return.
			try {
				capKbxkQryDao.insertCapKbxkLog(capKbxkQryBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
