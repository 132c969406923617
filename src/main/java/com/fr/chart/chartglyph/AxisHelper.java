/*
 * Chooses axis tick increments from a value range and maps unit keys to divisors. An increment
 * comes from the power of ten at or below the range and from the range's leading digit.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AxisHelper {

    /**
     * Filled on first use by getDivideUnit and kept from then on.
     */
    private static Map unit = null;

    public static double getDivideUnit(String key) {
        if (unit == null) {
            unit = new HashMap();
            unit.put(ChartConstants.UNIT_STRING[0], new Double(1));
            double temp = 100;
            // The entries after the first map to 100, 1000, 10000 and so on, one power of ten per
            // entry.
            for (int i = 1; i < ChartConstants.UNIT_STRING.length; i++) {
                unit.put(ChartConstants.UNIT_STRING[i], new Double(temp));
                temp *= 10;
            }
            unit.put("10000", new Double(10000));
            unit.put("100000", new Double(100000));
            unit.put("10000000", new Double(10000000));
            unit.put("100000000", new Double(100000000));
        }
        // A key with no entry yields null, and unboxing it throws NullPointerException.
        return ((Double) unit.get(key)).doubleValue();
    }

    /**
     * 计算增量
     * @param min 最小值
     * @param max 最大值
     * @return 增量
     */
    public static BigDecimal calculateIncrement(double min, double max) {
        // An empty or reversed range gets increment 1, and a range of exactly 1 gets 0.2.
        if (min >= max) {
            return new BigDecimal("1");
        }

        BigDecimal initIncrement = new BigDecimal(Double.toString(max - min));
        if (initIncrement.doubleValue() == 1) {
            return new BigDecimal("0.2");
        }

        // base is the power of ten at or below the range and tick is its leading digit; e.g. range
        // 47 gives base 10, tick 4, increment 10, range 15 gives 5, and range 850 gives base 100,
        // tick 8, increment 300.
        double moveInt = getMoveInt(initIncrement);
        initIncrement = getBaseWithMoveInt(moveInt);
        double tickCount = (max - min) / initIncrement.doubleValue();
        int tick = (int) (tickCount);
        if (tick == 2 || tick == 1) {
            return initIncrement.multiply(new BigDecimal("0.5"));
        }
        if (tick >= 3 && tick <= 5) {
            return initIncrement;
        }
        if (tick >= 6 && tick <= 7) {
            return initIncrement.multiply(new BigDecimal("2"));
        }
        if (tick >= 8) {
            return initIncrement.multiply(new BigDecimal("3"));
        }
        // Reached for any tick count outside 1 to 9; the whole range is then the increment.
        return new BigDecimal(Double.toString(max - min));
    }

    public static double calIncreWithTickNumber(double min, double max, int tickNum) {
        BigDecimal initIncrement = new BigDecimal(Double.toString(max - min));
        double moveInt = getMoveInt(initIncrement);
        initIncrement = getBaseWithMoveInt(moveInt);
        double tickCount = (max - min) / initIncrement.doubleValue();
        // Evaluated left to right: range 47 with tickNum 5 gives 10 * 4 / 5 * 2 = 16, and a
        // tickNum of 0 yields Infinity.
        return initIncrement.doubleValue() * (int)(tickCount) / tickNum * 2;
    }

    /**
     * Returns the exponent of the highest power of ten not above bd; e.g. 0.03 gives -2 and 470
     * gives 2, while values in [1, 10) and non-positive values give 0.
     */
    private static double getMoveInt(BigDecimal bd) {
        double moveInt = 0;
        if ((bd.doubleValue() > 0) && (bd.doubleValue() < 1)) {
            while (bd.doubleValue() < 1) {
                bd = bd.multiply(new BigDecimal("10"));
                moveInt--;
            }
        } else if (bd.doubleValue() >= 10) {
            while (bd.doubleValue() >= 10) {
                bd = bd.movePointLeft(1);
                moveInt++;
            }
        }
        return moveInt;
    }

    /**
     * Builds 10 to the power moveInt exactly as a BigDecimal.
     */
    private static BigDecimal getBaseWithMoveInt(double moveInt) {
        BigDecimal retBD = new BigDecimal("1");
        if (moveInt > 0) {
            for (int i = 0; i < moveInt; i++) {
                retBD = retBD.multiply(new BigDecimal("10"));
            }
        } else if (moveInt < 0) {
            for (int i = 0; i > moveInt; i--) {
                retBD = retBD.movePointLeft(1);
            }
        }
        return retBD;
    }
}
