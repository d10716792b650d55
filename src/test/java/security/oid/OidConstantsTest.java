package security.oid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import asn1.Oid;
import org.junit.Test;

public class OidConstantsTest {

    @Test
    public void constantsHoldTheirIdentifiers() {
        assertEquals("2.5.4.20", OidConstants.telephoneNumber.toString());
        assertEquals("2.5.4.41", OidConstants.name.toString());
        assertEquals("2.5.8.1.1", OidConstants.rsaEncryption.toString());
        assertTrue(OidConstants.oidsChecked);
    }

    @Test
    public void branchCheckAcceptsDigitArcsAndRejectsTheRest() {
        assertTrue(Oid.isValidBranch("48", 0));
        assertTrue(Oid.isValidBranch("1.3.6.1.5.5.7", 2));
        assertTrue(Oid.isValidBranch("0", 0));
        assertFalse(Oid.isValidBranch("048", 0));
        assertFalse(Oid.isValidBranch("1..2", 0));
        assertFalse(Oid.isValidBranch("1.", 0));
        assertFalse(Oid.isValidBranch("", 0));
        assertFalse(Oid.isValidBranch("4a", 0));
    }

    @Test
    public void identifierWithABadRootArcIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new Oid("3.1"));
        assertThrows(IllegalArgumentException.class, () -> new Oid("2"));
    }
}
