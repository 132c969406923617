/*
 * Contract for targets that can produce a summary key.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;

public interface BIKeyTarget {
    public BITargetKey createSumaryKey();
}
