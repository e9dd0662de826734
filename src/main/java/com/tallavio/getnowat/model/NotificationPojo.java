package com.tallavio.getnowat.model;

/**
 * One stored push message, built from a message table row by DBHelper.getMessages. The read flag
 * stays the text "0" or "1", as stored.
 */
public class NotificationPojo {

    private String id;
    private String title;
    private String description;
    private String isRead;
    private String couponCode;
    private String dateTime;

    /**
     * Stores the arguments as given, in declaration order.
     */
    public NotificationPojo(String id, String title, String description, String isRead, String couponCode, String dateTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.isRead = isRead;
        this.couponCode = couponCode;
        this.dateTime = dateTime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getCouponCode() {
        return couponCode;
    }
}
