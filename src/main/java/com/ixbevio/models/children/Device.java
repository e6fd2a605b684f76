/*
 * Describes a device: its token, an Operator and a DeviceType holding the screen size. Only the
 * token has a getter; the other two are set here and never read back.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.enums.Operator;
import com.ixbevio.models.parents.BaseModel;

/**
 * The id is issued by the server at registration.
 */
public class Device extends BaseModel {
    private String token;
    private Operator operator;
    private DeviceType type;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }
}
