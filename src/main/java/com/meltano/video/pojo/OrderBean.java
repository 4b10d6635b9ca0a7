/*
 * Holds one response of the order interface as read by Jackson, with each field bound to an
 * upper-case JSON key. The two product lists come from PRODUCT_INFO and SP_PRODUCT_INFO through
 * annotated setters. Every String field starts as "" and each list as an empty ArrayList, so a key
 * missing from the JSON leaves that default rather than null. An explicit JSON null does set null.
 * The getters and setters only read and write fields, with no checks or conversions.
 */
package com.meltano.video.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  电渠多次订购接口返回信息封装类.
 */
public class OrderBean implements Serializable {

    // 如果源设备类型为DM，唯一标识一条请求和返回的对应关系(单个订购无需此字段的非空校验)
    @JsonProperty("RECORD_SEQUENCE_ID")
    private String recordSeqId = "";

    // 源设备类型
    @JsonProperty("SOURCEDEVICE_TYPE")
    private String sourceDeviceType = "";

    // 源设备标识
    @JsonProperty("SOURCEDEVICE_ID")
    private String sourceDeviceId = "";

    // 源设备名称
    @JsonProperty("SOURCEDEVICE_NAME")
    private String sourceDeviceName = "";

    // 序列号
    @JsonProperty("SEQUENCENUMBER")
    private String seqNumber = "";

    // 接入类型
    @JsonProperty("ACCESS_TYPE")
    private String accessType = "";

    // 用户令牌
    @JsonProperty("TOKEN")
    private String token = "";

    // 订单ID = 电渠订单号：由MSM系统根据进行反馈，立式机接收反馈时的字段为SCCORDERID，DM接收反馈时的字段为ORDERID
    @JsonProperty("ORDERID")
    private String orderId = "";

    // 缴费号码
    @JsonProperty("PAY_MDN")
    private String phone = "";

    // 订单总费用
    @JsonProperty("PRICE_DESCRIBE")
    private String price = "";

    // 设置当前订购流程 (P为普通支付方式，Q为快捷支付方式)
    @JsonProperty("ORDER_METHOD")
    private String orderMethod = "";

    // 短信确认信息
    @JsonProperty("SERVICE_INFO")
    private String serviceInfo = "";

    // 资费方式(2为包月，3为包年)
    @JsonProperty("FEEPLAN_MODE")
    private String feeplan = "";

    // 更新类型(2表示自动续订)
    @JsonProperty("UPDATE_TYPE")
    private String updateType = "";

    // 订购类型(1：非主案页 2：自动续订)
    @JsonProperty("SUBSRIBE_TYPE")
    private String subscribeType = "";

    // 推送后台用户管理系统的框架ID
    @JsonProperty("PUSH_ID")
    private String pushId = "";

    // 商品种类
    @JsonProperty("SERVICETYPE")
    private String serviceType = "";

    // 业务产品信息
    private List<Product> Product = new ArrayList<Product>();

    // 合作伙伴产品
    private List<SpProduct> SpProduct = new ArrayList<SpProduct>();

    // 合作伙伴ID，和支付项目编号一起用来标识计费信息的唯一性
    @JsonProperty("SP_ID")
    private String spid = "";

    // 合作伙伴名称
    @JsonProperty("SP_NAME")
    private String spName = "";

    // 所属运营商
    @JsonProperty("DEVELOPER_NAME")
    private String developerName = "";

    // 合作伙伴服务电话
    @JsonProperty("SP_SRVPHONE")
    private String spServPhone = "";

    // 订购时间
    @JsonProperty("SUBSCRIPTION_TIME")
    private String subscribeTime = "";

    // 租期
    @JsonProperty("RENT_DATE")
    private String rentDate = "";

    // 生效时间
    @JsonProperty("EFFECTIVE_DATE")
    private String effectiveDate = "";

    // 到期时间
    @JsonProperty("EXPIREDATE")
    private String expireDate = "";

    /**
     * Returns "" unless RECORD_SEQUENCE_ID was present, which the field note says a single order
     * may omit.
     */
    public String getRecordSeqId() {
        return recordSeqId;
    }

    public void setRecordSeqId(String recordSeqId) {
        this.recordSeqId = recordSeqId;
    }

    public String getSourceDeviceType() {
        return sourceDeviceType;
    }

    public void setSourceDeviceType(String sourceDeviceType) {
        this.sourceDeviceType = sourceDeviceType;
    }

    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    public void setSourceDeviceId(String sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    public String getSourceDeviceName() {
        return sourceDeviceName;
    }

    public void setSourceDeviceName(String sourceDeviceName) {
        this.sourceDeviceName = sourceDeviceName;
    }

    /**
     * Read from SEQUENCENUMBER; the Java name differs, so code and JSON use different spellings.
     */
    public String getSeqNumber() {
        return seqNumber;
    }

    public void setSeqNumber(String seqNumber) {
        this.seqNumber = seqNumber;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Holds the ORDERID key only; no field of this class is bound to a SCCORDERID key.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the PAY_MDN value; phone is only the Java name.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * PRICE_DESCRIBE is kept as text, so any arithmetic needs the caller to parse it, and "" will
     * not parse as a number.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Any string is accepted, so a value other than P or Q passes through unchanged.
     */
    public String getOrderMethod() {
        return orderMethod;
    }

    public void setOrderMethod(String orderMethod) {
        this.orderMethod = orderMethod;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Example: {"FEEPLAN_MODE":"3"} gives "3" here; compare it as a string, since the value is
     * never converted to a number.
     */
    public String getFeeplan() {
        return feeplan;
    }

    public void setFeeplan(String feeplan) {
        this.feeplan = feeplan;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    /**
     * Read from SUBSRIBE_TYPE, spelled without the c, so the JSON key must match that spelling.
     */
    public String getSubscribeType() {
        return subscribeType;
    }

    public void setSubscribeType(String subscribeType) {
        this.subscribeType = subscribeType;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this bean.
     */
    public List<Product> getProduct() {
        return Product;
    }

    /**
     * PRODUCT_INFO names this property; the capitalised private field carries no annotation, so
     * the JSON binding comes through this setter and getProduct.
     */
    @JsonSetter("PRODUCT_INFO")
    public void setProduct(List<Product> product) {
        // Stores the given list itself, so a JSON null here makes getProduct return null instead
        // of the empty default.
        Product = product;
    }

    /**
     * Has the same live-list behaviour as getProduct.
     */
    public List<SpProduct> getSpProduct() {
        return SpProduct;
    }

    /**
     * SP_PRODUCT_INFO maps to this setter, and Jackson builds each element as an SpProduct through
     * its no-argument constructor.
     */
    @JsonSetter("SP_PRODUCT_INFO")
    public void setSpProduct(List<SpProduct> spProduct) {
        // Swaps in the given list, so a null replaces the empty default.
        SpProduct = spProduct;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public String getSpServPhone() {
        return spServPhone;
    }

    public void setSpServPhone(String spServPhone) {
        this.spServPhone = spServPhone;
    }

    /**
     * SUBSCRIPTION_TIME and the other date fields stay raw strings, and no date parsing happens
     * here.
     */
    public String getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public String getRentDate() {
        return rentDate;
    }

    public void setRentDate(String rentDate) {
        this.rentDate = rentDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Like every setter here, it stores the value as given, null included, with no format check.
     */
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
