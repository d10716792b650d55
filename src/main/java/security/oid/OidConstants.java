/*
 * Builds OID constants as interface fields, whose initializers run when the interface is
 * initialized. Two of them come from private factory methods that first validate a fixed list of
 * dotted strings and throw IllegalArgumentException if any check fails. oidsChecked holds the
 * result of a third validation pass of the same kind. Each check requires a first arc of 0, 1 or 2
 * followed by a dot before calling Oid.isValidBranch with start index 2. A bare branch is checked
 * from index 0.
 */
package security.oid;

import asn1.Oid;

public interface OidConstants
{
    /**
     * Because this field comes from createTelephoneNumber, a failed check there aborts
     * initialization of the interface with ExceptionInInitializerError.
     */
    Oid telephoneNumber = createTelephoneNumber();

    // Checks the directory attribute identifiers before the telephone number identifier is built.
    private static Oid createTelephoneNumber()
    {
        char first;
        boolean valid;
        if ( "2.5.4.3".charAt( 1 ) == '.' && ( first = "2.5.4.3".charAt( 0 ) ) >= '0' && first <= '2' )
        {
            valid = Oid.isValidBranch( "2.5.4.3", 2 );
        }
        else
        {
            // Short-circuiting means a failed character test never calls isValidBranch.
            valid = false;
        }
        if ( !valid )
        {
            throw new IllegalArgumentException( "string 2.5.4.3 not an OID" );
        }
        char first1;
        boolean valid1;
        if ( "2.5.4.6".charAt( 1 ) == '.' && ( first1 = "2.5.4.6".charAt( 0 ) ) >= '0' && first1 <= '2' )
        {
            valid1 = Oid.isValidBranch( "2.5.4.6", 2 );
        }
        else
        {
            valid1 = false;
        }
        if ( !valid1 )
        {
            throw new IllegalArgumentException( "string 2.5.4.6 not an OID" );
        }
        char first2;
        boolean valid2;
        if ( "2.5.4.7".charAt( 1 ) == '.' && ( first2 = "2.5.4.7".charAt( 0 ) ) >= '0' && first2 <= '2' )
        {
            valid2 = Oid.isValidBranch( "2.5.4.7", 2 );
        }
        else
        {
            valid2 = false;
        }
        if ( !valid2 )
        {
            throw new IllegalArgumentException( "string 2.5.4.7 not an OID" );
        }
        char first3;
        boolean valid3;
        if ( "2.5.4.8".charAt( 1 ) == '.' && ( first3 = "2.5.4.8".charAt( 0 ) ) >= '0' && first3 <= '2' )
        {
            valid3 = Oid.isValidBranch( "2.5.4.8", 2 );
        }
        else
        {
            valid3 = false;
        }
        if ( !valid3 )
        {
            throw new IllegalArgumentException( "string 2.5.4.8 not an OID" );
        }
        char first4;
        boolean valid4;
        if ( "2.5.4.10".charAt( 1 ) == '.' && ( first4 = "2.5.4.10".charAt( 0 ) ) >= '0' && first4 <= '2' )
        {
            valid4 = Oid.isValidBranch( "2.5.4.10", 2 );
        }
        else
        {
            valid4 = false;
        }
        if ( !valid4 )
        {
            throw new IllegalArgumentException( "string 2.5.4.10 not an OID" );
        }
        char first5;
        boolean valid5;
        if ( "2.5.4.11".charAt( 1 ) == '.' && ( first5 = "2.5.4.11".charAt( 0 ) ) >= '0' && first5 <= '2' )
        {
            valid5 = Oid.isValidBranch( "2.5.4.11", 2 );
        }
        else
        {
            valid5 = false;
        }
        if ( !valid5 )
        {
            throw new IllegalArgumentException( "string 2.5.4.11 not an OID" );
        }
        // The returned OID is not one of the strings checked above, and none of the checked values
        // is kept.
        return new Oid( "2.5.4.20" );
    }

