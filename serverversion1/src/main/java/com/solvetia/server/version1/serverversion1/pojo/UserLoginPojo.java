/*
 * A plain login body of email, password and deviceID, each with a getter and setter; UserPojo
 * extends it with name, clientID and id.
 */
package com.solvetia.server.version1.serverversion1.pojo;

/**
 * Login request body; deviceID is read only for app users.
 */
public class UserLoginPojo {
    private String email;
    private String password;
    /**
     * Null for company users, since UserPojo is built with a null deviceID when one is registered.
     */
    private String deviceID;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
