/*
 * Keeps the roles seen in this process in a most-recent-first list. insertRole moves a role to the
 * front, replacing any entry with the same role id and server id, and getCurrentRole returns the
 * front entry. getInstance creates one shared instance lazily, using double-checked locking on a
 * volatile field.
 */
package com.evlato.sdk.role;

import android.util.Log;

import com.evlato.sdk.model.base.role.RoleInfo;

import java.util.LinkedList;

public class SessionManager {
    private static volatile SessionManager instance;
    private LinkedList<RoleInfo> roles;

    public SessionManager() {
        roles = new LinkedList<>();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }

        return instance;
    }

    public void insertRole(RoleInfo role) {
        try {
            if (roles != null && role != null) {
                // drop an existing entry for the same role so it moves to the front
                for (int i = 0; i < roles.size(); i++) {
                    // When the list is not empty, a role whose role id is null throws here. The
                    // exception is caught below and the role is not inserted.
                    if (role.getRoleId().equals(roles.get(i).getRoleId())
                            && role.getServerId().equals(roles.get(i).getServerId())) {
                        roles.remove(i);
                        break;
                    }
                }

                // Example: with a list of [A@s1, B@s1], inserting a new B@s1 gives [B@s1, A@s1].
                roles.addFirst(role);
            }
        } catch (Exception e) {
            Log.i("LogUtils", "RoleProvider insert error");
            e.printStackTrace();
        }
    }

    public RoleInfo getCurrentRole() {
        if (roles == null) {
            roles = new LinkedList<>();
        }

        // This never returns null. With no roles, it stores and returns an empty RoleInfo, which
        // stays current until another role is inserted ahead of it.
        if (roles.size() == 0) {
            roles.addFirst(new RoleInfo());
        }

        return roles.getFirst();
    }

    /**
     * After clearing, the next getCurrentRole call creates a fresh empty RoleInfo.
     */
    public void clearRoles() {
        if (roles != null) {
            roles.clear();
        }
    }
}
