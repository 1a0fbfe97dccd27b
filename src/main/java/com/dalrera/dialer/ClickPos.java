/*
 * Two callbacks, each given a Context, for positive and negative choices.
 */
package com.dalrera.dialer;

import android.content.Context;

public interface ClickPos {

    void clickPositive(Context context);

    void clickNegative(Context context);



}
