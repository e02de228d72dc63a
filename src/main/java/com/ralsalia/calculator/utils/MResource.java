/*
 * Looks up resource ids by name and type in the app's own package. Most methods call
 * Resources.getIdentifier and return 0 when the name is unknown or the lookup throws.
 * getStringByResIdName chains that lookup with getString and returns "" on failure. getResourceId
 * instead reflects over the generated package + ".R" class, finds the nested class named after the
 * type and reads the static field with the given name; getStyleable and getStyleableArray cast
 * that Object result.
 */
package com.ralsalia.calculator.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.lang.reflect.Field;

public class MResource {

    /**
     * Each constant is a resource type name, used both as the getIdentifier type argument and as
     * the simple name of a nested R class in getResourceId.
     */
    public static final String STRING = "string";
    public static final String LAYOUT = "layout";
    public static final String COLOR = "color";
    public static final String ID = "id";
    public static final String DRAWABLE = "drawable";
    public static final String ARRAY = "array";
    public static final String DIMEN = "dimen";
    public static final String ATTR = "attr";
    public static final String STYLE = "style";
    public static final String STYLEABLE = "styleable";

    @SuppressLint("DiscouragedApi")
    public static int getLayoutIdByName(Context context, String name) {
        // getIdentifier itself returns 0 for an unknown name, so callers get 0 both for a missing
        // resource and for a lookup that threw.
        int layout_id = 0;
        try {
            layout_id = context.getResources().getIdentifier(name, LAYOUT, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout_id;
    }

    @SuppressLint("DiscouragedApi")
    public static int getDrawableIdByName(Context context, String name) {
        int drawable_id = 0;
        try {
            drawable_id = context.getResources().getIdentifier(name, DRAWABLE, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable_id;
    }

    @SuppressLint("DiscouragedApi")
    public static int getViewIdByName(Context context,String name){
        int view_id = 0;
        try {
            view_id = context.getResources().getIdentifier(name, ID, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view_id;
    }

    @SuppressLint("DiscouragedApi")
    public static int getStringIdByName(Context context,String name){
        int string_id = 0;
        try {
            string_id = context.getResources().getIdentifier(name, STRING, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string_id;
    }

    public static String getStringByResIdName(Context context,String name){
        String string_res="";
        try {
            // If the id lookup gave 0, getString throws Resources.NotFoundException, which is
            // caught here and leaves the "" result.
            string_res = context.getString(getStringIdByName(context, name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string_res;
    }

    @SuppressLint("DiscouragedApi")
    public static int getColorIdByName(Context context,String name){
        int color_id = 0;
        try {
            color_id = context.getResources().getIdentifier(name, COLOR, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color_id;
    }


    @SuppressLint("DiscouragedApi")
    public static int getStyleIdByName(Context context,String name){
        int style_id = 0;
        try {
            style_id = context.getResources().getIdentifier(name, STYLE, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return style_id;
    }

    @SuppressLint("DiscouragedApi")
    public static int getStyleableIdByName(Context context,String name){
        int style_id = 0;
        try {
            style_id = context.getResources().getIdentifier(name, STYLEABLE, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return style_id;
    }

    @SuppressLint("DiscouragedApi")
    public static int getArrayIdByName(Context context, String name) {
        // Unlike the other lookups, this one and getDimenIdByName swallow the exception without
        // printing it.
        int arrayId = 0;
        try {
            arrayId = context.getResources().getIdentifier(name, ARRAY, context.getPackageName());
        } catch (Exception e) {
        }
        return arrayId;
    }

    @SuppressLint("DiscouragedApi")
    public static int getDimenIdByName(Context context, String name) {
        int dimenId = 0;
        try {
            dimenId = context.getResources().getIdentifier(name, DIMEN, context.getPackageName());
        } catch (Exception e) {
        }
        return dimenId;
    }

    @SuppressLint("DiscouragedApi")
    public static int getAttrIdByName(Context context,String name){
        int attr_id = 0;
        try {
            attr_id = context.getResources().getIdentifier(name, ATTR, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attr_id;
    }

    private static Object getResourceId(Context context, String name, String type) {
        // The R class is located by adding ".R" to the context's package name.
        String className = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            // getClasses returns the public nested classes of R, such as string or styleable,
            // whose simple names are compared with the type.
            for (Class<?> childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                if (simple.equals(type)) {
                    for (Field field : childClass.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            // The fields are static, so get(null) reads them; a styleable entry
                            // may be an int index or an int[] of attributes, so the value is
                            // returned as Object.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null here means no nested class or field matched, or reflection threw.
        return null;
    }

    public static int getStyleable(Context context, String name) {
        // Casting the Object to int unboxes it, so a null from getResourceId throws
        // NullPointerException here.
        return (int) getResourceId(context, name, STYLEABLE);
    }

    public static int[] getStyleableArray(Context context, String name) {
        // A name that is not found comes back as null, and a field holding an int makes this cast
        // throw ClassCastException.
        return (int[]) getResourceId(context, name, STYLEABLE);
    }
}
