package com.ralsalia.calculator.entity;

/**
 * One unit of a converter category. The abbreviation is the unit's name as ConvertConstant's
 * *_Name classes spell it; unitValue is an amount in this unit as a plain decimal string.
 */
public class Unit {

    private String abbreviation;
    private String fullName;
    /**
     * The value field of the unit_name_* array entry.
     */
    private int value;
    private String unitValue;

    public Unit(String abbreviation, String fullName, int value) {
        this.abbreviation = abbreviation;
        this.fullName = fullName;
        this.value = value;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    @Override
    public String toString() {
        return abbreviation + "=" + unitValue;
    }
}
