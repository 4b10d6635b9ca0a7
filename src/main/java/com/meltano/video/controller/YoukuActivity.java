/*
 * Checks a request with VipHXService.checkVip, stamps fixed activity values onto it and passes it
 * to giveVip. There is no try/catch, so an exception from either call goes straight to
 * GlobalExceptionHandler, and giveVip runs only after checkVip returns normally.
 */
package com.meltano.video.controller;

import com.meltano.video.annotation.Log;
import com.meltano.video.bean.YoukuHX;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.vip.VipHXService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 优酷活动请求接口
 */
@RestController
public class YoukuActivity
{
    @Autowired
    private VipHXService service;

    /**
    * @Param: [info]
    * @return: com.meltano.video.dto.DataOutPipe
    */
    @Log
    @RequestMapping(value="/youkuHX")
    public DataOutPipe<?> joinActivity(YoukuHX info) throws BussinessException
    {
        DataOutPipe<?> pipe = new DataOutPipe<>();

        // 1、业务校验
        service.checkVip(info);
        // These values are set after the check and overwrite what the caller sent. userval becomes
        // a copy of userid.
        info.setActivetype("youku1168");
        info.setUsertype("4");
        info.setUserval(info.getUserid());
        // 2、调用发放接口
        service.giveVip(info);

        return pipe;
    }
}
