/*
 * Holds one chat message as plain mutable fields, each read and written through its own getter and
 * setter with no checks, copying or conversion. Until a setter runs, the strings are null, the
 * numbers 0 and playing is false.
 */
package com.cymetro.mondeerscale.model;

/**
 * A chat message of a circle or activity group: a row of table chatMessages (ChatDao) and the
 * body the XMPP service sends. isSuccess is 1 when sent, 2 when sending failed; playing tells a
 * voice message that is being played.
 */
public class ChatMessage {

    private String messageId;
    private String fromWho;
    private String toWho;
    private String content;
    private String time;
    private int fromType;
    /**
     * Starts at 0, so a message built with the no-argument constructor reads as neither sent (1)
     * nor failed (2) until setIsSuccess is called.
     */
    private int isSuccess;
    private int isRead;
    private String groupId;
    private int chatMsgType;
    private String bitmapPath;
    /**
     * Only display state: nothing here ties it to chatMsgType or resets it, so any message can be
     * marked playing, and it stays marked until setPlaying(false) is called.
     */
    private boolean playing;
    private String icon;
    private int destType;

    /**
     * Leaves every field at its Java default and requires none, so a message may be passed on with
     * some fields still null.
     */
    public ChatMessage() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFromWho() {
        return fromWho;
    }

    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    public String getToWho() {
        return toWho;
    }

    public void setToWho(String toWho) {
        this.toWho = toWho;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getChatMsgType() {
        return chatMsgType;
    }

    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDestType() {
        return destType;
    }

    public void setDestType(int destType) {
        this.destType = destType;
    }
}
