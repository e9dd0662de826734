/*
 * Plain holder for one person's name, email and shipping address parts. It has a getter and setter
 * for each field except shipping_phone, which has only a getter. Nothing here checks, trims or
 * joins the parts. Each value is stored and returned exactly as given, and every field is null
 * until it is set.
 */
package com.tallavio.getnowat.model;

import java.io.Serializable;

/**
 * One delivery address. The list is kept as JSON under USER_ADDRESS_LIST, and one address
 * travels under USER_ADDRESS and "result", so it is Serializable. shipping_address is the
 * joined house number, street and landmark.
 */
public class UserDetailPojo implements Serializable {

    /**
     * First and last name are stored apart. The address list shows them joined by a space, which
     * AddressTest checks as "Asha Rao".
     */
    private String first_name;
    private String last_name;
    private String email_id;
    /**
     * Stored as its own string, not computed from the three parts below. Changing house number,
     * street or landmark leaves it stale until it is set again.
     */
    private String shipping_address;
    private String shipping_house_no;
    private String shipping_street;
    private String shipping_landmark;
    private String shipping_city;
    /**
     * Kept as text, so a postal code with a leading zero keeps all its digits.
     */
    private String shipping_postal_code;
    private String shipping_phone;

    /**
     * The no-argument constructor leaves every field null, so readers must allow for a missing
     * part.
     */
    public UserDetailPojo() {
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

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    public String getShipping_house_no() {
        return shipping_house_no;
    }

    public void setShipping_house_no(String shipping_house_no) {
        this.shipping_house_no = shipping_house_no;
    }

    public String getShipping_street() {
        return shipping_street;
    }

    public void setShipping_street(String shipping_street) {
        this.shipping_street = shipping_street;
    }

    public String getShipping_landmark() {
        return shipping_landmark;
    }

    public void setShipping_landmark(String shipping_landmark) {
        this.shipping_landmark = shipping_landmark;
    }

    public String getShipping_city() {
        return shipping_city;
    }

    public void setShipping_city(String shipping_city) {
        this.shipping_city = shipping_city;
    }

    public String getShipping_postal_code() {
        return shipping_postal_code;
    }

    public void setShipping_postal_code(String shipping_postal_code) {
        this.shipping_postal_code = shipping_postal_code;
    }

    public String getShipping_phone() {
        return shipping_phone;
    }
}
