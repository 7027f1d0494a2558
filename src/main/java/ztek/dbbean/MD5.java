/*
 * Computes the MD5 digest of a string's bytes and renders it as 32 upper-case hex digits, two for
 * each of the 16 digest bytes.
 */
package ztek.dbbean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// -------------------------------------------------------------------------------------------
//  CLASS:	ztek.dbbean.MD5
//  DECR:	MD5摘要，供DbAccess.UserPasswordEncrypt使用 (MD5 digest for user passwords)
// -------------------------------------------------------------------------------------------
public class MD5 {

    /**
     * @param str String
     * @return String str.getBytes()的MD5摘要，32位大写十六进制 (32 upper-case hex digits)
     */
    public String getMD5ofStr(String str) {
        byte[] digest;
        try {
            // getBytes() with no charset uses the platform default encoding, so the same text can
            // give different digests on machines whose default charsets differ.
            digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // The high nibble goes first. The shift sign-extends negative bytes, and & 0x0f keeps
            // four bits, so byte -1 (0xFF) gives 'F' then 'F'. forDigit returns lower case, which
            // is why toUpperCase is applied.
            hex.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0x0f, 16)));
            hex.append(Character.toUpperCase(Character.forDigit(digest[i] & 0x0f, 16)));
        }
        return hex.toString();
    }
}
