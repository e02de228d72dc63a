/*
 * Holds unit tables for a calculator's converter: each enum (length, area, mass, volume, cooking,
 * temperature, fuel) pairs every unit with a rate written as a decimal string and a display name
 * taken from a matching nested *_Name class. Within one enum the rates share a base unit, so any
 * two units of that enum can be related through it. The string form keeps every written digit
 * exactly, instead of rounding it to a binary double.
 */
package com.ralsalia.calculator.data;

public class ConvertConstant {

    public enum Shoes {
    }

    /**
     * Rates are metres per unit; for example 5 km is 5 × 1000 = 5000 m, and 5000 / 1609.344 ≈
     * 3.107 mi.
     */
    public enum Length {
        mm("0.001", Length_Name.mm),
        cm("0.01", Length_Name.cm),
        m("1", Length_Name.m),
        km("1000", Length_Name.km),
        mi("1609.344", Length_Name.mi),
        yd("0.9144", Length_Name.yd),
        ft("0.3048", Length_Name.ft),
        in("0.0254", Length_Name.in),
        nmi("1852", Length_Name.nmi);

        /**
         * Decimal text giving how many metres one unit of this constant equals.
         */
        public String unitRate;
        /**
         * Display text for the unit, copied from Length_Name.
         */
        public String unitName;

        private Length(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }

    }

    /**
     * Display strings live apart from the enum constants because a Java identifier cannot hold the
     * spaces or parentheses that some labels, such as those in Mass_Name and Volume_Name, need.
     */
    public static class Length_Name {
        public final static String mm = "mm";
        public final static String cm = "cm";
        public final static String km = "km";
        public final static String m = "m";
        public final static String yd = "yd";
        public final static String in = "in";
        public final static String ft = "ft";
        public final static String mi = "mi";
        public final static String nmi = "nmi";
    }

    /**
     * Rates are square metres per unit; for example 2 ha is 2 × 10000 = 20000 m2, which is 0.02
     * km2 at 1000000 m2 per km2.
     */
    public enum Area {
        mm2("0.000001", Area_Name.mm2),
        cm2("0.0001", Area_Name.cm2),
        m2("1", Area_Name.m2),
        in2("0.00064516", Area_Name.in2),
        ft2("0.09290304", Area_Name.ft2),
        yd2("0.83612736", Area_Name.yd2),
        ha("10000", Area_Name.ha),
        km2("1000000", Area_Name.km2),
        ac("4046.8564224", Area_Name.ac),
        mi2("2589988.110336", Area_Name.mi2);

        public String unitRate;
        public String unitName;

        private Area(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }

    }

    public static class Area_Name {
        public final static String mm2 = "mm2";
        public final static String cm2 = "cm2";
        public final static String ha = "ha";
        public final static String km2 = "km2";
        public final static String m2 = "m2";
        public final static String yd2 = "yd2";
        public final static String in2 = "in2";
        public final static String ft2 = "ft2";
        public final static String mi2 = "mi2";
        public final static String ac = "ac";
    }

    /**
     * Rates are kilograms per unit; for example 3 lb is 3 × 0.4535924 ≈ 1.361 kg.
     */
    public enum Mass {
        mg("0.000001", Mass_Name.mg),
        g("0.001", Mass_Name.g),
        /**
         * Two constants share this line; t is a plain enum entry like the others, with 1000 kg per
         * unit.
         */
        kg("1", Mass_Name.kg),        t("1000", Mass_Name.t),
        ton_uk("1016.0469088", Mass_Name.ton_uk),
        ton_us("907.18474", Mass_Name.ton_us),
        lb("0.4535924", Mass_Name.lb),
        ounce("0.0283495", Mass_Name.ounce),
        st("6.3502932", Mass_Name.st),
        ct("0.0002", Mass_Name.ct);

        public String unitRate;
        public String unitName;

        private Mass(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }

    }

