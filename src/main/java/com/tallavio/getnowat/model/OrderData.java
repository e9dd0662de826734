/*
 * Holds one order's header fields as Gson fills them, plus its product lines. The fields carry no
 * annotations, so each name must match its JSON key exactly. Gson writes order_number, address,
 * postal_code and status even though these have no setters. The line list stays null until
 * setLstProductDetailPojos is called.
 */
package com.tallavio.getnowat.model;

import java.io.Serializable;
import java.util.List;

/**
 * One order header, Gson-filled from the server's "Order" object; the app adds its lines from
 * "OrderDetail". It travels under ORDER_HEADER, so it and its lines are Serializable.
 */
public class OrderData implements Serializable {

    /**
     * Named after the server's snake_case key, because Gson matches on the field name.
     */
    private String order_number;
    private String first_name;
    private String last_name;
    private String address;
    private String city;
    private String postal_code;
    private String modified;
    private String status;
    /**
     * Null until the app sets it; callers must check for null before they loop over it.
     */
    private List<ProductDetailPojo> lstProductDetailPojos;

    public OrderData() {
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostal_code() {
        return postal_code;
    }

    /**
     * Kept as the raw string from the server; nothing here parses it as a date.
     */
    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getStatus() {
        return status;
    }

    public List<ProductDetailPojo> getLstProductDetailPojos() {
        return lstProductDetailPojos;
    }

    public void setLstProductDetailPojos(List<ProductDetailPojo> lstProductDetailPojos) {
        this.lstProductDetailPojos = lstProductDetailPojos;
    }
}
