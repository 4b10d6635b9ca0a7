/*
 * Checks the caller's IP address against an allow list for each business type and channel, read
 * through CommConfDao, and raises BussinessException codes on failure. The address comes from the
 * current Spring request, so validate must run on a thread bound to a web request. The first
 * configuration row matching cpid and spid decides the outcome. Other exceptions thrown during the
 * lookup and matching become code 10014 or 10015.
 */
package com.meltano.video.validate;

import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.CommConfDao;
import com.meltano.video.util.IpAddrUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class IpValidate {
    public Logger logger = Logger.getLogger(IpValidate.class);
    @Autowired
    private CommConfDao commConfDao;

    /**
     * IP白名单数据验证
     *
     * @param channel
     * @param busitype
     * @param cpid
     * @param spid
     * @throws BussinessException
     */
    @SuppressWarnings({"rawtypes"})
    public void validate(String channel, String busitype, String cpid, String spid)
            throws BussinessException {
        ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attrs.getRequest();
        String ip = IpAddrUtil.getIpAddr(request);
        try {
            boolean ipMatched = false;
            //查询IP限制配置
            List<Map> ipConfs = commConfDao.getIpLimitConf(busitype, channel);
            // A null or empty list means the business type and channel have no IP rule at all. It
            // is reported with the same code 10011 as an account with no matching row.
            if (ipConfs == null || ipConfs.size() == 0) {
                throw new BussinessException("10011", "IP限制无业务配置信息");
            } else {
                boolean rowMatched = false;
                // A row matches when its CPID is "*", or when CPID equals cpid and SPID equals
                // spid or is "*". Once rowMatched is set, the loop stops at that row because of the
                // break.
                for (Map map : ipConfs) {
                    if ("*".equals(map.get("CPID"))) {
                        rowMatched = true;
                    } else {
                        if (cpid != null && cpid.equals(map.get("CPID"))) {
                            if (spid != null && spid.equals(map.get("SPID"))) {
                                rowMatched = true;
                            } else if ("*".equals(map.get("SPID"))) {
                                rowMatched = true;
                            }
                        }
                    }

                    if (!rowMatched) {
                        continue;
                    } else if (rowMatched) {
                        // An IP of "*" admits any address. Otherwise the field is a "|"-separated
                        // list, and a null or empty field admits no address, which ends in 10005.
                        if ("*".equals(map.get("IP"))) {
                            ipMatched = true;
                        } else {
                            if (map.get("IP") != null && !"".equals(map.get("IP"))) {
                                String[] entries = map.get("IP").toString().split("\\|");
                                for (String s : entries) {
                                    if (s != null && ip != null && s.trim().equals(ip)) {
                                        ipMatched = true;
                                    }
                                    if (!ipMatched) {
                                        if (s.indexOf("*") != -1 && ip.startsWith(s.substring(0, s.indexOf("*")))) {
                                            ipMatched = true;
                                        }
                                    }
                                }
                            }
                        }
                        // Only the first matching row is checked, so a later row that would admit
                        // the address is ignored.
                        break;
                    }
                }

                //未匹配到该账号的配置
                if (!rowMatched) {
                    throw new BussinessException("10011", "IP限制无业务配置信息");
                } else {
                    if (ipMatched) {
                        return;
                    } else {
                        throw new BussinessException("10005", "IP验证失败:" + ip);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Codes raised above pass through unchanged. Other failures are told apart only by
            // whether their message contains "SQLException".
            if (e instanceof BussinessException) {
                throw (BussinessException) e;
            }

            if (e.getMessage() != null && e.getMessage().indexOf("SQLException")
                    != -1) {
                throw new BussinessException("10014", "IP限制验证出现SQLException异常。");
            } else {
                throw new BussinessException("10015", "IP限制验证出现异常，" + e.getMessage());
            }
        }
    }

}
