/*
 * Unchecked, being a DataSizeException, so code that catches that also catches this.
 */
package ciphers;

/**
 * Thrown when the output buffer given to a cipher is too short for its result.
 */
public class ActiveSeq extends DataSizeException {

    public ActiveSeq(String message) {
        super(message);
    }
}
