/*
 * Guards VAC orders for a fixed set of cpid/spid pairs: tencent with spid 84 to 89, and cctv with
 * 10081. canOrder takes a Redis counter as a per-user lock and rejects users with an existing
 * recorded order. saveVacOrder records successful results and deletes the same key, so calls are
 * expected in that order. checkRedis and saveVacOrder must build the key identically. Other pairs
 * pass through untouched.
 */
package com.meltano.video.service;

import com.meltano.video.bean.OrderInfo;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.VacOrderDao;
import com.meltano.video.redis.RedisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VacControlService {
    @Autowired
    private RedisService redisService;

    @Autowired
    private VacOrderDao vacOrderDao;

    /**
     * Only BussinessException is rethrown; any other exception is printed and swallowed, letting
     * the order proceed.
     */
    public void canOrder(OrderInfo orderInfo) throws BussinessException {
        try {
            if (orderInfo.getCpid().equals("tencent") && (orderInfo.getSpid().equals("84") || orderInfo.getSpid().equals("85") || orderInfo.getSpid().equals("86") || orderInfo.getSpid().equals("87") || orderInfo.getSpid().equals("88") || orderInfo.getSpid().equals("89"))
                    || orderInfo.getCpid().equals("cctv") && orderInfo.getSpid().equals("10081")) {
                // The Redis check runs first, so a concurrent duplicate is rejected before the
                // database is queried.
                checkRedis(orderInfo);
                checkOrdered(orderInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BussinessException) {
                throw e;
            }
        }

    }

    /**
     * True when the DAO's count string is "0", meaning no recorded order for this user, cpid and
     * spid.
     */
    public boolean isVac(OrderInfo orderInfo) {

        String countnum = vacOrderDao.getOrderInfo(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid());
        if (countnum.equals("0")) {
            return true;
        }
        return false;
    }

    public void checkRedis(OrderInfo orderInfo) throws BussinessException {
        // incr returns the value after incrementing: the first request sees 1 and passes, while a
        // concurrent second one sees 2 and gets 8001. No expiry is set here; the key lasts until
        // saveVacOrder removes it.
        long count = redisService.incr("vac_" + orderInfo.getCpid() + "_" +
                orderInfo.getSpid() + "_" + orderInfo.getUserid());
        if (count > 1) {
            throw new BussinessException("8001", "并发请求，请稍后再试");
        }
    }

    public void checkOrdered(OrderInfo orderInfo) throws BussinessException {
        String countnum = vacOrderDao.getOrderInfo(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getSpid());
        // Any count other than "0" is treated as an existing order.
        if (!countnum.equals("0")) {
            throw new BussinessException("8002", "重复vac请求，请稍后再试");
        }
    }

    /**
     * Every exception, including a failed insert, is printed and swallowed, so callers never see a
     * failure.
     */
    public void saveVacOrder(OrderInfo orderInfo, String result) {
        try {
            if (orderInfo.getCpid().equals("tencent") && (orderInfo.getSpid().equals("84") || orderInfo.getSpid().equals("85") || orderInfo.getSpid().equals("86") || orderInfo.getSpid().equals("87") || orderInfo.getSpid().equals("88") || orderInfo.getSpid().equals("89"))
                    || orderInfo.getCpid().equals("cctv") && orderInfo.getSpid().equals("10081")) {
                // An order is recorded only for result "0", but the lock key is removed whatever
                // the result, and even when recording fails, so the user can retry.
                try {
                    if (result.equals("0")) {
                        vacOrderDao.insertOrderInfo(orderInfo);
                    }
                } finally {
                    redisService.removeKey("vac_" + orderInfo.getCpid() + "_" +
                            orderInfo.getSpid() + "_" + orderInfo.getUserid());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
