/*
 * Unchecked, so cipher methods need not declare it; ActiveSeq narrows it.
 */
package ciphers;

/**
 * Thrown when a cipher is given input of the wrong length, or too large for it.
 */
public class DataSizeException extends RuntimeException {

    public DataSizeException(String message) {
        super(message);
    }
}
