/*
 * Tests helper checks on registration ids, device state, card numbers and text. It extends
 * StubCase, so RalneTro's static state, which prepareRegistration writes to, starts fresh for each
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralnetro.RalneTro;
import com.ralnetro.StubCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppUtilsTest extends StubCase {

    @Test
    public void registrationIdIsBase30() {
        RalneTro.appContext = RuntimeEnvironment.getApplication();
        RalneTro.deviceInfo[10] = ""; // hash 0, so the id encodes the value's hash alone
        RalneTro.registerValue = "\u001f"; // hash 31
        RalneTro.prepareRegistration();
        // 31 in base 30 is 1·30 + 1, two digits of 1, written as bb.
        assertEquals("bb", RalneTro.userId);
        RalneTro.registerValue = "";
        RalneTro.prepareRegistration();
        // A hash of 0 gives the single character &.
        assertEquals("&", RalneTro.userId);
    }

    @Test
    public void deviceChecksFindNothingHere() {
        assertFalse(AppUtils.isRooted());
        assertFalse(AppUtils.isPackageInstalled(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cardNumbers() {
        // Accepted are a 14-character value starting with a letter and a 15-digit value that
        // passes the check; changing its last digit to 1 fails it.
        assertTrue(AppUtils.isValidCardNumber("A1234567890123"));
        assertTrue(AppUtils.isValidCardNumber("352042012345670"));
        assertFalse(AppUtils.isValidCardNumber("352042012345671"));
        // a valid checksum, but the seventh digit is not 0 / the last four are 0
        assertFalse(AppUtils.isValidCardNumber("352042112345570"));
        assertFalse(AppUtils.isValidCardNumber("352042012360000"));
        assertFalse(AppUtils.isValidCardNumber("3520420123456x0"));
        // An all-digit 14-character value is expected to throw ArrayIndexOutOfBoundsException
        // rather than return false.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> AppUtils.isValidCardNumber("35204201234567"));
    }

    @Test
    public void textChecksBeyondTheRegisterForm() {
        // Matching ignores case and also flags digit groups such as 123 456.
        assertTrue(AppUtils.containsBadWord("babi kau"));
        assertTrue(AppUtils.containsBadWord("MONYET"));
        assertTrue(AppUtils.containsBadWord("123 456"));
        assertFalse(AppUtils.containsBadWord("Obrolan Santai"));
        assertTrue(AppUtils.isAlphanumeric(""));
        assertTrue(AppUtils.isNumeric("-12"));
        // A signed value counts as numeric, but eleven nines, above Integer.MAX_VALUE, does not.
        assertFalse(AppUtils.isNumeric("99999999999"));
        // Pairs swap from the start: in abcde= the pairs ab and cd swap while e= stays, and in abc
        // the lone c stays.
        assertEquals("badce=", AppUtils.swapPairs("abcde="));
        assertEquals("bac", AppUtils.swapPairs("abc"));
    }
}
