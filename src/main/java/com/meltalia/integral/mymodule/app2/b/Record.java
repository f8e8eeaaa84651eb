package com.meltalia.integral.mymodule.app2.b;

/**
 * One line of the points lists: a score-history entry (name = msg, id, score, group date) or an
 * exchange record (name, exchange_id, status, status_msg, score, type "sw"|"xj"|"zx").
 */
public class Record {
    private String name;
    private int exchangeId;
    private String status;
    private String statusMsg;
    private String score;
    private String type;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
