/*
 * Mobile carriers, found from the SIM operator code that TelephonyManager reports or parsed from a
 * stored name; anything that does not match maps to Others.
 */
package com.ixbevio.models.enums;

import android.content.Context;
import android.telephony.TelephonyManager;

public enum Operator {
    Personal, Claro, Movistar, Others;

    // SIM operator codes, indexed in the same order as the enum constants
    private final static String[][] IDS = {
            {"72234", "722034", "72236", "722036", "722341"},
            {"722310", "722320", "722330"},
            {"722010", "722070"}
    };

    public static Operator whoIAm(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();
        Operator operator = Operator.Others;
        // With no SIM operator code, the result stays Others.
        if (simOperator == null) return operator;
        // Rows are scanned only while no match has been found; Others has no row, so it is never
        // picked by index and only serves as the default.
        for (int i = 0; i < IDS.length && operator.equals(Operator.Others); i++)
            for (int j = 0; j < IDS[i].length; j++) {
                String id = IDS[i][j];
                if (id.equals(simOperator)) {
                    // Row index i picks the constant at the same position in values(), so the rows
                    // must keep enum order.
                    operator = Operator.values()[i];
                    break;
                }
            }
        return operator;
    }

    public static Operator byName(String name) {
        try {
            // valueOf is case-sensitive and throws on an unknown or null name; either failure
            // returns Others.
            return Operator.valueOf(name);
        } catch (Exception e) {
            return Operator.Others;
        }
    }
}
