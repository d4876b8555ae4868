/*
 * Describes the outcome of a survey, with its transaction id, status and points. Only code in this
 * package sets the values, and callers read them through public getters. Any value never set stays
 * null or 0.
 */
package com.obrirex.surveysdk;

public class SurveyResponse {

    private String transactionID;
    private String status;
    private int points;

    void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    void setStatus(String status) {
        this.status = status;
    }

    void setPoints(int points) {
        this.points = points;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getStatus() {
        return status;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "SurveyResponse{" +
                "transactionID='" + transactionID + '\'' +
                ", status='" + status + '\'' +
                ", points=" + points +
                '}';
    }
}
