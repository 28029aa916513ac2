/*
 * Keeps a single value for a bean property editor, shows it as plain text, and notifies listeners
 * whenever setValue runs. setAsText goes through setValue, so a text edit sends the same
 * notification. firePropertyChange copies the listener list while holding the editor's lock, then
 * calls notifyListener for each entry after releasing it.
 */
package TorteBex;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;

public class BeanValueEditor implements PropertyEditor
{
	/**
	 * getJavaInitializationString reads this field directly, while getAsText goes through
	 * getValue, so a subclass that overrides getValue changes only the text form.
	 */
	protected Object value = null;
	protected Object source = null;
	protected Vector listeners = null;
	/**
	 * This is true only through the boolean constructor. When it is true, setValue leaves the
	 * value unchanged but still notifies listeners.
	 */
	private boolean readOnly = false;
	
	protected BeanValueEditor()
	{
		this(false);
	}
	
	protected BeanValueEditor(boolean readOnly)
	{
		// When no source is supplied, the editor reports itself as the event source.
		this.source=this;
		this.readOnly = readOnly;
	}
	
	protected BeanValueEditor(Object source)
	{
		// A null source is refused up front because every event built in firePropertyChange
		// carries it.
		if (source == null)
			throw new NullPointerException();

		this.source = source;
	}
	
	public void setValue(Object value)
	{
		if (!readOnly)
			this.value = value;
		firePropertyChange();
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public boolean isPaintable()
	{
		return false;
	}
	
	public void paintValue(java.awt.Graphics g,java.awt.Rectangle r)
	{
	}
	
	public String getJavaInitializationString()
	{
		Object value = this.value;
		// Example: an Integer 5 gives "5" wrapped in quotes, while a null value gives the bare
		// word null.
		return value == null ? "null" : "\"" + getAsText() + "\"";
	}
	
	public String getAsText()
	{
		Object value = getValue();
		if (value == null)
			return "";
		else
			return ((value instanceof String) ? (String)value : value.toString());
	}
	
	public void setAsText(String s) throws IllegalArgumentException
	{
		// Text is accepted only while the value is null or a String. For any other type, the text
		// itself becomes the exception message, so a non-String value cannot be replaced through
		// text here.
		if (value == null || value instanceof String)
			setValue(s);
		else
			throw new IllegalArgumentException(s);
	}
	
	public String[] getTags()
	{
		return null;
	}
	
	public Component getCustomEditor()
	{
		return null;
	}
	
	public boolean supportsCustomEditor()
	{
		return false;
	}
	
	public synchronized void addPropertyChangeListener(PropertyChangeListener l)
	{
		// The list is created on first use; removal and firing both treat a missing list as empty.
		if (listeners == null)
			listeners = new Vector();
		
		listeners.addElement(l);
	}
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener l)
	{
		if (listeners == null)
			return;
		
		listeners.removeElement(l);
	}
	
	public void firePropertyChange()
	{
		// The property name and the old and new values are all null, which marks an unspecified
		// change, so listeners must read the value again.
		firePropertyChange(new PropertyChangeEvent(source, null, null, null));
	}
	
	public void firePropertyChange(PropertyChangeEvent e)
	{
		Vector l;
		
		synchronized(this)
		{
			if (listeners == null)
				return;
			
			// Copying under the lock and notifying outside it lets a listener add or remove itself
			// during a round without affecting that round. It also keeps a slow listener from
			// blocking registration.
			l = (Vector)listeners.clone();
		}
		
		for (int i = 0; i < l.size(); i++)
			notifyListener((PropertyChangeListener)(l.elementAt(i)), e);
	}
	
	public void notifyListener(PropertyChangeListener dest, PropertyChangeEvent e)
	{
		// addPropertyChangeListener does not reject null entries, so they are skipped here.
		if (dest != null)
			dest.propertyChange(e);
	}	
}
