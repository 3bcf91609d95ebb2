package com.solvetia.server.version1.serverversion1.pojo;

/**
 * A company user or an app user: the login fields with a name, the users table's id as text,
 * and the clientID that names the company, "NA" for none.
 */
public class UserPojo extends UserLoginPojo {
    private String name;
    private String clientID;
    private String id;

    public UserPojo() {
    }

    public UserPojo(String name, String email, String password, String clientID, String deviceID) {
        this.name = name;
        setEmail(email);
        setPassword(password);
        this.clientID = clientID;
        setDeviceID(deviceID);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
