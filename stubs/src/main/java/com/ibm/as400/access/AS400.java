/*
 * Stand-in for the IBM i system connection of the IBM Toolbox for Java, which is not available
 * here. Files are reached on this machine's own file system, so there is nothing to connect to.
 */
package com.ibm.as400.access;

public class AS400
{
    public AS400()
    {
    }
}
