package com.evlato.sdk.model.base.role;

import com.google.gson.annotations.SerializedName;

/**
 * A game role: its id and the server it lives on.
 */
public class RoleInfo {
    /**
     * Both stay an empty string, not null, when the JSON lacks the field.
     */
    @SerializedName("role_id")
    private String roleId = "";
    @SerializedName("server_id")
    private String serverId = "";

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }
}
