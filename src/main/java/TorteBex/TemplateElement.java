package TorteBex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An element of a parsed template: its keyword, attributes, line, children and the formatter that
 * runs it.
 */
public class TemplateElement {
	public final String name;
	public Object formatter;
	/**
	 * Hashtable rejects null keys and values.
	 */
	public Hashtable<String, String> attributes = new Hashtable<String, String>();
	public int line;
	private TemplateElement parent;
	private final Vector<TemplateElement> children = new Vector<TemplateElement>();

	public TemplateElement(String name, int line) {
		this.name = name;
		this.line = line;
	}

	public TemplateElement getParent() {
		return parent;
	}

	public Vector<TemplateElement> getChildren() {
		return children;
	}

	/**
	 * Children keep the order in which they were added. The child's parent becomes this element.
	 */
	public void addChild(TemplateElement child) {
		child.parent = this;
		children.add(child);
	}
}
