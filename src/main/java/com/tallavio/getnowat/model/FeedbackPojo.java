/*
 * Holds one order's id, number, created date and delivery date as strings, set through the only
 * constructor and changed by setters.
 */
package com.tallavio.getnowat.model;

import java.io.Serializable;

/**
 * Implements Serializable, so instances can go through Java serialization; all four fields are
 * Strings, which serialize as they are.
 */
public class FeedbackPojo implements Serializable {

    private String ordId;
    private String ordNumber;
    /**
     * Dates are kept as text; nothing here parses or compares them.
     */
    private String cretedDate;
    private String deliverDate;

    public FeedbackPojo(String ordId, String ordNumber, String cretedDate, String deliverDate) {
        this.ordId = ordId;
        this.ordNumber = ordNumber;
        this.cretedDate = cretedDate;
        this.deliverDate = deliverDate;
    }

    public String getOrdId() {
        return ordId;
    }

    public void setOrdId(String ordId) {
        this.ordId = ordId;
    }

    public String getOrdNumber() {
        return ordNumber;
    }

    public void setOrdNumber(String ordNumber) {
        this.ordNumber = ordNumber;
    }

    public String getCretedDate() {
        return cretedDate;
    }

    public void setCretedDate(String cretedDate) {
        this.cretedDate = cretedDate;
    }

    public String getDeliverDate() {
        return deliverDate;
    }

    public void setDeliverDate(String deliverDate) {
        this.deliverDate = deliverDate;
    }
}
