package com.ixbevio.ui.widget.speeddial;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;

/**
 * The items of a FabSpeedDial: each added item (its id, order, title and icon) becomes one small
 * labelled button of the dial.
 */
public class FabSpeedDialMenu extends MenuBuilder {

    public FabSpeedDialMenu(Context context) {
        super(context);
    }

}
