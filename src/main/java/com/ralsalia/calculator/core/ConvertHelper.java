/*
 * Converts through a common reference unit. For most categories the value is multiplied by the
 * source unit's rate and divided by the target unit's rate. Temperature goes through Celsius
 * because its units differ by an offset. Fuel goes through litres per 100 km because some of its
 * units are reciprocal. The result is formatted by ConvertData.checkValue and written into the
 * target Unit, which is also returned. The lazily created singleton holds no state.
 */
package com.ralsalia.calculator.core;

import com.ralsalia.calculator.data.ConvertConstant;
import com.ralsalia.calculator.data.ConvertData;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.Constant;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Converts a unit value into another unit of the same category, with the rates of ConvertConstant.
 * Units are found by their abbreviation, which is the name the *_Name classes spell.
 */
public class ConvertHelper {

    private static ConvertHelper sInstance;

    private ConvertHelper() {
    }

    /**
     * Synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized ConvertHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ConvertHelper();
        }
        return sInstance;
    }

    /**
     * Sets on {@code to} the unit value of {@code from} converted into {@code to}'s unit, formatted
     * by ConvertData.checkValue, and returns {@code to}.
     */
    public Unit getConvertRate(Constant.ConvertType type, Unit from, Unit to) {
        BigDecimal value = new BigDecimal(from.getUnitValue());
        String fromName = from.getAbbreviation();
        String toName = to.getAbbreviation();
        BigDecimal result;
        // The default branch is linear: value × rate(from) / rate(to), so a rate counts reference
        // units per unit. For example, 3 of a unit with rate 1000 into a unit with rate 1 gives 3
        // × 1000 / 1 = 3000.
        switch (type) {
            case TEMPERATURE:
                result = fromCelsius(toCelsius(value, fromName), toName);
                break;
            case FUEL:
                result = fromLitresPer100km(toLitresPer100km(value, fromName), toName);
                break;
            default:
                // The multiplication is exact. The division needs MathContext.DECIMAL128 (34
                // digits, half-even rounding), or a quotient like 1/3 that never ends would throw
                // ArithmeticException.
                result = value.multiply(getRate(type, fromName))
                        .divide(getRate(type, toName), MathContext.DECIMAL128);
                break;
        }
        // toPlainString hands checkValue digits without exponent notation, such as "1000" rather
        // than "1E+3".
        to.setUnitValue(ConvertData.checkValue(result.toPlainString()));
        return to;
    }

    private BigDecimal toCelsius(BigDecimal value, String name) {
        // Fahrenheit to Celsius is (F − 32) × 5 / 9; 212 gives 180 × 5 / 9 = 100.
        if (ConvertConstant.Temperature_Name.F.equals(name)) {
            return value.subtract(new BigDecimal("32")).multiply(new BigDecimal("5"))
                    .divide(new BigDecimal("9"), MathContext.DECIMAL128);
        } else if (ConvertConstant.Temperature_Name.K.equals(name)) {
            // The Kelvin rate is used as an additive offset here, not as a factor.
            return value.subtract(new BigDecimal(ConvertConstant.Temperature.K.unitRate));
        }
        // Any other name, Celsius included, passes through unchanged, so an unknown temperature
        // name throws nothing.
        return value;
    }

    private BigDecimal fromCelsius(BigDecimal celsius, String name) {
        if (ConvertConstant.Temperature_Name.F.equals(name)) {
            // Celsius to Fahrenheit is C × 9 / 5 + 32; 100 gives 900 / 5 + 32 = 212.
            return celsius.multiply(new BigDecimal("9"))
                    .divide(new BigDecimal("5"), MathContext.DECIMAL128).add(new BigDecimal("32"));
        } else if (ConvertConstant.Temperature_Name.K.equals(name)) {
            return celsius.add(new BigDecimal(ConvertConstant.Temperature.K.unitRate));
        }
        return celsius;
    }

    /**
     * km/L and MPG are reciprocal: L/100km = rate / value. The others hold rate units per L/100km.
     */
    private boolean isReciprocalFuel(String name) {
        return ConvertConstant.Fuel_Name.km_L.equals(name)
                || ConvertConstant.Fuel_Name.MPG_UK.equals(name)
                || ConvertConstant.Fuel_Name.MPG_US.equals(name);
    }

    private BigDecimal toLitresPer100km(BigDecimal value, String name) {
        BigDecimal rate = getRate(Constant.ConvertType.FUEL, name);
        // A zero value with a reciprocal unit makes rate / value divide by zero, which throws
        // ArithmeticException.
        return isReciprocalFuel(name) ? rate.divide(value, MathContext.DECIMAL128)
                : value.divide(rate, MathContext.DECIMAL128);
    }

    private BigDecimal fromLitresPer100km(BigDecimal litres, String name) {
        BigDecimal rate = getRate(Constant.ConvertType.FUEL, name);
        // The reciprocal formula is its own inverse: a value of 20 gives rate / 20 litres, and
        // rate / (rate / 20) gives 20 again. For the other units, the multiplication undoes the
        // division in toLitresPer100km.
        return isReciprocalFuel(name) ? rate.divide(litres, MathContext.DECIMAL128)
                : litres.multiply(rate);
    }

    /**
     * Rate of the unit of the given category whose unitName equals name.
     */
    private BigDecimal getRate(Constant.ConvertType type, String name) {
        // Each case scans its category's enum constants in order, and the first unitName that
        // matches wins.
        switch (type) {
            case LENGTH:
                for (ConvertConstant.Length unit : ConvertConstant.Length.values()) {
                    if (unit.unitName.equals(name)) {
                        return new BigDecimal(unit.unitRate);
                    }
                }
                break;
            case AREA:
                for (ConvertConstant.Area unit : ConvertConstant.Area.values()) {
                    if (unit.unitName.equals(name)) {
                        return new BigDecimal(unit.unitRate);
                    }
                }
                break;
            case MASS:
                for (ConvertConstant.Mass unit : ConvertConstant.Mass.values()) {
                    if (unit.unitName.equals(name)) {
                        return new BigDecimal(unit.unitRate);
                    }
                }
                break;
            case VOLUME:
                for (ConvertConstant.Volume unit : ConvertConstant.Volume.values()) {
                    if (unit.unitName.equals(name)) {
                        return new BigDecimal(unit.unitRate);
                    }
                }
                break;
            case FUEL:
                for (ConvertConstant.Fuel unit : ConvertConstant.Fuel.values()) {
                    if (unit.unitName.equals(name)) {
                        return new BigDecimal(unit.unitRate);
                    }
                }
                break;
            case COOKING:
                for (ConvertConstant.Cooking unit : ConvertConstant.Cooking.values()) {
                    if (unit.unitName.equals(name)) {
                        return new BigDecimal(unit.unitRate);
                    }
                }
                break;
            // A category without a case here falls through to the exception, just like a name that
            // no unit of the category carries.
            default:
                break;
        }
        // getConvertRate does not catch this, so it reaches whoever asked for the conversion.
        throw new IllegalArgumentException("No " + type + " unit named " + name);
    }
}
