package com.fr.stable.script;

/**
 * A formula function. The calculator finds it by name through its name spaces, gives it itself
 * with setCalculator and runs it on the values of the arguments. A function of type HA gets the
 * argument nodes themselves, whose toString is the formula text of the argument.
 */
public interface Function {

    /**
     * Type has a private constructor and keeps Object's equals, so these eight are the only types
     * and they compare by identity.
     */
    public static final Type ARRAY = new Type("ARRAY");
    public static final Type DATETIME = new Type("DATETIME");
    public static final Type DELETE = new Type("DELETE");
    public static final Type HA = new Type("HA");
    public static final Type MATH = new Type("MATH");
    public static final Type OTHER = new Type("OTHER");
    public static final Type REPORT = new Type("REPORT");
    public static final Type TEXT = new Type("TEXT");

    public Object run(Object[] args);

    public Type getType();

    public String getCN();

    public String getEN();

    /**
     * Called before run, so run may use the calculator it was given.
     */
    public void setCalculator(CalculatorProvider calculator);

    /**
     * The group a function is listed under.
     */
    public static final class Type {
        private String name;

        private Type(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
