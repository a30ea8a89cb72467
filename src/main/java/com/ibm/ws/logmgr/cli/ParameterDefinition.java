/*
 * Describes one command-line parameter for ParameterTable. The name is what the user types after
 * the dash, and the key is the property name the parsed value is stored under. The other fields
 * control parsing (required, default, whether a value follows) and the usage text (value name,
 * description, hidden).
 */
package com.ibm.ws.logmgr.cli;

/**
 * One command-line parameter: given as -name, stored under key, with a value when takesValue.
 */
public class ParameterDefinition {

    private final String name;
    private final String key;
    private final boolean required;
    private final String defaultValue;
    private final String valueName;
    private final String description;
    private final boolean takesValue;
    /**
     * Starts false and is the only mutable field, so a definition is listed in usage unless
     * setHidden(true) is called.
     */
    private boolean hidden = false;

    /**
     * A null defaultValue means ParameterTable sets no property before parsing. A null valueName
     * makes usage print "<value>".
     */
    public ParameterDefinition(String name, String key, boolean required, String defaultValue, String valueName,
                               String description, boolean takesValue) {
        this.name = name;
        this.key = key;
        this.required = required;
        this.defaultValue = defaultValue;
        this.valueName = valueName;
        this.description = description;
        this.takesValue = takesValue;
    }

    /**
     * A hidden parameter is accepted but left out of the usage text.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValueName() {
        return valueName;
    }

    public String getDescription() {
        return description;
    }

    public boolean takesValue() {
        return takesValue;
    }
}
