/*
 * Node with a prefix, a local name and a URI that holds an ordered list of XmlAttribute children.
 * addChild appends a new attribute without checking for duplicates, and findChild scans from the
 * end, so the most recently added child with a matching name wins.
 */
package TorteBex;

import java.util.Vector;

public class XmlNamespaceNode {

	public String localName;
	
	public String uri;
	
	public String prefix;
	
	public boolean closed;
	
	public Vector children = new Vector();
	
	public XmlNamespaceNode() {
		this("", "", "");
	}
	
	public XmlNamespaceNode( String prefix, String localName, String uri ) {
		this.localName = localName;
		this.uri = uri;
		this.prefix = prefix;
	}
	
	public String getQualifiedName() {
		// Prefix "x" with local name "a" gives "x:a"; an empty prefix gives just "a".
		if ( prefix.length() > 0 ) {
			return prefix + ":" + localName;
		}
		else {
			return localName;
		}
	}
	
	public XmlAttribute addChild( String name, String prefix ) {
		XmlAttribute attr = new XmlAttribute( prefix, name );
		children.add( attr );
		return attr;
	}
	
	public XmlAttribute findChild( String name ) {
		for ( int i = children.size() - 1; i >= 0; i-- ) 
    {
			XmlAttribute attr = (XmlAttribute) children.get( i );
			if ( attr.getName().equals( name ) ) {
				return attr;
			}
		}
		return null;
	}
	
	
	
}
