/*
 * Stand-in for the repackaged library's own SecureRandom (bc.java.security.SecureRandom), which is not
 * in this repository. It is the platform's secure random generator under that name.
 */
package bc.java.security;

/**
 * A secure random generator, as the repackaged library names it.
 */
public class SecureRandom extends java.security.SecureRandom {

    private static final long serialVersionUID = 1L;

    /**
     * Returns a generator for the given algorithm name. Whatever the name, the generator is the
     * platform's default secure one.
     *
     * @param algorithm the algorithm name, such as "SHA256PRNG"
     * @return a new generator
     */
    public static SecureRandom getInstance(String algorithm) {
        return new SecureRandom();
    }
}
