/*
 * Describes one configuration setting by name, value and data type, plus optional choices,
 * description, validation script, prompt, link and group, all set through setters after
 * construction. The value is an untyped Object that is not checked against the data type. A second
 * constructor lets a map of pending values override the initial value.
 */
package valdator.commons.statistic;

import java.util.Map;

@SuppressWarnings("serial")
public class SystemConfigAttribute
{

    /**
     * Scalar, array, button, static and script kinds of a setting; nothing in this class acts on
     * the chosen kind.
     */
    public static enum ConfigDataType
    {
        BUTTON, STRING, INT, LONG, DATE, DATETIME, DOUBLE, FLOAT, TEXT, BOOL, STATIC,
        STRING_ARRAY, INT_ARRAY, LONG_ARRAY, DATE_ARRAY, DATETIME_ARRAY, DOUBLE_ARRAY, FLOAT_ARRAY, TEXT_ARRAY, BOOL_ARRAY,
        JS
    };

    private Object value;
    private ConfigDataType dataType;
    private Map<String, Object> valueList;
    private String description;
    private String validationJs;
    /**
     * Defaults to true; readOnly defaults to false.
     */
    private boolean allowBlank = true;
    private String name;
    private boolean readOnly;
    private String prompt;
    private SystemLink link;
    private String group;

    public SystemConfigAttribute(String name, Object value, ConfigDataType dataType)
    {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
    }

    public SystemConfigAttribute(String name, Object value, ConfigDataType dataType, Map<String, Object> tmpValues)
    {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
        // A pending value replaces the given one only when it is present and non-null. For
        // example, name "port" with value 10 and tmpValues {"port": 20} yields 20, while a missing
        // key or a null entry keeps 10. A null map is ignored.
        if (tmpValues != null)
        {
            Object tmpValue = tmpValues.get(name);
            if (tmpValue != null)
            {
                this.value = tmpValue;
            }
        }
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public ConfigDataType getDataType()
    {
        return dataType;
    }

    public void setDataType(ConfigDataType dataType)
    {
        this.dataType = dataType;
    }

    public void setValueList(Map<String, Object> valueList)
    {
        this.valueList = valueList;
    }

    public Map<String, Object> getValueList()
    {
        return valueList;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setValidationJs(String validationJs)
    {
        this.validationJs = validationJs;
    }

    public String getValidationJs()
    {
        return validationJs;
    }

    public boolean isAllowBlank()
    {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank)
    {
        this.allowBlank = allowBlank;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getReadOnly()
    {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }

    public SystemLink getLink()
    {
        return link;
    }

    public void setLink(SystemLink link)
    {
        this.link = link;
    }

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
