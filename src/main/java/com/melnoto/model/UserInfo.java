/*
 * Serializable holder for a nickname, head URL, Unionid and type, each reachable both as a public
 * field and through a getter and setter.
 */
package com.melnoto.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
    /**
     * Field names start with a capital letter while their accessors use the usual getNickName
     * form, so code that reads fields by name must use the capitalized spelling.
     */
    public String NickName;
    public String HeadUrl;
    public String Unionid;

    public String type;

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String HeadUrl) {
        this.HeadUrl = HeadUrl;
    }

    public String getUnionid() {
        return Unionid;
    }

    public void setUnionid(String Unionid) {
        this.Unionid = Unionid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
