package com.fr.stable.script;

/**
 * Holds the calculator registered at start and the value converter of the running module.
 */
public class CalculatorProviderContext {

    /**
     * Null until registerCalculatorProvider is called.
     */
    private static CalculatorProvider calculatorProvider;
    /**
     * Never null: setValueConverter maps null to DEFAULT, so getValueConverter's callers need no
     * null check.
     */
    private static ValueConverter valueConverter = ValueConverter.DEFAULT;

    private CalculatorProviderContext() {
    }

    public static void registerCalculatorProvider(CalculatorProvider provider) {
        calculatorProvider = provider;
    }

    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter == null ? ValueConverter.DEFAULT : converter;
    }

    public static ValueConverter getValueConverter() {
        return valueConverter;
    }
}
