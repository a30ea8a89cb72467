/*
 * Holds the definitions a tool accepts and turns an argument range into Properties. It also prints
 * the usage list. parseArguments applies defaults, then reads "-name [value]" pairs until the
 * first plain argument, then checks required keys. Both parsing and usage follow insertion order.
 */
package com.ibm.ws.logmgr.cli;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * The parameters a tool accepts, in the order put.
 */
public class ParameterTable {

    /**
     * Keyed by the typed name, not by the property key, so two definitions may share a key and the
     * later-parsed one wins.
     */
    private final LinkedHashMap<String, ParameterDefinition> definitions = new LinkedHashMap<String, ParameterDefinition>();

    public void put(ParameterDefinition pd) {
        // A second definition with the same name replaces the first but keeps the first one's
        // position in the usage order.
        definitions.put(pd.getName(), pd);
    }

    /**
     * Parses args[from] to args[to] (inclusive) into props, under each parameter's key: "-name
     * value", or "-name" alone for a parameter without value (stored as "true"). Defaults are set
     * first. Stops with NotAParameterException at the first argument that does not start with '-'.
     *
     * @throws IllegalArgumentException for an unknown parameter, a missing value or a missing
     *                                  required parameter.
     */
    public void parseArguments(String[] args, int from, int to, Properties props) throws NotAParameterException {
        // Defaults go in before the arguments so an explicit argument overwrites them. A required
        // parameter that has a default therefore never fails the final check.
        for (ParameterDefinition pd : definitions.values()) {
            if (pd.getDefaultValue() != null) {
                props.setProperty(pd.getKey(), pd.getDefaultValue());
            }
        }
        for (int i = from; i <= to; i++) {
            // When this throws, props already holds the defaults and every pair before index i,
            // and the required check has not run.
            if (!args[i].startsWith("-")) {
                throw new NotAParameterException(i, args[i]);
            }
            // Strips exactly one dash, so "--out" looks up "out" with a leading dash and is
            // reported as unknown. A lone "-" looks up the empty name.
            ParameterDefinition pd = definitions.get(args[i].substring(1));
            if (pd == null) {
                throw new IllegalArgumentException("Unknown parameter '" + args[i] + "'");
            }
            if (!pd.takesValue()) {
                props.setProperty(pd.getKey(), "true");
            } else if (i + 1 > to) {
                throw new IllegalArgumentException("Parameter '" + args[i] + "' needs a value");
            } else {
                // Consumes the next argument as the value even if it starts with '-', so "-out -x"
                // stores "-x" under out's key.
                props.setProperty(pd.getKey(), args[++i]);
            }
        }
        for (ParameterDefinition pd : definitions.values()) {
            // Checks props as a whole, so a key already present in the passed Properties before
            // the call also satisfies the requirement.
            if (pd.isRequired() && props.getProperty(pd.getKey()) == null) {
                throw new IllegalArgumentException("Parameter '-" + pd.getName() + "' is required");
            }
        }
    }

    /**
     * Lists the parameters that are not hidden.
     */
    public void usage(PrintStream out) {
        out.println("Parameters:");
        for (ParameterDefinition pd : definitions.values()) {
            if (pd.isHidden()) {
                continue;
            }
            String value = pd.takesValue() ? " <" + (pd.getValueName() == null ? "value" : pd.getValueName()) + ">" : "";
            out.println("   -" + pd.getName() + value + (pd.isRequired() ? " (required)" : ""));
            out.println("        " + pd.getDescription());
        }
        out.println(" ");
    }
}
