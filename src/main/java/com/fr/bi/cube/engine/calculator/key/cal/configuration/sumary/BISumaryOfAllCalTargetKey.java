/*
 * Shared driver for the sum, max and average over a group's deepest-level nodes. It picks the
 * group nodes at one tree level and runs one subclass task per node through
 * CubeUtils.calculateThreads. Subclasses supply each task through createNodeDealWith.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.BIConfiguratedCalculatorTargetKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BISumaryOfAllCalTargetKey extends BIConfiguratedCalculatorTargetKey {

    private static final long serialVersionUID = -1673630319417282474L;

    public BISumaryOfAllCalTargetKey(String cal_key, String cal_name, Map filterMap, int start_group) {
        super(cal_key, cal_name, filterMap, start_group);
    }

    /**
     * Adds a fixed constant to the parent hash; equals also demands the exact class, so a sum key
     * and a max key built from the same arguments are never equal.
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        int hashCode = 2110730326;
		result = prime * result + hashCode;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        return true;
    }


    public void calCalculateTarget(Node node) {
        // Without a calculation key no task is built.
        if (getCalKey() == null) {
            return;
        }
        Node rank_node = node;
        int rank = 0;
        // Descends start_group levels by first children, stopping early at a node with no
        // children; with start_group 0 the given node itself is the first group.
        while (rank < start_group && (rank_node.getFirstChild()) != null) {
            rank_node = rank_node.getFirstChild();
            rank++;
        }
        List<Callable> callable_array = new ArrayList<Callable>();
        // The chosen node and each following sibling each become one task.
        while (rank_node != null) {
            Callable callable = createNodeDealWith(rank_node);
            callable_array.add(callable);
            rank_node = rank_node.getSibling();
        }
        try {
            // An interrupt is only logged; the method then returns normally.
            CubeUtils.calculateThreads(callable_array);
        } catch (InterruptedException e1) {
            FRContext.getLogger().error(e1.getMessage(), e1);
        }
    }
    public abstract Callable createNodeDealWith(Node node);

}
