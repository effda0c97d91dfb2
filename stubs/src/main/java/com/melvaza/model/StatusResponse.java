// Stand-in for the platform type com.melvaza.model.StatusResponse: a status, a code and messages, sent as JSON.
package com.melvaza.model;

public class StatusResponse {

    private StatusType status;
    private int code;
    private String[] messages;

    public StatusResponse(StatusType status) {
        this(status, 0, null);
    }

    public StatusResponse(StatusType status, String[] messages) {
        this(status, 0, messages);
    }

    public StatusResponse(StatusType status, int code, String[] messages) {
        this.status = status;
        this.code = code;
        this.messages = messages;
    }

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }
}
