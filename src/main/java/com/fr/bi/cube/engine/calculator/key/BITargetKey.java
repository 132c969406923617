/*
 * Defines one measure of a query against a cube table: its summary type, how it builds a summary
 * calculator and group map, its own filter index, and how its value is computed over a result Node
 * tree or aggregated over a collection of child nodes.
 */
package com.fr.bi.cube.engine.calculator.key;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BITableDefine;

import java.util.Collection;

public interface BITargetKey extends BITableDefine {

    int getSumaryType();

    SumaryCalculator createSumaryCalculator(TableIndex tk, Node node, CubeCollectionGetter explanationValueMap);

    int hashCode();

    void doCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter cgetter);

    CubeCollectionGetter createGroupValueMap();

    BITargetKey[] createCalcualteTargets();

    void calculateFilterIndex();

    GroupValueIndex getFilterIndex();

    boolean userFilter();

    /**
     * Aggregates this measure over a collection; the TargetGettingKey overload passes the key
     * under which values are stored.
     */
    Double calculateChildNodes(TargetGettingKey key, Collection collection);

    Double calculateChildNodes(Collection collection);
}
