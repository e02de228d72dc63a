package com.ralsalia.calculator.utils;

public class Constant {

    /**
     * INPUT while typing, EVALUATE while a preview is computed, RESULT after "=", ERROR when the
     * formula has no value.
     */
    public enum CalculatorState {
        INPUT, EVALUATE, RESULT, ERROR
    }

    /**
     * Unit categories. ConvertData.getUnitList matches R.array.unit_list entries against these
     * names ignoring case.
     */
    public enum ConvertType {
        LENGTH, AREA, MASS, VOLUME, TEMPERATURE, FUEL, COOKING
    }
}
