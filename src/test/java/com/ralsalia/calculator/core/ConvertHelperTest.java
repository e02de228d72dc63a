/*
 * Checks ConvertHelper's singleton against known conversions. Each case builds a source Unit that
 * carries the typed amount and a bare target Unit. It then asks getConvertRate for that pair
 * within one ConvertType and compares the value string of the Unit it returns. The expected
 * strings have at most six decimals and no trailing zeros.
 */
package com.ralsalia.calculator.core;

import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.Constant.ConvertType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * ConvertHelper's rules: factor categories through their rates, temperature through its
 * formulas, fuel with the reciprocal units.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertHelperTest {

    @Test
    public void factorCategoriesConvertThroughTheirRates() {
        // 3 mi × 1609.344 m per mile = 4828.032 m, and 1 ha = 100 m × 100 m = 10000 m2.
        assertEquals("4828.032", convert(ConvertType.LENGTH, "3", "mi", "m"));
        assertEquals("10000", convert(ConvertType.AREA, "1", "ha", "m2"));
        assertEquals("2.204622", convert(ConvertType.MASS, "1", "kg", "lb"));
        assertEquals("1000", convert(ConvertType.VOLUME, "1", "m3", "L"));
        assertEquals("236.588237", convert(ConvertType.COOKING, "1", "cup (US)", "mL (cc)"));
        // Cooking rates are in millilitres, volume rates in cubic metres: both give the same cup.
        assertEquals("236.588236", convert(ConvertType.VOLUME, "1", "cup (US)", "cm3"));
    }

    @Test
    public void temperatureAndFuelUseTheirFormulas() {
        // °F = °C × 9/5 + 32, so 100 °C gives 212. K = °C + 273.15. At −40 the two scales meet.
        assertEquals("212", convert(ConvertType.TEMPERATURE, "100", "C", "F"));
        assertEquals("373.15", convert(ConvertType.TEMPERATURE, "100", "C", "K"));
        assertEquals("100", convert(ConvertType.TEMPERATURE, "212", "F", "C"));
        assertEquals("-40", convert(ConvertType.TEMPERATURE, "-40", "F", "C"));
        // km/L and L/100km are reciprocal, so 100 / 20 = 5 and back again. MPG(UK) is km/L ×
        // 4.54609 / 1.609344 ≈ 2.8248, so 20 km/L gives 56.496187.
        assertEquals("5", convert(ConvertType.FUEL, "20", "km/L", "L/100km"));
        assertEquals("20", convert(ConvertType.FUEL, "5", "L/100km", "km/L"));
        assertEquals("56.496187", convert(ConvertType.FUEL, "20", "km/L", "MPG(UK)"));
        assertEquals("2.12572", convert(ConvertType.FUEL, "5", "L/100km", "gal(US)/100 miles"));
    }

    /**
     * The unit string fills both naming arguments of each Unit, and only the source gets an
     * amount.
     */
    private static String convert(ConvertType type, String value, String from, String to) {
        Unit source = new Unit(from, from, 0);
        source.setUnitValue(value);
        return ConvertHelper.getInstance().getConvertRate(type, source, new Unit(to, to, 0)).getUnitValue();
    }
}
