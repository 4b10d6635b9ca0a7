/*
 * Serves HTTP endpoints for a gift-claim flow: login, submitting and checking a claim, listing
 * claims, editing logistics data, bulk-importing logistics rows from an uploaded spreadsheet, and
 * exporting claims as a spreadsheet. Each handler calls a check method on WotvAiqyService before
 * the action method, so if the check throws, the action is never reached. A BussinessException
 * with code "1" is folded into the returned DataOutPipe as resultcode and errorinfo. Any other
 * exception is rethrown, and GlobalExceptionHandler turns it into the error body. Results go into
 * the pipe's data as JSON strings.
 */
package com.meltano.video.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltano.video.annotation.Log;
import com.meltano.video.bean.ReceiveAdExcel;
import com.meltano.video.bean.WoAiImportBean;
import com.meltano.video.bean.WotvAiqyBean;
import com.meltano.video.dto.DataOutPipe;
import com.meltano.video.exception.BussinessException;
import com.meltano.video.service.WotvAiqyService;
import com.meltano.video.util.ExcelUtils;
import com.meltano.video.util.ExportExcelUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * WOTV视频爱奇艺接口
 */
@RestController
public class WotvAiqyController
{
    /**
     * The controller holds one service, injected by Spring and shared by every request; it keeps
     * no other state.
     */
    @Autowired
    private WotvAiqyService service;

