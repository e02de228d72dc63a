/*
 * Holds string keys in two parallel groups, twelve category names and thirteen icon names, each
 * value being its constant's name in lower case. Every category has an icon key with the same
 * suffix. ICON_CUSTOM is the only icon key without a matching category.
 */
package com.ralsalia.calculator.data;

public class ResourceConst {
    /**
     * Each category key shares its suffix with an icon key below; for example, CATEGORY_SPORT is
     * "category_sport" and ICON_SPORT is "icon_sport".
     */
    public static final String CATEGORY_COOKING = "category_cooking";
    public static final String CATEGORY_SHOPPING = "category_shopping";
    public static final String CATEGORY_TRAFFIC = "category_traffic";
    public static final String CATEGORY_ENTERTAINMENT = "category_entertainment";
    public static final String CATEGORY_SPORT = "category_sport";
    public static final String CATEGORY_HOUSE = "category_house";
    public static final String CATEGORY_INVESTMENT = "category_investment";
    public static final String CATEGORY_HEALTH = "category_health";
    public static final String CATEGORY_COMMUNICATION = "category_communication";
    public static final String CATEGORY_INTEREST = "category_interest";
    public static final String CATEGORY_SALARY = "category_salary";
    public static final String CATEGORY_OTHERS = "category_others";

    public static final String ICON_COOKING = "icon_cooking";
    public static final String ICON_SHOPPING = "icon_shopping";
    public static final String ICON_TRAFFIC = "icon_traffic";
    public static final String ICON_ENTERTAINMENT = "icon_entertainment";
    public static final String ICON_SPORT = "icon_sport";
    public static final String ICON_HOUSE = "icon_house";
    public static final String ICON_INVESTMENT = "icon_investment";
    public static final String ICON_HEALTH = "icon_health";
    public static final String ICON_COMMUNICATION = "icon_communication";
    public static final String ICON_INTEREST = "icon_interest";
    public static final String ICON_SALARY = "icon_salary";
    public static final String ICON_OTHERS = "icon_others";
    /**
     * The one icon key outside the category pairs.
     */
    public static final String ICON_CUSTOM = "icon_custom";

}
