/*
 * A folder's id, name, feeds, unread total and feed order. The name and unread count have setters,
 * so a caller can fill in the name from the map key and adjust the count locally.
 */
package com.oblato.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A folder (or a discovery category) with its feeds. sort_order is the folder's feed ids, 32
 * characters each, concatenated in list order.
 */
public class FolderSubscriptions implements Serializable {
    private String id;
    private String name;
    private List<Subscription> subs;
    private String sort_order;
    private int unread;
    private String view;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Subscription> getSubs() {
        return subs;
    }

    /**
     * Never returns null: a missing order reads as empty, so splitting it into 32-character ids
     * yields none, while 64 characters give two ids.
     */
    public String getSortOrder() {
        return sort_order != null ? sort_order : "";
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setView(String view) {
        this.view = view;
    }
}
