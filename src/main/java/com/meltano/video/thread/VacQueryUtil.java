/*
 * Static helpers that query a user's subscription state. queryVAC sends the same encrypted-userid
 * GET as VacQueryThread, with a 5000 timeout, and returns the parsed JSON or null. queryCAP posts
 * a signed JSON body to a URL held in the dictionary table. getBaseurl rotates through the fixed
 * URL list filled by the static block.
 */
package com.meltano.video.thread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.mapper.DictionaryDao;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.MD5;
import com.meltano.video.util.URLUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VacQueryUtil {

	private static final String MOB_KEY = "YOUR_MOB_KEY";

	/**
	 * Filled once by the static block below; nextIndex is the shared rotation position and is
	 * mutable static state.
	 */
	public static List<String> baseUrls = new ArrayList<String>();
    public static int nextIndex = 0;
    /**
     * Returns entries in list order. With 15 entries, calls return indexes 0 to 14; on the next
     * call nextIndex is 15, so it takes the wrap path.
     */
    public static String getBaseurl() {
        try {
			if (nextIndex >= 0 && nextIndex < baseUrls.size()) {
				return baseUrls.get(nextIndex++);
			}

			// On wrap, index 0 is returned now and nextIndex is set to 1, so the following call
			// returns index 1.
			nextIndex = 1;
		} catch (Exception e) {
		}
        // The catch covers only the try block, so if the list were empty this get would throw
        // IndexOutOfBoundsException to the caller.
        return baseUrls.get(0);
    }

	static{
		
		baseUrls.add("http://10.199.99.136:8051/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.136:8052/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.136:8053/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.141:8051/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.141:8052/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.141:8053/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.142:8051/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.142:8052/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.142:8053/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.160:8051/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.160:8052/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.160:8053/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.161:8051/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.161:8052/videoif/vacqry.do");
		baseUrls.add("http://10.199.99.161:8053/videoif/vacqry.do");

		
		
	}
	/**
	 * Returns null when encoding, URL building, the GET or the parse throws.
	 */
	public static JSONObject queryVAC(VipInfo vipinfo) {
		try {
             String baseurl = "http://10.199.99.147:8092/videoif/vacqry.do";

			Map<String, String> param = new HashMap<String, String>();
			String mobType = vipinfo.getMobtype();

			String pwd = vipinfo.getPwd();
			String userid = vipinfo.getUserid();

			if ("1".equals(mobType)) {
				userid = AESUtil.encrypt(userid, MOB_KEY);
			}

			userid = DesUtil.encode(userid, pwd);
			userid = URLEncoder.encode(userid, "utf-8");
			String channel = vipinfo.getChannel() == null ? "" : vipinfo.getChannel();
			param.put("apptype", "2");
			param.put("channel", channel);
			param.put("userid", userid);
			param.put("cpid", vipinfo.getCpid());
			param.put("spid", vipinfo.getSpid());

			String url = URLUtil.mapToUrl(baseurl, param);
			System.out.println(url);

			String resp = null;
			try {
				resp = URLUtil.get(url, 5000);
				// Because the method returns here, the print below runs only when the GET or the
				// parse has thrown.
				return JSONObject.parseObject(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("QUERY VAC resp-----" + resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public static JSONObject queryCAP(VipInfo vipinfo, DictionaryDao dictionaryDao) {
		Map<String,String> param = new HashMap<String ,String>();
		try{

			String baseUrl = dictionaryDao.getValue("queryCapOrderUrl");

			String userid = vipinfo.getUserid();
			String cpid = vipinfo.getCpid();
			String spid = vipinfo.getSpid();
			String channel = "kcqueryorder";
			// Unlike queryVAC, the user id gets only DES encoding with this fixed key, whatever
			// the mobtype.
			String pwd = "YOUR_DES_KEY";

			userid = DesUtil.encode(userid, pwd);
			// Unix time in whole seconds; for example, 12345678 ms becomes "12345".
			String timestamp = System.currentTimeMillis()/1000 + "";

			// The MD5 covers cpid, spid, the encoded userid, channel, timestamp and the key, in
			// that order; the key itself is not among the posted fields.
			String signature = cpid + spid + userid + channel + timestamp + pwd;
			signature = MD5.MD5Encode(signature);

			param.put("channel", channel);
			param.put("userid", userid);
			param.put("cpid", cpid);
			param.put("spid", spid);
			param.put("apptype", "2");
			param.put("timestamp", timestamp);
			param.put("signature", signature);

			// The body is sent as JSON with a 5000 timeout; any exception here or in the parse
			// returns null.
			String resp = URLUtil.postJson(baseUrl, JSON.toJSONString(param),5000);

			return  JSONObject.parseObject(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
