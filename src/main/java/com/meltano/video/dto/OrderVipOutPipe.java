/*
 * A DataOutPipe<Object> with two extra status strings, orderstatus and vipstatus, each starting at
 * "1" until a setter changes it.
 */
package com.meltano.video.dto;

public class OrderVipOutPipe extends DataOutPipe<Object>
{
    private String orderstatus = "1";
    private String vipstatus = "1";
    public String getOrderstatus()
    {
        return orderstatus;
    }
    public void setOrderstatus(String orderstatus)
    {
        this.orderstatus = orderstatus;
    }
    public String getVipstatus()
    {
        return vipstatus;
    }
    public void setVipstatus(String vipstatus)
    {
        this.vipstatus = vipstatus;
    }

}