    public static class Mass_Name {
        public static final String g = "g";
        public final static String mg = "mg";
        public final static String st = "st";
        public final static String ct = "ct";
        public final static String t = "t";
        /**
         * Unlike the enum constant names, the ton labels use a space rather than an underscore.
         */
        public final static String ton_uk = "ton uk";
        public final static String ton_us = "ton us";
        public final static String kg = "kg";
        public final static String ounce = "ounce";
        public final static String lb = "lb";

    }

    /**
     * Rates are cubic metres per unit, so units with equal rates are interchangeable: dm3 and L
     * both use 0.001, and cm3 and mL_cc both use 0.000001, so converting between either pair
     * multiplies and divides by the same number and gives back the input.
     */
    public enum Volume {
        mm3("0.000000001", Volume_Name.mm3),
        cm3("0.000001", Volume_Name.cm3),
        dm3("0.001", Volume_Name.dm3),
        m3("1", Volume_Name.m3),
        mL_cc("0.000001", Volume_Name.mL_cc),
        L("0.001", Volume_Name.L),
        ft3("0.0283168", Volume_Name.ft3),
        in3("0.000016387037037038000000000000", Volume_Name.in3),
        gal_US("0.003785411783400290000000000000", Volume_Name.gal_US),
        qt_US("0.000946352946387424000000000000", Volume_Name.qt_US),
        pt_US("0.000473176472969816000000000000", Volume_Name.pt_US),
        oz_US("0.000029573529562362700000000000", Volume_Name.oz_US),
        cup_US("0.000236588236484908000000000000", Volume_Name.cup_US),
        tbsp_US("0.000014786764781181300000000000", Volume_Name.tbsp_US),
        tsp_US("0.000004928921593751410000000000", Volume_Name.tsp_US),
        gal_UK("0.004546091880672950000000000000", Volume_Name.gal_UK),
        qt_UK("0.0011365", Volume_Name.qt_UK),
        pt_UK("0.0005683", Volume_Name.pt_UK),
        oz_UK("0.000028413062499882200000000000", Volume_Name.oz_UK),
        cup_UK("0.000284130999975006000000000000", Volume_Name.cup_UK),
        tbsp_UK("0.000017757999999905600000000000", Volume_Name.tbsp_UK),
        tsp_UK("0.000005918999999991840000000000", Volume_Name.tsp_UK),
        dr("0.000003696691195309000000000000", Volume_Name.dr),
        bbl("0.1589873", Volume_Name.bbl),
        cord("3.6245564", Volume_Name.cord),
        gill("0.00011829", Volume_Name.gill);

        public String unitRate;
        public String unitName;

        private Volume(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }

    }


    public static class Volume_Name {
        /**
         * One declaration defines every volume label, and the US pint and quart labels carry the
         * extra "lqd" marker.
         */
        public final static String L = "L",
                bbl = "bbl",
                cm3 = "cm3",
                cord = "cord",
                cup_UK = "cup (UK)",
                cup_US = "cup (US)",
                dm3 = "dm3",
                dr = "dr",
                ft3 = "ft3", in3 = "in3",
                gal_US = "gal (US)",
                gal_UK = "gal (UK)",
                gill = "gill",
                m3 = "m3",
                mL_cc = "mL (cc)",
                mm3 = "mm3",
                oz_US = "oz (US)",
                oz_UK = "oz (UK)",
                pt_US = "pt lqd (US)",
                pt_UK = "pt (UK)",
                qt_US = "qt lqd (US)",
                qt_UK = "qt (UK)",
                tbsp_US = "tbsp (US)",
                tbsp_UK = "tbsp (UK)",
                tsp_US = "tsp (US)",
                tsp_UK = "tsp (UK)";

    }

