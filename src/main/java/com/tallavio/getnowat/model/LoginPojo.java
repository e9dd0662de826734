package com.tallavio.getnowat.model;

/**
 * The login record kept as JSON under LOGIN_DATA in the session. The server's user_id, app-token
 * and otp are copied in by hand, so the field names are this class's own.
 */
public class LoginPojo {

    private String userId;
    private String phone;
    private String otp;
    private String appToken;
    private boolean isLoggedIn;

    public LoginPojo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }
}
