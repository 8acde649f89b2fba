package de.velnerex.crm.util;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Static equality helpers for attribute values; every method is stateless.
 */
public class CompareAttributes
{

    public static boolean areEqual(boolean arg1, boolean arg2)
    {
        return arg1 == arg2;
    }

    public static boolean areEqual(double arg1, double arg2)
    {
        return arg1 == arg2;
    }

    /**
     * Inclusive tolerance: 1.0 and 1.1 with epsilon 0.1 compare equal, within floating point
     * rounding.
     */
    public static boolean areEqual(double arg1, double arg2, double epsilon)
    {
        return Math.abs(arg1 - arg2) <= epsilon;
    }

    /**
     * Same reference or both null gives true. byte[] pairs are compared by content. Other array
     * pairs are compared element-wise. Dates match to the whole second. Anything else
     * falls back to equals, and a null first argument gives false.
     */
    public static boolean areEqual(Object arg1, Object arg2)
    {
        if (arg1 == arg2)
        {
            return true;
        }
        else if ((arg1 != null) && arg1.getClass().isArray()
            && (arg1 instanceof byte[])
            && (arg2 != null) && arg2.getClass().isArray()
            && (arg2 instanceof byte[]))
        {
            // byte[] needs its own branch because a primitive array cannot be cast to Object[].
            return Arrays.equals((byte[]) arg1, (byte[]) arg2);
        }
        else if ((arg1 != null) && arg1.getClass().isArray() && (arg2 != null) && arg2.getClass()
            .isArray())
        {
            return (arg1 instanceof Object[] && arg2 instanceof Object[])
                ? Arrays.equals((Object[]) arg1, (Object[]) arg2)
                : Arrays.deepEquals(new Object[] {arg1}, new Object[] {arg2});
        }
        else if (arg1 instanceof Date && arg2 instanceof Date)
        {
            // Integer division drops the milliseconds, so 1500 ms and 1999 ms both become second 1
            // and count as equal.
            return ((Date) arg1).getTime() / 1000 == ((Date) arg2).getTime() / 1000;
        }
        else if ((arg1 != null) && arg1.equals(arg2))
        {
            return true;
        }
        return false;
    }

    /**
     * Compares two maps of the same type
     *
     * @param map1       first map instance
     * @param map2       second map instance to be compared
     * @param <K>        the key param type
     * @param <T>        the return param type
     * @return true if the maps have the same content or false otherwise
     */
    public static <K, T> boolean areMapsEqual(Map<K, T> map1, Map<K, T> map2)
    {
        // both maps are null
        if (map1 == null && map2 == null)
        {
            return true;
        }
        else if (map1 == null || map2 == null)
        {
            // only one of the maps is null
            return false;
        }
        // maps have different sizes
        if (map1.size() != map2.size())
        {
            return false;
        }
        // compare each map entry
        for (Map.Entry<K, T> entry : map1.entrySet())
        {
            K key = entry.getKey();
            T value = entry.getValue();
            if (!map2.containsKey(key) || !areEqual(value, map2.get(key)))
            {
                return false;
            }
        }
        return true;
    }
}
