/*
 * Jackson-bound pair of sp product id and name, read from SP_PRODUCT_ID and SP_PRODUCT_NAME, each
 * defaulting to "" when the key is absent.
 */
package com.meltano.video.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 电渠多次订购接口返回信息-合作伙伴产品类.
 */
public class SpProduct implements Serializable {

    // 合作伙伴产品ID
    @JsonProperty("SP_PRODUCT_ID")
    private String spPrductId = "";

    // 合作伙伴产品名称
    @JsonProperty("SP_PRODUCT_NAME")
    private String spProductName = "";

    /**
     * Used by Jackson, which creates the object empty and then sets each key it finds.
     */
    public SpProduct() {
    }

    /**
     * For building one in code; it stores both values as given, null included.
     */
    public SpProduct(String spPrductId, String spProductName) {
        this.spPrductId = spPrductId;
        this.spProductName = spProductName;
    }

    public String getSpProductName() {
        return spProductName;
    }

    public void setSpProductName(String spProductName) {
        this.spProductName = spProductName;
    }

    public String getSpPrductId() {
        return spPrductId;
    }

    public void setSpPrductId(String spPrductId) {
        this.spPrductId = spPrductId;
    }
}
