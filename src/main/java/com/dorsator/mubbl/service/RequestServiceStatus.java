package com.dorsator.mubbl.service;

/**
 * Posted on the EventBus by a MubblRequestService: Completed with the last HttpStatus,
 * or Error with a message (a String or a string resource id).
 */
public class RequestServiceStatus {

    public enum RequestServiceStatusType {
        Completed,
        Error
    }

    private String mServiceName;
    private RequestServiceStatusType mStatusType;
    private Object mData;

    public RequestServiceStatus(String serviceName, RequestServiceStatusType statusType, Object data) {
        mServiceName = serviceName;
        mStatusType = statusType;
        mData = data;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public RequestServiceStatusType getStatusType() {
        return mStatusType;
    }

    public Object getData() {
        return mData;
    }
}