    /**
     * Constructed directly, with no pre-check in this interface.
     */
    Oid name = new Oid( "2.5.4.41" );
    Oid sha1 = new Oid( "1.3.14.3.2.26" );
    Oid rsaEncryption = createRsaEncryption();

    /**
     * Validates two strings in turn and returns a new Oid only if both pass. The string it is
     * built from is not among those checked.
     */
    private static Oid createRsaEncryption()
    {
        char first;
        boolean valid;
        if ( "1.3.36.3.2.1".charAt( 1 ) == '.' && ( first = "1.3.36.3.2.1".charAt( 0 ) ) >= '0' && first <= '2' )
        {
            valid = Oid.isValidBranch( "1.3.36.3.2.1", 2 );
        }
        else
        {
            valid = false;
        }
        if ( !valid )
        {
            throw new IllegalArgumentException( "string 1.3.36.3.2.1 not an OID" );
        }
        char first1;
        boolean valid1;
        if ( "1.3.36.3.3.1.2".charAt( 1 ) == '.' && ( first1 = "1.3.36.3.3.1.2".charAt( 0 ) ) >= '0' && first1 <= '2' )
        {
            valid1 = Oid.isValidBranch( "1.3.36.3.3.1.2", 2 );
        }
        else
        {
            valid1 = false;
        }
        if ( !valid1 )
        {
            throw new IllegalArgumentException( "string 1.3.36.3.3.1.2 not an OID" );
        }
        return new Oid( "2.5.8.1.1" );
    }

    /**
     * Always true once initialization completes, because checkPkixOids either returns true or
     * throws.
     */
    boolean oidsChecked = checkPkixOids();

    private static boolean checkPkixOids()
    {
        char first;
        boolean valid;
        if ( "1.3.6.1.5.5.7".charAt( 1 ) == '.' && ( first = "1.3.6.1.5.5.7".charAt( 0 ) ) >= '0' && first <= '2' )
        {
            valid = Oid.isValidBranch( "1.3.6.1.5.5.7", 2 );
        }
        else
        {
            valid = false;
        }
        if ( !valid )
        {
            throw new IllegalArgumentException( androidx.activity.result.a_2.a( "string ", "1.3.6.1.5.5.7", " not an OID" ) );
        }
        // A bare branch has no "d." prefix, so it is checked from index 0.
        if ( !Oid.isValidBranch( "1", 0 ) )
        {
            throw new IllegalArgumentException( "string 1 not a valid OID branch" );
        }
        char first1;
        boolean valid1;
        if ( "2.5.29".charAt( 1 ) == '.' && ( first1 = "2.5.29".charAt( 0 ) ) >= '0' && first1 <= '2' )
        {
            valid1 = Oid.isValidBranch( "2.5.29", 2 );
        }
        else
        {
            valid1 = false;
        }
        if ( !valid1 )
        {
            throw new IllegalArgumentException( "string 2.5.29 not an OID" );
        }
        // Each branch is checked before the step that uses it, so a failure throws before anything
        // is appended.
        if ( !Oid.isValidBranch( "48", 0 ) )
        {
            throw new IllegalArgumentException( androidx.activity.result.a_2.a( "string ", "48", " not a valid OID branch" ) );
        }
        String ocsp = androidx.activity.result.a_2.a( "1.3.6.1.5.5.7", ".", "48" );
        if ( !Oid.isValidBranch( "2", 0 ) )
        {
            throw new IllegalArgumentException( androidx.activity.result.a_2.a( "string ", "2", " not a valid OID branch" ) );
        }
        new StringBuilder().append( ocsp ).append( "." ).append( "2" );
        if ( !Oid.isValidBranch( "1", 0 ) )
        {
            throw new IllegalArgumentException( androidx.activity.result.a_2.a( "string ", "1", " not a valid OID branch" ) );
        }
        new StringBuilder().append( ocsp ).append( "." ).append( "1" );
        return true;
    }
}
