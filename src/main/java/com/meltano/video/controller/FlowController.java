/*
 * Serves the queryUsedFlow endpoint: the request is checked by FlowService, held to a per-channel
 * visit limit, given a row window from page and size, and passed to findUsedFlow, whose result
 * becomes the response data. Any failure is rethrown as a BussinessException, and each call logs
 * its code, message and data as one JSON line.
 */
package com.meltano.video.controller;

import com.alibaba.fastjson.JSON;
import com.meltano.video.bean.FlowQueryBean;
import com.meltano.video.bean.FlowUsedBean;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.FlowService;
import com.meltano.video.validate.VisitLimitValidate;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流量查询
 *
 */
@RestController
public class FlowController {
    
    private static final Logger logger = LoggerFactory.getLogger("queryUsedFlow");
    @Autowired
    private FlowService flowService;
    
    @Autowired
    private VisitLimitValidate visitLimitValidate;
    
    @RequestMapping(value = "/queryUsedFlow", produces = "application/json; charset=UTF-8")
    public DataOutPipe<?> queryUsedFlow(FlowQueryBean flowQueryBean) throws Exception {
        Map<String, Object> logmap = new HashMap<String, Object>();
        DataOutPipe outpipe = new DataOutPipe();
        
        // Success values; the catch block overwrites them before rethrowing, so a response built
        // from them means the query completed.
        String resultcode = "0";
        String errorinfo = "成功";
        try {
            String interfaceName = "queryUsedFlow";//接口标识
            //检查参数
            flowService.checkBusi(flowQueryBean);
            
            // The limit check runs before the visit is counted, so a call rejected by validate is
            // not added to the channel's count.
            visitLimitValidate.validate(flowQueryBean.getChannel(), interfaceName);
            
            visitLimitValidate.setVisitcount(flowQueryBean.getChannel(), interfaceName);
            
            //开始行数
            int startrownum = (Integer.valueOf(flowQueryBean.getPage()) - 1) * Integer.valueOf(flowQueryBean.getSize());
            //结束行数        
            int endrownum = Integer.valueOf(flowQueryBean.getPage()) * Integer.valueOf(flowQueryBean.getSize());
            
            // Page 3 with size 10 gives startrownum 20 and endrownum 30; a non-numeric page or
            // size makes Integer.valueOf throw, which the catch turns into code 80003.
            flowQueryBean.setStartrownum(startrownum);
            flowQueryBean.setEndrownum(endrownum);
            
            FlowUsedBean flowUsedBean = flowService.findUsedFlow(flowQueryBean);
            
            outpipe.setData(flowUsedBean);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Generic code for unexpected errors; a BussinessException keeps its own code and
            // message and is rethrown as is.
            resultcode = "80003";
            errorinfo = "出现异常，" + e.getMessage();
            if (e instanceof BussinessException) {
                resultcode = ((BussinessException) e).getCode();
                errorinfo = e.getMessage();
                throw e;
            } else {
                throw new BussinessException(resultcode, errorinfo);
            }
        } finally {
            // Runs on success and failure alike, so the log line carries whichever code and
            // message the catch block set.
            outpipe.setResultcode(resultcode);
            outpipe.setErrorinfo(errorinfo);
            logmap.put("rspData", outpipe.getData());
            logmap.put("resultcode", resultcode);
            logmap.put("errorinfo", errorinfo);
            logger.info(JSON.toJSONString(logmap));
        }
        
        return outpipe;
    }
    
    public static void main(String[] args) throws Exception {
    }
    
}
