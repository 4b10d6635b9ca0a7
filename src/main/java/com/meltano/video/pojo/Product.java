/*
 * Serializable product entry whose PRODUCT_ID and PRODUCT_NAME keys Jackson maps onto productId
 * and productName. Both fields start as "", so an instance built by the no-argument constructor,
 * or from JSON lacking a key, returns "" rather than null; the two-argument constructor stores
 * whatever it is given, null included.
 */
package com.meltano.video.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 统一认证订购同步-产品类.
 */
public class Product implements Serializable {

    // 产品ID
    @JsonProperty("PRODUCT_ID")
    private String productId = "";

    // 产品名称
    @JsonProperty("PRODUCT_NAME")
    private String productName = "";

    public Product() {
    }

    public Product(String productId, String productName) {
        this.productId = productId;
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
