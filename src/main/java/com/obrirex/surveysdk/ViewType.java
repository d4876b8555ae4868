/*
 * Presentation choices for SurveyManager.Builder.setViewType: full-screen or dialog.
 */
package com.obrirex.surveysdk;

public enum ViewType {
    FULL_SCREEN_NO_TITLE, FULL_SCREEN, DIALOG_LARGE, DIALOG_SMALL
}
