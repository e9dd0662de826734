package com.tallavio.getnowat.model;

import java.io.Serializable;
import java.util.List;

/**
 * One product line, as the server's "Product" object and the OrderDetail rows fill it, and as
 * the cart keeps it. It travels in intents under PRODUCT_SELECTED, so it is Serializable.
 * Prices are doubles (0 means not set); quantity and attribute stay strings. cid is the cart row id,
 * never sent by the server. The t_ fields are filled by the app, not by Gson from the server.
 */
public class ProductDetailPojo implements Serializable {

    private String id;
    private String name;
    private String image;
    private double least_price;
    private double sale_price;
    private double discount;
    private String shop_id;
    private String shop_name;
    private String quantity;
    private String attribute;
    private String value;
    private String unit;
    private long cid;
    private String t_shortDesc;
    private String t_longDesc;
    private List<String> t_lstImages;
    private boolean t_addedtocart;

    public ProductDetailPojo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getLeast_price() {
        return least_price;
    }

    public void setLeast_price(double least_price) {
        this.least_price = least_price;
    }

    public double getSale_price() {
        return sale_price;
    }

    public void setSale_price(double sale_price) {
        this.sale_price = sale_price;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getT_shortDesc() {
        return t_shortDesc;
    }

    public void setT_shortDesc(String t_shortDesc) {
        this.t_shortDesc = t_shortDesc;
    }

    public void setT_longDesc(String t_longDesc) {
        this.t_longDesc = t_longDesc;
    }

    public List<String> getT_lstImages() {
        return t_lstImages;
    }

    public void setT_lstImages(List<String> t_lstImages) {
        this.t_lstImages = t_lstImages;
    }

    public void setT_addedtocart(boolean t_addedtocart) {
        this.t_addedtocart = t_addedtocart;
    }
}
