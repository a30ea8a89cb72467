/*
 * Stand-in for the digest of a configuration repository document's content; two digests are
 * equal when they were taken from the same bytes.
 */
package com.ibm.websphere.management.repository;

import java.util.Arrays;

public class DocumentDigest
{
    private final byte[] digest;

    public DocumentDigest(byte[] digest)
    {
        this.digest = digest.clone();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof DocumentDigest && Arrays.equals(digest, ((DocumentDigest) other).digest);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(digest);
    }
}
