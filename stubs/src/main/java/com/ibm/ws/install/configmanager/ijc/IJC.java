/*
 * Stand-in for the plug-in interface of the server's configuration-manager launcher, which is not
 * available here. A step is created with its no-argument constructor, run with execute() and its
 * outputs are reported by the launcher.
 */
package com.ibm.ws.install.configmanager.ijc;

public interface IJC
{
    boolean execute();

    String getOutput();

    String getErrorOutput();
}