    /**
    * @Description: 后台登录 
    * @Param: [username, password]
    * @return: com.meltano.video.dto.DataOutPipe
    */
    @Log
    @RequestMapping(value="/login")
    public DataOutPipe login(String username, String password) throws BussinessException
    {
        // On success the pipe comes back as created, with no data.
        DataOutPipe pipe = new DataOutPipe();

        // checkLogin runs first, and if it throws, login is skipped.
        try
        {
            // 1、业务校验
            service.checkLogin(username,password);

            // 2、登录
            service.login(username,password);
        }
        catch (BussinessException e)
        {
            // Inside this catch the instanceof test always holds, so the outcome rests on the code
            // alone. For example, code "1" becomes a normal response carrying the message, while
            // code "2" goes on to the global handler.
            if (e instanceof BussinessException && "1".equals(e.getCode()))
            {
                pipe.setResultcode(e.getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                // GlobalExceptionHandler.jsonErrorHandler then answers with this exception's own
                // message and code.
                throw e;
            }
        }
        return pipe;
    }


    /**
    * @Description: 用户申请领取
    * @Param: [bean]
    * @return: com.meltano.video.dto.DataOutPipe
    */
    @Log
    @RequestMapping(value="/saveReceiveAd")
    public DataOutPipe<String> saveReceiveAd(WotvAiqyBean bean) throws BussinessException
    {
        // The bean is checked before saving, so an invalid bean never reaches saveReceiveAd.
        DataOutPipe<String> pipe = new DataOutPipe<>();

        try
        {
            // 1、业务校验
            service.checkReceiveParams(bean);

            // 2、用户申请领取
            service.saveReceiveAd(bean);
        }
        catch (BussinessException e)
        {
            if (e instanceof BussinessException && "1".equals(e.getCode()))
            {
                pipe.setResultcode(e.getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                throw e;
            }
        }
        return pipe;
    }

    /**
    * @Description: 查询该用户是否申请领取广告赠品
    * @Param: [bean]
    * @return: com.meltano.video.dto.DataOutPipe<java.lang.String>
    */
    @Log
    @RequestMapping(value="/queryIsSaveReceiveAd")
    public DataOutPipe<String> queryIsSaveReceiveAd(WotvAiqyBean bean) throws BussinessException
    {
        DataOutPipe<String> pipe = new DataOutPipe<>();

        try
        {
            // 1、业务校验
            service.busiCheck(bean);

            // 2、查询该用户是否申请领取广告赠品
            Map<String, String> map = service.queryIsSaveReceiveAd(bean);
            // A null map leaves data unset, while an empty map is sent as "{}".
            if (map != null)
            {
                pipe.setData(JSONObject.toJSONString(map));
            }
        }
        catch (BussinessException e)
        {
            if (e instanceof BussinessException && "1".equals(e.getCode()))
            {
                pipe.setResultcode(e.getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                throw e;
            }
        }
        return pipe;
    }



    /**
    * @Description: 查询申请领取广告赠品列表
    * @Param: [bean]
    * @return: com.meltano.video.dto.DataOutPipe<java.lang.String>
    */
    @Log
    @RequestMapping(value="/queryReceiveAd")
    public DataOutPipe<String> queryReceiveAd(WotvAiqyBean bean) throws BussinessException
    {
        DataOutPipe<String> pipe = new DataOutPipe<>();
        List<Map> list = null;
        // checkIp takes no arguments, so what it tests cannot come from the bean. A failure here
        // stops the listing before any query runs.
        try
        {
            // 0、ip校验
            service.checkIp();

            // 查询申请领取广告赠品列表
            list = service.queryReceiveAd(bean);
            // A null list leaves data unset, while an empty list is sent as "[]".
            if (list != null)
            {
                pipe.setData(JSONObject.toJSONString(list));
            }
        }
        catch (BussinessException e)
        {
            if (e instanceof BussinessException && "1".equals(e.getCode()))
            {
                pipe.setResultcode(e.getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                throw e;
            }
        }
        return pipe;
    }



    /**
    * @Description: 修改物流信息
    * @Param: [bean]
    * @return: com.meltano.video.dto.DataOutPipe<java.lang.String>
    */
    @Log
    @RequestMapping(value="/saveLogisticsInfo")
    public DataOutPipe<String> saveLogisticsInfo(WotvAiqyBean bean) throws BussinessException
    {
        DataOutPipe<String> pipe = new DataOutPipe<>();

        // No data is returned here; the caller sees only an empty pipe, a code "1" error, or the
        // global handler's reply.
        try
        {
            // 0、参数校验
            service.checkSaveLogisticsInfo(bean);

            // 修改物流信息
            service.saveLogisticsInfo(bean);
        }
        catch (BussinessException e)
        {
            if (e instanceof BussinessException && "1".equals(e.getCode()))
            {
                pipe.setResultcode(e.getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                throw e;
            }
        }
        return pipe;
    }


    /**
    * @Description: 导入
    * @Param: [bean, request, response]
    * @return: com.meltano.video.dto.DataOutPipe<java.lang.String>
    */
    @SuppressWarnings("resource")
    @Log
    @RequestMapping(value="/importInfo")
    public DataOutPipe<String> importInfo(WotvAiqyBean bean, HttpServletRequest request,
                                          HttpServletResponse response) throws Exception
    {
        DataOutPipe<String> pipe = new DataOutPipe<>();
        // The workbook is read straight from the raw request body stream, not from a form
        // parameter.
        try
        {
            // 获取inputStream流
            InputStream inputStream = request.getInputStream();
            System.out.println("inputStream:"+inputStream);
            // 用流导入excel
            List<Object[]> list = ExcelUtils.importExcel(inputStream);
            // The loop builds one JSON object per row returned by importExcel, kept in row order,
            // as the batch handed to importInfo.
            JSONArray jr = new JSONArray();
            for (int i = 0; i < list.size(); i++)
            {
                // 将excel的数据放进bean中：手机号、物流公司、快递号
                WoAiImportBean wib = new WoAiImportBean();
                // Columns are read by fixed position: index 1 is the user id, 6 the logistics
                // company and 7 the courier number. A row shorter than eight cells throws
                // ArrayIndexOutOfBoundsException, and a cell that is not a String throws
                // ClassCastException; the catch below rethrows both.
                wib.setUserid((String)list.get(i)[1]);
                wib.setLogiscomp((String)list.get(i)[6]);
                wib.setCourierid((String)list.get(i)[7]);

                // The bean goes through its toString text, so that text must be a JSON object.
                // Otherwise parseObject throws, and the import stops before the service is called.
                JSONObject obj = JSON.parseObject(wib.toString());
                jr.add(obj);
            }
            // 批量导入物流信息
            Map<String,Object> map = service.importInfo(jr);
            if (map != null)
            {
                pipe.setData(JSONObject.toJSONString(map));
            }
        }
        catch (Exception e)
        {
            // The catch takes Exception because reading the stream, parsing and casting can also
            // fail. Only a BussinessException with code "1" is answered here. Everything else,
            // IOException included, reaches GlobalExceptionHandler, which replies with code "8000"
            // and a fixed busy message.
            if (e instanceof BussinessException && "1".equals(((BussinessException)e).getCode()))
            {
                pipe.setResultcode(((BussinessException)e).getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                throw e;
            }
        }
        return pipe;
    }


    /**
    * @Description: 导出
    */
    @Log
    @RequestMapping(value="/exportInfo")
    public DataOutPipe<String> exportInfo(WotvAiqyBean bean, HttpServletResponse response) throws BussinessException
    {
        DataOutPipe<String> pipe = new DataOutPipe<>();
        List<ReceiveAdExcel> list = null;
        try
        {
            // 0、ip校验
            service.checkIp();

            // 查询申请领取广告赠品列表
            list = service.queryReceiveAdExcel(bean);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();
            // The file name is the fixed title followed by the server's current date as an
            // eight-digit yyyyMMdd stamp.
            String excelName = "物流收货地址详情表"+sdf.format(date)+"";

            // 定义表头
            LinkedHashMap<String,String> fieldMap = new LinkedHashMap<>();
            // LinkedHashMap keeps the put order, so iterating fieldMap yields these columns in
            // exactly this sequence, from id to status.
            fieldMap.put("id","编号");;
            fieldMap.put("userid","手机号");
            fieldMap.put("inserttime","添加时间");
            fieldMap.put("username","用户信息");
            fieldMap.put("phone","用户收货手机号");
            fieldMap.put("address","用户地址");
            fieldMap.put("logiscomp","物流公司");
            fieldMap.put("courierid","快递单号");
            fieldMap.put("updatetime","添加物流时间");
            fieldMap.put("status","发货状态");

            ExportExcelUtils exp = new ExportExcelUtils();
            // export writes the spreadsheet into the servlet response. The method then returns
            // null, so no JSON result object follows the file.
            exp.export(excelName ,list,fieldMap,response);

            pipe.setData(JSONObject.toJSONString(list));
            // 表格已写入应答，不再输出结果对象
            return null;
        }
        catch (BussinessException e)
        {
            // A BussinessException from checkIp, the query or the export lands here and is
            // answered as JSON instead of a file.
            if (e instanceof BussinessException && "1".equals(e.getCode()))
            {
                pipe.setResultcode(e.getCode());
                pipe.setErrorinfo(e.getMessage());
            }
            else
            {
                throw e;
            }
        }
        return pipe;
    }

}
