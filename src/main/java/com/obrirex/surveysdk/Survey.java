/*
 * Holds one survey entry from the server's list. Its setters are package-private, so only this
 * package fills it, which SurveyFetcher.parseSurveys does while reading the JSON. Callers outside
 * the package see only the id, category, length and registration flag. Fields that are never set
 * keep Java defaults: null strings, false and 0.
 */
package com.obrirex.surveysdk;

public class Survey {

    /**
     * Holds the entry's index in the parsed list, not a value from the server, so it is also the
     * position that launchSurvey takes.
     */
    private int surveyID;
    private String surveyCategory;
    /**
     * Stored as text; the parser converts the integer estimated_loi, so 12 becomes "12".
     */
    private String loi;
    /**
     * Package-private so that SurveyFetcher.launchSurvey can read it directly.
     */
    String surveyUrl;
    /**
     * True for registration entries, which the parser gives only a URL: no category, length,
     * points or transaction id.
     */
    private boolean registered;
    String transactionId;
    /**
     * Set true only when the server sent routed_survey equal to 1.
     */
    boolean routedSurvey;
    int point;
    int getPoint() {
        return point;
    }

    void setPoint(int point) {
        this.point = point;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    void setRoutedSurvey(boolean routedSurvey) {
        this.routedSurvey = routedSurvey;
    }

    public int getSurveyID() {
        return surveyID;
    }

    public String getSurveyCategory() {
        return surveyCategory;
    }

    public String getLoi() {
        return loi;
    }

    String getSurveyUrl() {
        return surveyUrl;
    }

    public boolean isRegister() {
        return registered;
    }

    void setSurveyID(int surveyID) {
        this.surveyID = surveyID;
    }

    void setSurveyCategory(String surveyCategory) {
        this.surveyCategory = surveyCategory;
    }

    void setLoi(String loi) {
        this.loi = loi;
    }

    void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public String toString() {
        return "Survey{" +
                "surveyID=" + surveyID +
                ", surveyCategory='" + surveyCategory + '\'' +
                ", loi='" + loi + '\'' +
                ", surveyUrl='" + surveyUrl + '\'' +
                ", isRegister=" + registered +
                ", transactionId='" + transactionId + '\'' +
                ", isRoutedSurvey=" + routedSurvey +
                ", point=" + point +
                '}';
    }
}
