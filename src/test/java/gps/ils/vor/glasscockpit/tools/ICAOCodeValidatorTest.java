/*
 * Checks that ICAOCodeValidator.validate accepts exactly four upper-case letters; lower case,
 * three letters, a digit and null are each rejected, null returning false rather than throwing.
 */
package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICAOCodeValidatorTest {
    @Test
    public void acceptsFourCapitalLettersOnly() {
        ICAOCodeValidator validator = new ICAOCodeValidator();
        assertTrue(validator.validate("LKPR"));
        assertFalse(validator.validate("lkpr"));
        assertFalse(validator.validate("LKP"));
        assertFalse(validator.validate("LK1R"));
        assertFalse(validator.validate(null));
    }
}
