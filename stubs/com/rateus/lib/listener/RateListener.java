// Stand-in for the rate-us library's listener (com.rateus.lib.listener.RateListener): hears the answer given in the RateDialog.
package com.rateus.lib.listener;

public interface RateListener {

    /** A high rating was chosen (4 or 5 stars). */
    void onRated();

    /** A low rating was chosen (1 to 3 stars). */
    void onFeedback();

    /** The user declined to rate. */
    void onDeclined();

    /** The user asked to be asked later, or dismissed the dialog. */
    void onLater();
}
