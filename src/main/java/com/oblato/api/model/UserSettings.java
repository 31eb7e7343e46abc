/*
 * Uses boxed Boolean rather than boolean so every flag has a third, unset state.
 * User.setUserSettings copies only the non-null values onto the user.
 */
package com.oblato.api.model;

import java.util.EnumSet;

/**
 * Settings to send with user/settings. A null field is not sent and not changed.
 */
public class UserSettings {
    /**
     * Services to detach, with null meaning none requested; the getter returns this same instance,
     * so changing the returned set changes these settings.
     */
    private EnumSet<AuthServices> servicesToUnlink;
    private Boolean fbEnableOg;
    /**
     * diggsPublic and savesPublic have getters but no setters, so they stay null on any instance
     * built through this class's setters.
     */
    private Boolean diggsPublic;
    private Boolean savesPublic;
    /**
     * The only String setting; an empty string is non-null, so User.setUserSettings copies it over
     * the stored email.
     */
    private String email;
    private Boolean emailSubscriber;
    private Boolean deleteAccount;
    private Boolean autoSave;
    private Boolean showUnreadCounts;
    private Boolean showOnlyUnreadFeeds;
    private Boolean diggDeeperEnabled;

    public EnumSet<AuthServices> getServicesToUnlink() {
        return servicesToUnlink;
    }

    public void setServicesToUnlink(EnumSet<AuthServices> servicesToUnlink) {
        this.servicesToUnlink = servicesToUnlink;
    }

    public Boolean getFbEnableOg() {
        return fbEnableOg;
    }

    public void setFbEnableOg(Boolean fbEnableOg) {
        this.fbEnableOg = fbEnableOg;
    }

    public Boolean getDiggsPublic() {
        return diggsPublic;
    }

    public Boolean getSavesPublic() {
        return savesPublic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailSubscriber() {
        return emailSubscriber;
    }

    public void setEmailSubscriber(Boolean emailSubscriber) {
        this.emailSubscriber = emailSubscriber;
    }

    public Boolean getDeleteAccount() {
        return deleteAccount;
    }

    public void setDeleteAccount(Boolean deleteAccount) {
        this.deleteAccount = deleteAccount;
    }

    public Boolean getAutoSave() {
        return autoSave;
    }

    public void setAutoSave(Boolean autoSave) {
        this.autoSave = autoSave;
    }

    public Boolean getShowUnreadCounts() {
        return showUnreadCounts;
    }

    public void setShowUnreadCounts(Boolean showUnreadCounts) {
        this.showUnreadCounts = showUnreadCounts;
    }

    public Boolean getShowOnlyUnreadFeeds() {
        return showOnlyUnreadFeeds;
    }

    public void setShowOnlyUnreadFeeds(Boolean showOnlyUnreadFeeds) {
        this.showOnlyUnreadFeeds = showOnlyUnreadFeeds;
    }

    public Boolean getDiggDeeperEnabled() {
        return diggDeeperEnabled;
    }

    /**
     * Takes a primitive, so once this is called the field can never return to null, unlike the
     * other settings.
     */
    public void setDiggDeeperEnabled(boolean diggDeeperEnabled) {
        this.diggDeeperEnabled = diggDeeperEnabled;
    }
}
