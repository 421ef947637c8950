/*
 * Checks EmailValidator on an EditText under Robolectric. A required empty field, an address
 * without @ and a good address are each checked, along with the error each leaves on the field. A
 * null value must pass when the field is not required.
 */
package com.ixsarel.android.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailValidatorTest {
    @Test
    public void reportsItsOwnErrorsAndPassesAGoodAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        EmailValidator validator = new EmailValidator(activity, null, field);
        // Being required makes the empty text fail with the required message rather than an e-mail
        // one.
        validator.setRequired(true);

        field.setText("");
        assertFalse(validator.validate().isValid());
        assertEquals(activity.getText(R.string.validation_required_error).toString(), field.getError().toString());

        field.setText("someone.example.com");
        assertFalse(validator.validate().isValid());
        assertEquals(activity.getText(R.string.email_missing_at_sign_error).toString(), field.getError().toString());

        field.setText("someone@example.com");
        assertTrue(validator.validate().isValid());
        // A valid address must clear the error left by the failing one before it.
        assertEquals(null, field.getError());
    }

    @Test
    public void passesAMissingValueThatIsNotRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new EmailValidator(activity).validate(null).isValid());
    }
}
