/*
 * Stand-in for the IBM Toolbox for Java stream that writes an integrated file system file of an
 * IBM i system. It creates or replaces the file at the path on this machine; the CCSID the
 * system would tag the file with is not kept.
 */
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;

public class IFSFileOutputStream extends FileOutputStream
{
    public IFSFileOutputStream(AS400 system, String path, int ccsid) throws IOException
    {
        // system is ignored and the file is written on the local file system; the Toolbox class
        // writes through that system's connection.
        super(path);
    }
}
