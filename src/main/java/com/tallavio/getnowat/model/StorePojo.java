package com.tallavio.getnowat.model;

import java.io.Serializable;

/**
 * One store, Gson-filled from the server's "Shop" object. It travels in intents and bundles
 * under STORE_DATA, so it is Serializable. biggest_offer is a percentage as text, or "empty".
 */
public class StorePojo implements Serializable {

    private String id;
    private String shop_name;
    private String biggest_offer;

    public StorePojo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getBiggest_offer() {
        return biggest_offer;
    }
}
