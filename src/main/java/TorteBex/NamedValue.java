/*
 * Holds a name and a type, both fixed at construction, plus a value that stays null until setValue
 * replaces it.
 */
package TorteBex;

class NamedValue
{
    private String name;
    private NamedValueType type;
    private Object value;

    public NamedValue(String name, NamedValueType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return this.name;
    }

    public NamedValueType getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object newValue) {
        this.value = newValue;
    }

    /**
     * Compares case-sensitively with equals, and a null name makes this throw.
     */
    public boolean hasName(String keyName)
    {
        return this.name.equals(keyName);
    }
}
