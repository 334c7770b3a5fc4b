/*
 * Holds the mutable state of one order job: the address to notify, the order data, a file location
 * split into directory and name, a failure count, a callback and three flags. Every field is read
 * and written through plain accessors with no checks or locking, so callers decide how a task is
 * filled in and shared.
 */
package com.melleria.sdk.plug.pay.data;

import com.pellarix.framework.callback.SingleCall;

public class OrderTask {

    private String notifyUrl;
    private OrderBean orderInfo;
    private String fileDirPath;
    private String fileName;
    /**
     * Starts at 0 by Java default; nothing here increments or caps it, so counting retries and
     * enforcing any limit are left to callers through setFailTimes.
     */
    private int failTimes;
    private SingleCall callBack;
    /**
     * Defaults to false like the two flags below; those are set to false explicitly, but the
     * starting value is the same.
     */
    private boolean isDone;
    private boolean isLocking=false;
    private boolean isNewTask=false;

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public OrderBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDirPath() {
        return fileDirPath;
    }

    public void setFileDirPath(String fileDirPath) {
        this.fileDirPath = fileDirPath;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }

    public SingleCall getCallBack() {
        return callBack;
    }

    public void setCallBack(SingleCall callBack) {
        this.callBack = callBack;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isLocking() {
        return isLocking;
    }

    public void setLocking(boolean locking) {
        isLocking = locking;
    }

    public boolean isNewTask() {
        return isNewTask;
    }

    /**
     * Named setIsNewTask rather than setNewTask, unlike setDone and setLocking, so search for this
     * exact name when tracing who marks a task as new.
     */
    public void setIsNewTask(boolean isNewTask){
        this.isNewTask=isNewTask;
    }

    @Override
    public String toString() {
        // String concatenation calls toString on orderInfo and callBack, so a null reference
        // prints as "null" and any nested object's text appears inline.
        return "OrderTask{" +
                "notifyUrl='" + notifyUrl + '\'' +
                ", orderInfo=" + orderInfo +
                ", fileDirPath='" + fileDirPath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", failTimes=" + failTimes +
                ", callBack=" + callBack +
                ", isDone=" + isDone +
                ", isLocking=" + isLocking +
                ", isNewTask=" + isNewTask +
                '}';
    }
}
