/*
 * Computes the Pearson correlation coefficient of two arrays for the formula engine. The public
 * run checks the argument count and casts the arguments. The private run then strips non-numeric
 * entries from each array in place and copies what remains into double arrays. It divides the
 * covariance sum by the product of the square roots of the two variance sums. Any exception along
 * the way, such as a failed cast, becomes the error value.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

public class CORREL extends AbstractFunction {
    public Object run(Object[] args) {
        // Exactly two arguments are required, so a third argument is rejected rather than ignored.
        if (args.length != 2) {
            return Primitive.ERROR_VALUE;
        } else {
            try {
                // Both arguments must be FArray; a ClassCastException from any other type is
                // caught below and reported as the error value.
                return this.run((FArray)args[0], (FArray)args[1]);
            } catch (Exception e) {
                return Primitive.ERROR_VALUE;
            }
        }
    }

    private Object run(FArray first, FArray second) {
        // Filtering changes the caller's arrays, and each array is filtered on its own, so the
        // lengths are compared only after both passes.
        this.dealWithNumber(first);
        this.dealWithNumber(second);
        if (first.length() != second.length()) {
            return Primitive.ERROR_VALUE;
        } else {
            double[] firstValues = new double[first.length()];
            double[] secondValues = new double[second.length()];

            for(int i = 0; i < first.length(); ++i) {
                firstValues[i] = Double.parseDouble(first.elementAt(i).toString());
                secondValues[i] = Double.parseDouble(second.elementAt(i).toString());
            }

            double firstAverage = this.average(firstValues);
            double secondAverage = this.average(secondValues);
            // The 1/n factors of covariance and variance cancel in the final ratio, so raw sums
            // are enough. Example: [1,2,3] and [2,4,6] have means 2 and 4, a cross sum of 4 and
            // squared sums of 2 and 8, giving 4/(sqrt 2 * sqrt 8) = 4/4 = 1.
            double covariance = this.variance(firstValues, secondValues, firstAverage, secondAverage);
            double firstVariance = this.variance(firstValues, firstValues, firstAverage, firstAverage);
            double secondVariance = this.variance(secondValues, secondValues, secondAverage, secondAverage);
            return FunctionHelper.asNumber(covariance / (Math.sqrt(firstVariance) * Math.sqrt(secondVariance)));
        }
    }

    // Drops elements that cannot be parsed as numbers.
    private void dealWithNumber(FArray array) {
        for(int i = 0; i < array.length(); ++i) {
            try {
                // A null element makes toString throw, and the catch treats that like unparsable
                // text, so nulls are removed too.
                Double.parseDouble(array.elementAt(i).toString());
            } catch (Exception e) {
                // After a removal the next element shifts into index i, so i is stepped back
                // to check it on the next pass.
                array.removeElement(i);
                --i;
            }
        }

    }

    private double average(double[] values) {
        double sum = 0.0D;
        int length = values.length;

        for(int i = 0; i < length; ++i) {
            sum += values[i];
        }

        // An empty array gives 0.0/0, which is NaN.
        return sum / (double)values.length;
    }

    // Sum of products of deviations from the given means.
    private double variance(double[] first, double[] second, double firstMean, double secondMean) {
        double sum = 0.0D;

        // Loops over first's length only, so second must be at least as long. Passing the same
        // array twice yields the sum of squared deviations used for the variances.
        for(int i = 0; i < (first.length); ++i) {
            sum += (first[i] - firstMean) * (second[i] - secondMean);
        }

        return sum;
    }

    public String getCN() {
        return "CORREL(array1,array2): 求两个相同长度数据系列的相关系数(与Excel的同名函数作用相同)。\n如果数组或引用参数包含文本、逻辑值或空白单元格，则这些值将被忽略；但包含零值的单元格将计算在内。\n函数计算结果出现负数表示负相关。相关系数的取值范围是[-1,1]之间的数。相关系数的绝对值越大，表示误差越小。 Array1 和 Array2 的数据点的个数必须相同，例如：\nCORREL([1,2,3],[2,4,6])=1。\n";
    }

    public String getEN() {
        return "CORREL(array1,array2): Calculate the correlation coefficient between two series.(the same with function in Excel)\n\nExample:\n   CORREL([1,2,3],[2,4,6]) the correlation coefficient is 1.\n";
    }
}
