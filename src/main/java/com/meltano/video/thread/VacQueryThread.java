/*
 * Sends one subscription query for a user to a fixed endpoint on its own thread and only prints
 * the URL and the raw response; nothing is returned or stored. The user id is AES-encrypted with
 * MOB_KEY when mobtype is "1", then DES-encoded with the user's pwd, then URL-encoded before it
 * goes into the query.
 */
package com.meltano.video.thread;

import com.meltano.video.bean.VipInfo;
import com.meltano.video.util.AESUtil;
import com.meltano.video.util.DesUtil;
import com.meltano.video.util.URLUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VacQueryThread extends Thread {
	private VipInfo vipinfo;

	private static final String MOB_KEY = "YOUR_MOB_KEY";
	
	public VacQueryThread(VipInfo vipinfo) {
		this.vipinfo = vipinfo;
	}

	
	@Override
	public void run() {
		try {
			String baseurl = "http://10.199.99.177:8030/videoif/vacqry.do";
			
			Map<String, String> param = new HashMap<String, String>();
			String mobType = vipinfo.getMobtype();
			
			String pwd = vipinfo.getPwd();
			String userid = vipinfo.getUserid();
			
			// The AES step must come before DES, because the DES step encodes whatever this
			// produces.
			if("1".equals(mobType)) {
				userid = AESUtil.encrypt(userid, MOB_KEY);
			}
			
			userid = DesUtil.encode(userid, pwd);
			userid = URLEncoder.encode(userid, "utf-8");
			// A null channel is sent as an empty value instead of being dropped.
			String channel = vipinfo.getChannel() == null ? "" : vipinfo.getChannel();
			param.put("apptype", "2");
			param.put("channel", channel);
			param.put("userid", userid);
			param.put("cpid", vipinfo.getCpid());
			param.put("spid", vipinfo.getSpid());
			
			String url = URLUtil.mapToUrl(baseurl, param);
			System.out.println(url);

			String resp = null;
			// If the GET fails, the trace is printed, resp stays null, and the line below prints
			// "null".
			try {
				resp = URLUtil.get(url);
			} catch (Exception e) {
			e.printStackTrace();
			}
			System.out.println("QUERY VAC resp-----" + resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
