package com.renrerex.lawyerestation.util;

import java.lang.reflect.Method;

/**
 * 按某个取值方法的返回值找枚举常量，如 resolve(CaseType.class, "getType", 3)。
 */
public class EnumResolver {

    private EnumResolver() {
    }

    /**
     * 返回 getterName() 的值等于 value 的第一个常量；没有或反射失败时为 null。
     */
    public static <E extends Enum<E>> E resolve(Class<E> enumClass, String getterName, int value) {
        try {
            Method getter = enumClass.getMethod(getterName);
            for (E constant : enumClass.getEnumConstants()) {
                Object v = getter.invoke(constant);
                if (v instanceof Number) {
                    if (((Number) v).intValue() == value) {
                        return constant;
                    }
                } else if (v != null && String.valueOf(value).equals(String.valueOf(v))) {
                    return constant;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
