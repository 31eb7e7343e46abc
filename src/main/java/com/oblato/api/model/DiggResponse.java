/*
 * Common reply fields that every typed response in the model package extends with its own data.
 */
package com.oblato.api.model;

import com.oblato.api.ApiStatus;

/**
 * The JSON envelope of every API reply: {"success": true|false, "mesg": "...", "status_code": 0,
 * "data": ...}. The subclasses add the typed "data" field; status_code is read through ApiStatus
 * (by code, else by the message for statuses that share code -1).
 */
public class DiggResponse {
    private boolean success;
    private String mesg;
    private int status_code;

    public boolean isSuccess() {
        return success;
    }

    public String getMesg() {
        return mesg;
    }

    /**
     * Tries the numeric code first; the message is consulted only when fromCode returns null, so a
     * matching code always wins over the message.
     */
    public ApiStatus getStatusCode() {
        ApiStatus status = ApiStatus.fromCode(status_code);
        return status != null ? status : ApiStatus.fromMessage(mesg);
    }
}
