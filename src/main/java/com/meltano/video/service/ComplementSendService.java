/*
 * Sends make-up VIP memberships to a user account record and records what was sent. Before
 * sending, checkSendVip checks the caller's IP against a '|'-separated list stored under
 * "complementSend". It then takes a redis counter key built from activity, cpid, spid and userid,
 * and fills in the allowed give count. sendVip uses that count and releases the same key in its
 * finally block, so checkSendVip must run before sendVip. sendVip either marks the account as
 * already given, using existing log rows, or calls complementSend, which resolves the VIP id and
 * password, calls vipChangeUtil.regetVip with an order id built from the account, then updates the
 * account and the monthly give record. updateJoinAccount writes a request's outcome back by order
 * id.
 */
package com.meltano.video.service;

import com.meltano.video.bean.ActivityConfigBean;
import com.meltano.video.bean.VipAccountBean;
import com.meltano.video.bean.VipInfo;
import com.meltano.video.bean.VipLogBean;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ActivityConfigDao;
import com.meltano.video.mapper.ComplementSendDao;
import com.meltano.video.mapper.VipGiveDao;
import com.meltano.video.redis.RedisService;
import com.meltano.video.util.IpAddrUtil;
import com.meltano.video.util.VipChangeUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ComplementSendService {

    /**
     * Logs go to the logger named "complementsend", not to one named after this class.
     */
    private static final Logger log = LoggerFactory.getLogger("complementsend");

    @Autowired
    private ComplementSendDao complementSendDao;

    @Autowired
    RedisService redisService;
    
    @Autowired
    ActivityConfigDao activityConfigDao;
    
    @Autowired
	ActivityVipConfigService  vipConfigService;
    @Autowired
    private VipChangeUtil vipChangeUtil;
    
    @Autowired
    private  VipGiveDao vipGiveDao;

    /**
     * The steps run in this order: IP check, then redis key, then give count. A rejected IP never
     * touches redis. A concurrency rejection leaves the key alone, because it belongs to the call
     * already in flight.
     */
    public void checkSendVip(VipAccountBean vipAccount) throws BussinessException {
        // Holds the permitted caller IPs as one string separated by '|'.
        String ips=complementSendDao.getLimitIp("complementSend");
    	 checkip(ips);
    	 //	redis加入并发判断 ,控制同一时刻同一活动、产品、号码只能执行一条补送会员
         checkredis(vipAccount);
         //获取配置的领取会员个数，没有fhspid时只领一条
         checkVipGiveCount(vipAccount);
    }
    
    private void  checkredis(VipAccountBean vipAccountBean) throws BussinessException {
    	  // The counter is incremented before any check, so only the first caller for this
    	  // activity, cp, sp and user combination sees 1; any later call fails until the key is
    	  // removed, which happens when sendVip ends or the give count cannot be read.
    	  long count=redisService.incr("sendvip_"+vipAccountBean.getActivitytype()+"_"+vipAccountBean.getCpid()+"_"+vipAccountBean.getSpid()+"_"+vipAccountBean.getUserid());
    	  if(count>1){
    		  throw new BussinessException("8001", "并发请求，请稍后再试");
    	  }
    }
    
    //获取配置的领取会员个数，没有fhspid时只领一条
    public void checkVipGiveCount(VipAccountBean vipAccountBean){
    	try {
    	 // With an fhspid, the quota comes from the activity config's givecount string, for
    	 // example "3" becomes 3. A missing config or a non-numeric value throws here and is
    	 // caught below.
    	 if(!StringUtils.isEmpty(vipAccountBean.getFhspid())) {
    		 ActivityConfigBean config = activityConfigDao.getConfig(vipAccountBean.getActivitytype());
    		 vipAccountBean.setGivecount(Integer.parseInt(config.getGivecount()));
    	 }else {
    		 vipAccountBean.setGivecount(1);
    	 }
    	}catch(Exception e) {
    		log.info("获取会员领取个数失败, "+vipAccountBean.getUserid());
    		redisService.removeKey("sendvip_"+vipAccountBean.getActivitytype()+"_"+vipAccountBean.getCpid()+"_"+vipAccountBean.getSpid()+"_"+vipAccountBean.getUserid());
    		throw e;
    	}
    }

    /**
     * The passed bean is used only for its id and is replaced by the stored row. A missing row, or
     * a row without a userid, is rejected with 8010.
     */
    public VipAccountBean checkData(VipAccountBean vipAccount) throws BussinessException {
        vipAccount = complementSendDao.findById(vipAccount.getId());
        if (vipAccount == null || StringUtils.isEmpty(vipAccount.getUserid())) {
            throw new BussinessException("8010", "id数据异常");
        }
        return vipAccount;
    }
    
    private void checkip(String ips) throws BussinessException{

        // Needs a thread bound to an HTTP request. Spring returns null attributes outside one.
        ServletRequestAttributes attributes =(ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request=attributes.getRequest();
        // The bar is escaped because split takes a regex, so "a|b" gives two entries. Entries are
        // compared exactly, with no trimming.
        List<String> list= Arrays.asList(ips.split("\\|"));
        System.out.println("ips: "+list);
        // Only the trimmed client IP is compared against the list.
        String ip = IpAddrUtil.getIp(request).trim();
        System.out.println("返回的ip是："+ip);
        log.info("ip:"+ip);
        if (!list.contains(ip)) {
            throw new BussinessException("10009","ip地址校验失败: "+ip);
       	}
    }
   
    public void sendVip(VipAccountBean vipAccount) throws Exception {
    	// The concurrency key taken in checkSendVip is released however the send ends.
    	try {
    	// Status "3" and status "4" are rejected before any lookup, and the finally block still
    	// releases the key.
    	if("3".equals(vipAccount.getVipstatus())){
    		throw new BussinessException("9999", "会员补送中，请稍后查看");
    	}
    	if("4".equals(vipAccount.getVipstatus())){
    		 throw new BussinessException("9090", "该活动已暂停赠送会员");
    	}
        // Existing log rows and time values for the account are taken as evidence of an earlier
        // give. The first time value becomes viptime.
        List<VipLogBean> vipLogs = complementSendDao.findVipLog(vipAccount);
        List<String> times =  complementSendDao.findBySpid(vipAccount);
       
    //补送会员，如果有个数限制，如果已领的会员个数大于或者等于配置的个数，不能领取会员
    	if(!StringUtils.isEmpty(vipAccount.getFhspid())) {
    		 // With an fhspid, the quota is enforced: for example, givecount 2 and count 2 closes
    		 // the account status and rejects with 8005.
    		 Integer count=null;
    		 count = complementSendDao.findCount(vipAccount);
    		 
    		 if(count>=vipAccount.getGivecount()) {
    			 complementSendDao.updateStatus(vipAccount);
    			 //会员领取数量已达上限, 修改用户状态
    			 throw  new BussinessException("8005", "会员领取数量已达到可领会员数");
    		 }
    		 // When both logs and times exist, the monthly record decides the path. A positive
    		 // count means this month was already given, so the account is filled from the log
    		 // instead of sending again. The count string must parse as an integer.
    		 if(vipLogs.size()>0&&times.size()>0){
    			 String num = vipGiveDao.getVipGiveInfoByTime(vipAccount.getUserid(),vipAccount.getCpid(),vipAccount.getSpid(),vipAccount.getActivitytype(),vipAccount.getMonthtime());
    			 if(Integer.parseInt(num)>0) {
            		 vipAccount.setViptime(times.get(0));
            		 vipAccount.setVipstatus("0");
            		 vipAccount.setViptype("2");
            		 // viptype stays "2" unless there is exactly one log with a non-null type. In
            		 // that case type 1 gives "1" and any other type gives "2".
            		 if(vipLogs.size()==1){
            			 VipLogBean vipLogBean = vipLogs.get(0);
            			  if(vipLogBean.getType()!=null){
            				  vipAccount.setViptype(1==vipLogBean.getType()?"1":"2"); 
            			  }
            		 }
            		 complementSendDao.updateAccount(vipAccount);
            		 // The count is re-read after the update so the status closes once the quota
            		 // is reached. 8005 is thrown either way so the caller queries again.
            		 count = complementSendDao.findCount(vipAccount);
           		 	 if(count>=vipAccount.getGivecount()) {
           		 		 complementSendDao.updateStatus(vipAccount);
           		 	 }
           		 	 throw  new BussinessException("8005","会员已领取，请重新查询");
            	 }else {
            		 // No monthly record yet, so the membership is sent and the quota is
            		 // re-checked.
            		 complementSend(vipAccount);
            		 count = complementSendDao.findCount(vipAccount);
            		 if(count>=vipAccount.getGivecount()) {
            			 complementSendDao.updateStatus(vipAccount);
            		 }
            	 }
    		 }else {
    			 // Without both logs and times, the membership is sent directly, followed by the
    			 // same quota re-check.
    			 complementSend(vipAccount);
    			 count = complementSendDao.findCount(vipAccount);
    			 if(count>=vipAccount.getGivecount()) {
        			 complementSendDao.updateStatus(vipAccount);
        		 }
    		 }
    	}else {
    		 // Without an fhspid only one give is allowed. A non-null first log and a non-null
    		 // first time mark it as already given.
    		 if(vipLogs.size() > 0 && vipLogs.get(0)!=null && times.size()>0 && times.get(0)!=null){
    			 VipLogBean vipLogBean = vipLogs.get(0);
    			 String   givetime=times.get(0);
    			  if(vipLogBean.getType()!=null){
    				  vipAccount.setViptype(1==vipLogBean.getType()?"1":"2"); 
    			  }
    			  // requestid is taken from the log's requestid, or from its orderid when
    			  // requestid is empty.
    			  vipAccount.setRequestid(StringUtils.isEmpty(vipLogBean.getRequestid())?vipLogBean.getOrderid():vipLogBean.getRequestid());
    			  vipAccount.setViptime(givetime);
    			  vipAccount.setVipstatus("0");
    			  complementSendDao.updateAccount(vipAccount);
    			  throw  new BussinessException("8005","会员已领取，请重新查询");
    	    }else {
    	    	 complementSend(vipAccount);
    	    }
    	}
    	} finally {
    		redisService.removeKey("sendvip_"+vipAccount.getActivitytype()+"_"+vipAccount.getCpid()+"_"+vipAccount.getSpid()+"_"+vipAccount.getUserid());
    	}
    }
    
    /**
     * Each failure is logged with the userid and rethrown unchanged. The caller's finally block
     * then releases the key.
     */
    private void complementSend(VipAccountBean vipAccount) throws Exception  {
        try {
             vipAccount.setRevipid(getRevipid(vipAccount));
             //根据会员ID 查询会员密码
             String vippwd = complementSendDao.getVipConfig(vipAccount.getRevipid());
             if ( StringUtils.isEmpty(vippwd)) {
                 throw new BussinessException("9109", "补送会员配置异常，请联系管理员");
             }
             vipAccount.setVippwd(vippwd);

             // Only the exact string "0" lets the send go on. Any other count rejects with 8004.
             String countnum = vipGiveDao.getVipGiveInfoByTime(vipAccount.getUserid(),vipAccount.getCpid(),vipAccount.getSpid(),vipAccount.getActivitytype(),vipAccount.getMonthtime());
             	 if(!countnum.equals("0")) {
             		 throw new BussinessException("8004", "该月已领取");
             	 }
             	 String remark=null;
             	// The remark is set only for two specific cpid values and stays null otherwise.
             	if("tencent".equals(vipAccount.getCpid())) {
             		remark="会员产品";
             	}
             	 if("keep".equals(vipAccount.getCpid())) {
             		 remark = vipAccount.getUserid();
             	 }
             		 //订单号: 月份 + "03" + 号码_活动_产品
             		 String orderid=vipAccount.getMonthtime()+"03"+vipAccount.getUserid()+"_"+vipAccount.getActivitytype()+"_"+vipAccount.getSpid();
                     // The order id depends only on month, user, activity and spid. For monthtime
                     // M, user U, activity A and spid S it is "M03U_A_S", so the same month always
                     // produces the same id.
                     vipChangeUtil.regetVip(vipAccount,orderid,remark);
                     // viptime is taken from the log row for this order id, or is the current time
                     // in yyyyMMddHHmmss. viptype "3" marks sends made by this path.
                     String viptime = complementSendDao.findVipLogByRequestid(orderid);
                     String currenttime=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                     vipAccount.setViptime(viptime==null?currenttime:viptime);
                     vipAccount.setViptype("3");
                     complementSendDao.updateAccount(vipAccount);
                     // The monthly give record is written only after the account update, and the
                     // redis key is cleared last; after a failure above sendVip clears it.
                     vipGiveDao.saveVipGiveByMonth(vipAccount.getUserid(),vipAccount.getCpid(),vipAccount.getSpid(),vipAccount.getActivitytype(),vipAccount.getMonthtime());
             redisService.removeKey("sendvip_"+vipAccount.getActivitytype()+"_"+vipAccount.getCpid()+"_"+vipAccount.getSpid()+"_"+vipAccount.getUserid());
            
        }catch (Exception  e){
            e.printStackTrace();
            log.info("补送会员失败,"+vipAccount.getUserid() + "===="+e.getMessage());
            throw e;
        }
       
    }
    /**
     * Two spid values map to fixed ids. Any other spid resolves a vipid from spid and activity
     * type and then looks up its revipid, rejecting with 9109 when no vipid is configured.
     */
    private String   getRevipid(VipAccountBean vipAccount) throws BussinessException {
    	 String revipid;
    	 // directype is fetched for every spid but only read in the general branch.
    	 String directype = complementSendDao.getDirectype(vipAccount.getSpid());
	  	      if("954".equals(vipAccount.getSpid())) {
	  	    	revipid = "20730";
	  	      }else if("99133542".equals(vipAccount.getSpid())) {
	  	    	revipid = "20738";
	  	      }else {
	  	    	  String vipid = complementSendDao.getvipid(vipAccount.getSpid(),vipAccount.getActivitytype());
	            	 if(StringUtils.isEmpty(vipid)) {
	            		 throw new BussinessException("9109", "补送会员配置异常，请联系管理员");
	            	 }
	            	 revipid = complementSendDao.getRevipid(vipid);
	            	  //directype为3时按是否首月选择vipid,配置上是前面首月，后面非首月
	            	  if(!StringUtils.isEmpty(directype)&&"3".equals(directype)) {
	            		  // With directype "3", the value is a comma list: "x,y" yields x when
	            		  // isfirstmonth is "1" and y otherwise. A single entry is used as is.
	            		  String[] vipids = revipid.split(",");
	            		  if(1==vipids.length) {
	            			  revipid = vipids[0];
	            		  }else {
	            			  if(!StringUtils.isEmpty(vipAccount.getIsfirstmonth())&&"1".equals(vipAccount.getIsfirstmonth())) {
	            				  revipid=vipids[0];
	            			  }else {
	            				  revipid=vipids[1];
	            			  }
	            		  }
	            		 
	            	 }
	  	      }
		    
	       return revipid;
	    }

    /**
     * A fresh bean keyed by orderid is written back. A resultcode that is non-empty and not "0"
     * stores the error. A null, empty or "0" resultcode marks success, with viptype taken from the
     * activity type and viptime from the log or from now.
     */
    public void updateJoinAccount(VipInfo activityInfo,String resultcode,String msg,String orderid){
        VipAccountBean vipAccount = new VipAccountBean();
        vipAccount.setRequestid(orderid);
        if(!"0".equals(resultcode) && !StringUtils.isEmpty(resultcode)){
            vipAccount.setErrorinfo(msg);
            vipAccount.setResultcode(resultcode);
        }else{
            vipAccount.setViptype(activityInfo.getType() == 1?"1":"2");
            vipAccount.setVipstatus("0");
            String viptime = complementSendDao.findVipLogByRequestid(orderid);
            String currenttime=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            vipAccount.setViptime(viptime==null?currenttime:viptime);
        }
        vipAccount.setUserid(activityInfo.getUserid());
        vipAccount.setActivitytype(activityInfo.getActivetype());
        vipAccount.setSpid(activityInfo.getSpid());
        // Whichever branch ran, userid, activity type and spid are set before the update.
        complementSendDao.updateRequestid(vipAccount);
    }



    
}
