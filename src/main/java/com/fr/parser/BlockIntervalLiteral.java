/*
 * Atom pairing a block name with the reference inside that block. eval hands the whole atom to the
 * calculator's name spaces, which can read both parts through the getters.
 */
package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A reference into another block of a poly report, named by the block.
 */
public class BlockIntervalLiteral extends Atom {

    private String blockName;
    private Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Atom getBlockAtom() {
        return blockAtom;
    }

    public Object eval(CalculatorProvider calculator) {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        // quoteName adds single quotes when any character is not a letter, digit, '_' or '$'. For
        // example, "Block 1" with an inner atom printed as A1 gives 'Block 1'!A1.
        return FormulaParser.quoteName(blockName) + "!" + blockAtom;
    }
}
