package com.solvetia.server.version1.serverversion1.pojo;

/**
 * A company user or an app user. id is the users table's id, as text; clientID names the
 * company, "NA" for none.
 */
public class UserPojo {
    private String name;
    private String email;
    private String password;
    private String clientID;
    private String deviceID;
    private String id;

    public UserPojo() {
    }

    public UserPojo(String name, String email, String password, String clientID, String deviceID) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.clientID = clientID;
        this.deviceID = deviceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
