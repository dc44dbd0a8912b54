package com.example.tjhd.project_details.completion_settlement.data;

import java.math.BigDecimal;

/**
 * Amount arithmetic of the settlement screens, done in decimals so no cents are lost.
 */
public class SettlementUtil {

    /** The sum of two amount texts; "" and "null" count as 0. */
    public static BigDecimal addStrings(String a, String b) {
        return toDecimal(a).add(toDecimal(b));
    }

    private static BigDecimal toDecimal(String amount) {
        if (amount == null || amount.trim().isEmpty() || amount.equals("null")) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(amount.trim());
    }
}
