/*
 * Stand-in for the checked exception the server's management API throws when an administrative
 * operation, such as a configuration repository call, fails.
 */
package com.ibm.websphere.management.exception;

public class AdminException extends Exception
{
    public AdminException(String message)
    {
        super(message);
    }

    public AdminException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
