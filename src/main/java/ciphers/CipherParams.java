package ciphers;

/**
 * Marker for anything a cipher takes in init: keys, and keys wrapped with extra parameters.
 */
public interface CipherParams {
}
