/*
 * Checks two edge cases of NumberValidator: a fractional minimum must hold, and letters after
 * digits must count as a parse error.
 */
package com.ixsarel.android.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberValidatorTest {
    @Test
    public void rejectsAValueBelowAFractionalMinimum() {
        NumberValidator validator = new NumberValidator.Builder(RuntimeEnvironment.getApplication()).setMinValue(0.5).build();
        // 0.25 lies below 0.5 but above 0, so this fails only if the minimum keeps its fraction.
        assertFalse(validator.validate("0.25").isValid());
    }

    @Test
    public void rejectsDigitsFollowedByOtherCharacters() {
        NumberValidator validator = new NumberValidator.Builder(RuntimeEnvironment.getApplication()).build();
        // "12abc" begins with a number, yet the whole text must be rejected with PARSE_ERROR.
        assertEquals(NumberValidator.NumberValidatorErrorCodes.PARSE_ERROR,
                validator.validate("12abc").getErrors().get(0).getErrorCode());
    }
}
