/*
 * Tells whether a bank code is a certain refusal of a transaction, from the lists in
 * refuseCodes.properties: outer codes for the transaction's status, inner codes for an item's.
 */
package kd.ebg.note.banks.boc.net.service.codeless.errorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;

public class CodeUtil {

    private static final Properties CODES = new Properties();

    static {
        try (InputStream in = CodeUtil.class.getResourceAsStream("refuseCodes.properties")) {
            CODES.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean validateOuterCode(String trncod, String rspcod) {
        return listed(trncod + ".outer", rspcod);
    }

    public static boolean validateInnerCode(String trncod, String rspcod) {
        return listed(trncod + ".inner", rspcod);
    }

    private static boolean listed(String key, String rspcod) {
        return Arrays.asList(CODES.getProperty(key, "").split(",")).contains(rspcod);
    }
}
