package ztek.dbbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DbAccessTest {

    @Test
    public void userPasswordEncryptKeepsTwelveHexDigitsOfMd5() {
        // MD5("abc") = 900150983CD24FB0D6963F7D28E17F72
        assertEquals("900150983CD2", DbAccess.UserPasswordEncrypt("abc"));
    }

    @Test
    public void doEncryptRoundTrips() {
        String stored = DbAccess.DoEncrypt("emv密码");
        assertNotEquals("emv密码", stored);
        assertEquals("emv密码", DbAccess.DoDecrypt(stored));
    }
}
