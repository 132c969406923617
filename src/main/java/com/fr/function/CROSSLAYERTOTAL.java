/*
 * Splices its arguments into an IF formula string and evaluates it with the current calculator. It
 * returns the result, or null when evaluation fails.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;

public class CROSSLAYERTOTAL extends AbstractFunction {
    public Object run(Object[] args) {
        // Four arguments are required; each is turned into its string form and inserted into the
        // formula as it is.
        if (args.length < 4) {
            return Primitive.ERROR_VALUE;
        } else {
            String first = args[0].toString();
            String second = args[1].toString();
            String third = args[2].toString();
            String fourth = args[3].toString();
            String direction = "";
            if (args.length > 4) {
                // Boolean.valueOf is true only for the text "true", ignoring case. Any other fifth
                // argument, including "false", puts a ";" before each reference inside the
                // brackets. Leaving the fifth argument out keeps the references unprefixed.
                direction = Boolean.valueOf(args[4].toString()) ? "" : ";";
            }

            // Example: with A1, B1, C1, D1 and no fifth argument this builds IF(&B1 >1, D1[B1:-1]
            // +C1, D1[A1:-1,B1:!-1] + C1).
            String formula = "IF(&" + second + " >1, " + fourth + "[" + direction + second + ":-1] +" + third + ", " + fourth + "[" + direction + first + ":-1," + direction + second + ":!-1] + " + third + ")";
            Object result = null;

            try {
                result = this.getCalculator().eval(formula);
            } catch (UtilEvalError e) {
                // The failure is only logged, so the method returns null rather than an error
                // value.
                FRContext.getLogger().error(e.getMessage());
            }

            return result;
        }
    }

    public Function.Type getType() {
        return HA;
    }

    public String getCN() {
        return "跨层累计, =CROSSLAYERTOTAL(A1, B1, C1, D1)等同于=IF(&B1 >1, D1[B1:-1] + C1, D1[A1:-1,B1:!-1] + C1), 如需横向, 则传递第五个参数false";
    }

    public String getEN() {
        return "";
    }
}
