package de.velnerex.crm.util;

import de.velnerex.crm.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version number of numeric parts ("main.service.sub"), either the app's own version or the
 * server's version from the app settings. Versions compare part by part, missing parts count as 0.
 */
public class Version
{
    /**
     * The first dotted number in a version name, e.g. "20.2.11" in "CURSOR-CRM 20.2.11 (691)".
     */
    private static final Pattern VERSION_NUMBER = Pattern.compile("\\d+(\\.\\d+)*");

    /**
     * Never empty: the text constructor adds a 0 when it finds no number, and the map constructor
     * always gives three parts. getMajorVersion relies on mParts[0].
     */
    private final int[] mParts;

    /**
     * The version of this app, read from its version name.
     */
    public Version()
    {
        this(BuildConfig.VERSION_NAME);
    }

    /**
     * The server version from the version info of the app settings: the values of "mainRelease",
     * "serviceRelease" and "subRelease" (numbers or numeric texts).
     */
    public Version(final Map<String, Object> versionInfo)
    {
        mParts = new int[]{
            toNumber(versionInfo != null ? versionInfo.get("mainRelease") : null),
            toNumber(versionInfo != null ? versionInfo.get("serviceRelease") : null),
            toNumber(versionInfo != null ? versionInfo.get("subRelease") : null)};
    }

    /**
     * A version from a text holding a dotted version number; a text without one gives version 0.
     */
    public Version(final String versionName)
    {
        List<Integer> parts = new ArrayList<>();
        if (versionName != null)
        {
            Matcher matcher = VERSION_NUMBER.matcher(versionName);
            if (matcher.find())
            {
                // Only the first dotted number counts: "CURSOR-CRM 20.2.11 (691)" gives the parts
                // 20, 2 and 11.
                for (String part : matcher.group().split("\\."))
                {
                    parts.add(toNumber(part));
                }
            }
        }
        // A text without digits, such as "beta", gives the version "0".
        if (parts.isEmpty())
        {
            parts.add(0);
        }
        mParts = new int[parts.size()];
        for (int i = 0; i < mParts.length; i++)
        {
            mParts[i] = parts.get(i);
        }
    }

    /**
     * Keeps the given array as it is, so callers pass a new one.
     */
    private Version(final int[] parts)
    {
        mParts = parts;
    }

    private static int toNumber(final Object value)
    {
        if (value instanceof Number)
        {
            // intValue drops fractions and wraps values outside int, e.g. 20.9 gives 20.
            return ((Number) value).intValue();
        }
        if (value != null)
        {
            try
            {
                // Blanks around the number are ignored (" 11 " gives 11). A non-numeric or
                // out-of-int text such as "11a" or "99999999999" gives 0 and does not throw.
                return Integer.parseInt(value.toString().trim());
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
        return 0;
    }

    /**
     * @return the version made of the major (first) part only.
     */
    public Version getMajorVersion()
    {
        return new Version(new int[]{mParts[0]});
    }

    /**
     * @return true if this version is higher than the other one.
     */
    public boolean isLargerThan(final Version other)
    {
        // Parts compare as numbers, so "20.10" is larger than "20.9". A missing part counts as 0,
        // so neither "20.2" nor "20.2.0" is larger than the other.
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++)
        {
            int own = i < mParts.length ? mParts[i] : 0;
            int others = i < other.mParts.length ? other.mParts[i] : 0;
            if (own != others)
            {
                return own > others;
            }
        }
        // All parts equal gives false, so the comparison is strict.
        return false;
    }

    /**
     * @return true for a debug build of the app.
     */
    public boolean isDebugVersion()
    {
        // Depends only on the build, not on this version's parts.
        return BuildConfig.DEBUG;
    }

    /**
     * @return the dotted version number, e.g. "20.2.11".
     */
    public String getVersionString()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mParts.length; i++)
        {
            if (i > 0)
            {
                builder.append('.');
            }
            builder.append(mParts[i]);
        }
        return builder.toString();
    }

    @Override
    public String toString()
    {
        return getVersionString();
    }
}
