/*
 * Holds one coupon result for a shop and product as plain mutable strings: the coupon's ids and
 * code, the discount, the cart total and the amount left to pay. Callers fill it through either
 * constructor or the setters and read it back through the matching getters; no value is checked or
 * computed here.
 */
package com.tallavio.getnowat.model;

public class CouponPojo {

    private String shop_id;
    private String product_id;
    private String coupon_id;
    private String couponcode;
    /**
     * All three amounts are kept as text, and nothing here parses them or keeps them consistent
     * with one another, so callers must convert them before doing arithmetic.
     */
    private String discount_amount;
    private String total_cart_amount;
    private String total_payable_amount;

    /**
     * Leaves every field null until a setter runs.
     */
    public CouponPojo()
    {

    }

    /**
     * Arguments are stored in declaration order, and since all seven are Strings, swapped
     * arguments still compile.
     */
    public CouponPojo(String shop_id, String product_id, String coupon_id, String couponcode, String discount_amount, String total_cart_amount, String total_payable_amount)
    {
        this.shop_id = shop_id;
        this.product_id = product_id;
        this.coupon_id = coupon_id;
        this.couponcode = couponcode;
        this.discount_amount = discount_amount;
        this.total_cart_amount = total_cart_amount;
        this.total_payable_amount = total_payable_amount;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCouponcode() {
        return couponcode;
    }

    public void setCouponcode(String couponcode) {
        this.couponcode = couponcode;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getTotal_cart_amount() {
        return total_cart_amount;
    }

    public void setTotal_cart_amount(String total_cart_amount) {
        this.total_cart_amount = total_cart_amount;
    }

    public String getTotal_payable_amount() {
        return total_payable_amount;
    }

    public void setTotal_payable_amount(String total_payable_amount) {
        this.total_payable_amount = total_payable_amount;
    }
}