    /**
     * Rates are millilitres per unit rather than cubic metres as in Volume; for example 2 cup_US
     * is 2 × 236.5882365 ≈ 473.18 mL.
     */
    public enum Cooking {
        mL_cc("1", Cooking_Name.mL_cc),
        gal_US("3785.411784", Cooking_Name.gal_US),
        qt_US("946.352946", Cooking_Name.qt_US),
        pt_US("473.17647300", Cooking_Name.pt_US),
        fl_oz_US("29.57352956", Cooking_Name.fl_oz_US),
        cup_US("236.58823650", Cooking_Name.cup_US),
        tbsp_US("14.78676478", Cooking_Name.tbsp_US),
        tsp_US("4.92892159", Cooking_Name.tsp_US),
        gal_UK("4546.09", Cooking_Name.gal_UK),
        qt_UK("1136.5225", Cooking_Name.qt_UK),
        pt_UK("568.26125", Cooking_Name.pt_UK),
        fl_oz_UK("28.41306250", Cooking_Name.fl_oz_UK),
        cup_UK("284.131", Cooking_Name.cup_UK),
        tbsp_UK("17.758", Cooking_Name.tbsp_UK),
        tsp_UK("5.919", Cooking_Name.tsp_UK);

        public String unitRate;
        public String unitName;

        private Cooking(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }

    }

    public static class Cooking_Name {
        /**
         * Several labels repeat Volume_Name text, such as "gal (US)" and "mL (cc)", so matching on
         * unitName alone cannot tell a Cooking unit from a Volume unit.
         */
        public final static String mL_cc = "mL (cc)",
                cup_UK = "cup (UK)",
                cup_US = "cup (US)",
                fl_oz_UK = "fl oz (UK)",
                fl_oz_US = "fl. oz (US)",
                gal_UK = "gal (UK)",
                gal_US = "gal (US)",
                pt_UK = "pt (UK)",
                pt_US = "pt lqd (US)",
                qt_UK = "qt (UK)",
                qt_US = "qt lqd (US)",
                tbsp_UK = "tbsp (UK)",
                tbsp_US = "tbsp (US)",
                tsp_UK = "tsp (UK)",
                tsp_US = "tsp (US)";

    }

    /**
     * Only K has a nonzero rate, 273.15, which is the gap between the kelvin and Celsius scales:
     * 25 C equals 25 + 273.15 = 298.15 K.
     */
    public enum Temperature {
        C("0", Temperature_Name.C),
        F("0", Temperature_Name.F),
        K("273.15", Temperature_Name.K);

        public String unitRate;
        public String unitName;

        private Temperature(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }
    }

    public static class Temperature_Name {
        public final static String
        C = "C",
        K = "K",
        F = "F";
    }

    /**
     * Rates are relative to L_100km (rate 1) but come in two forms: km_L and the MPG rates are
     * numerators for an inverse unit, so 5 L/100km is 100 / 5 = 20 km/L, while the gal per 100
     * miles rates scale directly, so 5 L/100km is 5 × 0.354006 ≈ 1.77 gal(UK)/100 miles.
     */
    public enum Fuel {
        gal_UK_100_miles("0.354006", Fuel_Name.gal_UK_100_miles),
        gal_US_100_miles("0.425144", Fuel_Name.gal_US_100_miles),
        km_L("100", Fuel_Name.km_L),
        L_100km("1", Fuel_Name.L_100km),
        MPG_UK("282.4809363", Fuel_Name.MPG_UK),
        MPG_US("235.2145833", Fuel_Name.MPG_US);

        public String unitRate;
        public String unitName;

        private Fuel(String rate, String name) {
            unitRate = rate;
            unitName = name;
        }
    }

    public static class Fuel_Name {
        /**
         * Fuel labels keep the slash and parenthesised units exactly as they should be shown.
         */
        public final static String L_100km = "L/100km",
                gal_US_100_miles = "gal(US)/100 miles",
                gal_UK_100_miles = "gal(UK)/100 miles", MPG_UK = "MPG(UK)",
                MPG_US = "MPG(US)", km_L = "km/L";
    }

}
