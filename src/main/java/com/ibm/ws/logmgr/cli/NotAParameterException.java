/*
 * Signals that parsing met a plain argument, so the caller can treat it and the rest as operands.
 */
package com.ibm.ws.logmgr.cli;

/**
 * Thrown at the first argument that is not a parameter; its index is where the operands begin.
 */
public class NotAParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Index into the parsed array where parsing stopped; the caller resumes reading operands from
     * here.
     */
    private final int argNum;

    public NotAParameterException(int argNum, String arg) {
        // Gives a message such as "Argument 3 ('file.log') is not a parameter" for argNum 3.
        super("Argument " + argNum + " ('" + arg + "') is not a parameter");
        this.argNum = argNum;
    }

    public int getArgNum() {
        return argNum;
    }
}
