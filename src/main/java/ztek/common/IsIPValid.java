/*
 * Checks whether strings parse as integers or as four-part dotted addresses, with an optional rule
 * that a subnet mask's second part be 255.
 */
package ztek.common;

public class IsIPValid
{
    /**
     * True when the whole string parses as a decimal int, sign allowed; null or empty input gives
     * false.
     */
    public static boolean isNumString(String str)
    {
        try
        {
            Integer.parseInt(str);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean isLegalAdd(String str, int isSubNetMask)
    {
        // Any minus sign fails at once, so negative parts never reach the range checks.
        if (str.indexOf("-") != -1)
            return false;
        byte[] addByte = new byte[4];
        int i;
        int posS = 0;
        int posE;
        int addInt;
        for (i = 0; i < 3; i++)
        {
            // posE <= 0 catches both a missing dot (-1) and a leading dot; an empty middle part
            // fails later in the number parse.
            posE = str.indexOf('.', posS);
            if (posE <= 0) //invalid IP address
                return false;
            try
            {
                addInt = Integer.valueOf(str.substring(posS, posE));
                if ( (addInt > 255) ||
                    (addInt < 0))
                    return false;
                if ( (addInt < 255) && (i == 1) && (isSubNetMask == 1))
                    return false; // for a subnet mask the second byte must be 255
                addByte[i] = (byte) addInt;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
            posS = posE + 1;
        }

        try
        {
            addInt = Integer.valueOf(str.substring(posS, str.length()));
            if ( (addInt > 254) ||
                (addInt < 0))
                return false;
            addByte[3] = (byte) addInt;
        }
        catch (NumberFormatException e)
        {
            return false;
        }

        return true;
    }
}
