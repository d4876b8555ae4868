/*
 * Shared string keys for storing and reading survey values, so that the code writing a value and
 * the code reading it use the same name.
 */
package com.obrirex.surveysdk;

public class IntentConstants {

    public final static String MEMBER_ID = "member_id";
    public final static String KEY = "key";
    /**
     * The stored key is "txid", which differs from the constant's name.
     */
    public final static String TRANSACTION_ID = "txid";
    public final static String STATUS = "status";
    public final static String POINTS = "points";
    public final static String EXTRAS = "extras";
    public final static String SCREEN_LAYOUT_TYPE = "layout_type";
    public final static String BORDER_COLOR = "br_color";

}
