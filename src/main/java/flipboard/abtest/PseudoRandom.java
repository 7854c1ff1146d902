package flipboard.abtest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable bucketing for experiments: an identifier (a device or user id) always falls in the same
 * bucket of an experiment, and different experiments bucket independently.
 */
public class PseudoRandom {

    /**
     * The bucket (0..buckets-1) of the identifier in the experiment, from an MD5 hash of the
     * experiment id, the identifier and the salt.
     */
    static int bucket(int experimentId, String identifier, int salt, int buckets) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((experimentId + ":" + identifier + ":" + salt).getBytes("UTF-8"));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (digest[i] & 0xff);
            }
            return (int) ((value & Long.MAX_VALUE) % buckets);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // both are required on every platform
            throw new AssertionError(e);
        }
    }

    /**
     * True when the identifier's bucket lies in lowerBound (inclusive) to upperBound (exclusive).
     */
    public static boolean isInGroup(int experimentId, String identifier, int buckets, int lowerBound, int upperBound) {
        int b = bucket(experimentId, identifier, 0, buckets);
        return b >= lowerBound && b < upperBound;
    }

    /**
     * True when the identifier's bucket, salted, is one of the first selectedBuckets buckets.
     */
    public static boolean isSelected(int experimentId, String identifier, int buckets, int salt, int selectedBuckets) {
        return bucket(experimentId, identifier, salt, buckets) < selectedBuckets;
    }
}
