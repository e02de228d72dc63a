/*
 * Turns a string-array resource into the unit list of a Convert, and formats a numeric result
 * string for display. getUnitList fills the Convert it is given: it sets the current type from a
 * name and the units from the array. checkValue rounds a decimal string by its magnitude, then
 * writes it either plain or with three significant digits. Both methods are static, keep no state,
 * and catch their own failures instead of throwing.
 */
package com.ralsalia.calculator.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public class ConvertData {

    /**
     * Returns null only for a null convert; otherwise the same object comes back, changed in
     * place. An entry can fail by having fewer than three parts, a non-integer value, or a name
     * with no string resource. When one fails, the catch skips setUnit, so units read before the
     * failure are dropped while a matched type stays set.
     */
    public static Convert getUnitList(Context context, String type,
                                      int resourceId, Convert convert) {
        List<Unit> units = new ArrayList<Unit>();
        if (null == convert) {
            return null;
        }
        try {
            if (!TextUtils.isEmpty(type)) {
                // Matches type against the enum names ignoring case and stops at the first hit; an
                // empty or unmatched type leaves the current type as it was.
                for (Constant.ConvertType convertType : Constant.ConvertType
                        .values()) {
                    if (convertType.name().equalsIgnoreCase(type)) {
                        convert.setCurrentType(convertType);
                        break;
                    }
                }
            }

            // each entry is "key$stringResName$value"
            for (String unitstr : context.getResources().getStringArray(
                    resourceId)) {
                if (!TextUtils.isEmpty(unitstr)) {
                    // split takes a regex, so '$' is escaped; for "a$b$5" the unit gets key "a",
                    // the text of string resource b, and value 5. Parts after the third are
                    // ignored.
                    String[] splits = unitstr.split("\\$");
                    int value = Integer.parseInt(splits[2]);
                    int nameResId = context.getResources().getIdentifier(splits[1],
                            "string", context.getPackageName());
                    String unitName = context.getString(nameResId);
                    Unit unit = new Unit(splits[0], unitName, value);
                    units.add(unit);
                }
            }
            convert.setUnit(units);
        } catch (Resources.NotFoundException notFound) {
            notFound.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return convert;
    }

    /**
     * Rounds by band, keeping more decimals the smaller the magnitude: 0.00012345678 falls in
     * [0.0001, 0.001), is set to scale 9 and becomes 0.000123457. Values of magnitude 1 or more
     * keep 6 decimals. Text that BigDecimal can't parse, such as "1+2", is caught and returned
     * through subZeroAndDot.
     */
    public static String checkValue(String result) {
        if (TextUtils.isEmpty(result)) {
            return StringUtils.subZeroAndDot(result);
        }
        try {
            BigDecimal bigDecimalAbs = new BigDecimal(result).abs();
            BigDecimal bigDecimal = new BigDecimal(result);

            // zero is returned directly
            if (bigDecimal.compareTo(new BigDecimal("0")) == 0) {
                return "0";
            }

            // if bigDecimal less than 0.000001
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.000001")) < 0) {
                bigDecimal = bigDecimal.setScale(20, BigDecimal.ROUND_HALF_UP);
            }

            // if bigDecimal begin with 0.00000
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.000001")) >= 0
                    && bigDecimalAbs.compareTo(new BigDecimal("0.00001")) < 0) {
                bigDecimal = bigDecimal.setScale(11, BigDecimal.ROUND_HALF_UP);
            }

            // if bigDecimal begin with 0.0000
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.00001")) >= 0
                    && bigDecimalAbs.compareTo(new BigDecimal("0.0001")) < 0) {
                bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);
            }

            // if bigDecimal begin with 0.000
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.0001")) >= 0
                    && bigDecimalAbs.compareTo(new BigDecimal("0.001")) < 0) {
                bigDecimal = bigDecimal.setScale(9, BigDecimal.ROUND_HALF_UP);
            }

            // if bigDecimal begin with 0.00
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.001")) >= 0
                    && bigDecimalAbs.compareTo(new BigDecimal("0.01")) < 0) {
                bigDecimal = bigDecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
            }

            // if bigDecimal begin with 0.0
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.01")) >= 0
                    && bigDecimalAbs.compareTo(new BigDecimal("0.1")) < 0) {
                bigDecimal = bigDecimal.setScale(7, BigDecimal.ROUND_HALF_UP);
            }

            // if bigDecimal begin with 0.
            else if (bigDecimalAbs.compareTo(new BigDecimal("0.1")) >= 0
                    && bigDecimalAbs.compareTo(new BigDecimal("1")) < 0) {
                bigDecimal = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
            }
            // other value
            else {
                bigDecimal = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP);
            }
            // Only values in (1, 999999999999] or [-999999999999, 0) are written plain, so 0.5
            // takes the next branch while -0.5 does not. Elsewhere MathContext(3) rounds half up
            // to three significant digits: 0.00000012345 gives "123E-9" and 1234567890123 gives
            // "1.23E+12".
            if ((bigDecimal.compareTo(new BigDecimal("1")) > 0 && bigDecimal
                    .compareTo(new BigDecimal("999999999999")) <= 0)
                    || (bigDecimal.compareTo(new BigDecimal("0")) < 0 && bigDecimal
                    .compareTo(new BigDecimal("-999999999999")) >= 0)) {
                return StringUtils.subZeroAndDot(bigDecimal.toString());
            } else {
                BigDecimal bigDecimal_transient = new BigDecimal(
                        bigDecimal.toString(), new MathContext(3));
                bigDecimal_transient = bigDecimal_transient.stripTrailingZeros();
                return bigDecimal_transient.toEngineeringString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return StringUtils.subZeroAndDot(result);
        }
    }

}
