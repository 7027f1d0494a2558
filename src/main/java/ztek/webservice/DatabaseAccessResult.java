/*
 * Carries the outcome of one DatabaseAccess call: a success flag, accumulated message text, column
 * labels in head and flattened cell strings in body. DatabaseAccess fills it through these setters
 * and appendMsg.
 */
package ztek.webservice;

import java.util.Vector;

import org.apache.log4j.Logger;

public class DatabaseAccessResult {
    private static final String thisClassName=DatabaseAccessResult.class.getName();
    private static Logger logger=Logger.getLogger(thisClassName);
    /**
     * 返回的记录集
     */
    private Vector body;
    /**
     * 返回的记录的字段
     */
    private Vector head;
    /**
     * 操作消息
     */
    private String msg;
    /**
     * 操作状态
     */
    private boolean success;

/**
 * 追加操作消息
 */
    public void appendMsg(String msg) {
        // Prefixes each message with a newline and a space. msg starts null unless setMsg ran
        // first, and appending to null gives text starting with "null".
        this.msg+="\n "+msg;
    }

    public Vector getBody() {
        return body;
    }
    public void setBody(Vector body) {
        this.body = body;
    }
    public Vector getHead() {
        return head;
    }
    public void setHead(Vector head) {
        this.head = head;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
}
