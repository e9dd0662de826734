package com.tallavio.getnowat.model;

import java.io.Serializable;

/**
 * One flash-slider slide, Gson-filled from the server's "FlashSale" object. It travels in the
 * slider fragment's bundle, so it is Serializable. A product_id of "0" or none makes the slide
 * not clickable.
 */
public class FlashProduct implements Serializable {

    private String product_id;
    private String attributeId;
    private String app_banner;

    public FlashProduct() {
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getApp_banner() {
        return app_banner;
    }
}
