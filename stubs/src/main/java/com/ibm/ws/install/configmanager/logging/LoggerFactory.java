/*
 * Stand-in for the logger factory of the server's configuration-manager launcher, which is not
 * available here. It hands out the plain java.util.logging logger named after the class.
 */
package com.ibm.ws.install.configmanager.logging;

import java.util.logging.Logger;

public class LoggerFactory
{
    public static Logger reinitAndCreateLogger(Class<?> forClass)
    {
        return Logger.getLogger(forClass.getName());
    }
}
