// Stand-in for the engine library's app.ecrypt.MCrypt (its algorithm and key are not in the tree): the
// cipher of the share API's {"data": ...} envelope. AES/CBC/PKCS5Padding with this project's own fixed
// key and IV; the ciphertext travels as lowercase hex. The stub REST server uses this same class.
package app.ecrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {

    private static final byte[] KEY = "lorvirelShareKey".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "shareAnywhereIV!".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /** Encrypts the UTF-8 bytes of text. */
    public byte[] encrypt(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Decrypts hex-encoded ciphertext; the result is the UTF-8 bytes of the text. */
    public byte[] decrypt(String hex) throws Exception {
        return cipher(Cipher.DECRYPT_MODE).doFinal(hexToBytes(hex));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
