/*
 * Stand-in for the server's configuration-manager launcher, which is not available here. It plays
 * the host's part for one step: "Launcher <IJC class name>" creates the step by name (its settings
 * come from -D system properties on the command line), runs execute(), prints the step's outputs
 * and exits 0 when execute() returned true, 1 otherwise.
 */
package com.ibm.ws.install.configmanager.launcher;

import com.ibm.ws.install.configmanager.ijc.IJC;

public class Launcher
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 1) {
            System.err.println("usage: Launcher <IJC class name>");
            System.exit(2);
        }
        IJC step = (IJC) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        boolean result = step.execute();
        if (step.getOutput() != null) {
            System.out.println(step.getOutput());
        }
        if (step.getErrorOutput() != null) {
            System.err.println(step.getErrorOutput());
        }
        System.out.println(args[0] + ": execute returned " + result);
        System.exit(result ? 0 : 1);
    }
}
