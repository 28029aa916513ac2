package TorteBex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * WebDAV client component: it builds LOCK, PROPFIND, PROPPATCH and similar requests and forwards
 * transfer events to an optional listener.
 */
public class DavResource extends HttpComponent
{
    /**
     * Indexed by property operation: 1 is set, 2 is remove, and 0 writes nothing.
     */
    private static final String[] PROPERTY_OPS = new String[] {"", "set", "remove"};

    private String requestHeader = ""; // the request header
    private String ifHeader      = "";

    private String lockToken = "";
    private String lockScope = "";
    private String lockType  = "write";
    private String ownerHref = "";
    private String timeout   = "";

    /**
     * Whether or not to collect resource information during request.
     */
    public boolean collectResources = false;

    /**
     * 0 sends no Depth header; 1, 2 and 3 send 0, 1 and infinity.
     */
    private int depth = 0; // the depth header

    /**
     * 1 only while sendRequest is running, so only property responses are fed to the collector.
     */
    private int  propPhase     = 0;    // the resource prop phase

    private ResponseCollector responseCollector = null;

    /**
     * Vector of the namespaces to include in the dav request.
     */
    protected Vector namespaces = new Vector();

    private Vector   properties = new Vector();

    /**
     * The vector of resources used to collect properties.
     */
    private Vector resources = new Vector();

    /**
     * The maximum resources to return on PROPFIND requests.
     */
    private int maxResources = -1;

    private boolean  overwrite  = false;

    protected String body        = "";
    private   String contentType = "";
    private   String charset     = "";

    // the listener used for communications on this component
    private ResourceListener listener = null;

    /**
     * Construct a DAVResource.
     */
    public DavResource(Object owner, Object context)
    {
        super(owner, context);

        if (owner instanceof ResourceListener)
        {
            listener = (ResourceListener) owner;
        }

        // A failure during the first reset is swallowed, so construction always completes.
        try
        {
            reset();
        }
        catch (CompressionException e)
        {
        }

        // Redirects are not followed.
        setMaxRedirects(0);

        responseCollector = new ResponseCollector(this, context);
    }

    // also clear the content collected by the dav resource
    @Override
    public void resetResult(boolean flag)
    {
        if (responseCollector != null)
        {
            responseCollector.clear();
        }

        super.resetResult(flag);
    }

    /**
     * Sets the request header.
     *
     * @param requestHeader String
     */
    @Override
    public void setRequestHeader(String requestHeader)
    {
        this.requestHeader = TextUtil.normalizeHeader(requestHeader);
    }

    /**
     * Passes a header to the base class as given, bypassing the copy kept here.
     */
    protected void setRequestHeaderRaw(String requestHeaderRaw)
    {
        super.setRequestHeader(requestHeaderRaw);
    }

    /**
     * Returns the request header.
     *
     * @return String
     */
    @Override
    public String getRequestHeader()
    {
        return requestHeader;
    }

    /**
     * Set the depth of the operation.
     *
     * @param i int
     */
    public void setDepth(int i)
    {
        depth = i;
    }

    /**
     * Get the depth of the operation.
     *
     * @return int
     */
    public int getDepth()
    {
        return depth;
    }

    /**
     * append the Depth header for the current depth
     *
     * @param sb      the string buffer to modify
     */
    private void appendDepth(StringBuffer sb)
    {
        switch (depth)
        {
            case 1:  // DAV_DEPTH_ZERO
            {
                sb.append("Depth: 0\r\n");
                break;
            }

            case 2:  // DAV_DEPTH_ONE
            {
                sb.append("Depth: 1\r\n");
                break;
            }

            case 3:  // DAV_DEPTH_INFINITY
            {
                sb.append("Depth: infinity\r\n");
                break;
            }
        }
    }

    /**
     * Returns the MIME type of the request body.
     *
     * @return String the MIME type.
     */
    @Override
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Sets the MIME type of the request body.
     *
     * @param s the MIME type.
     */
    @Override
    public void setContentType(String s)
    {
        contentType = TextUtil.nullToEmpty(s);
    }

    /**
     * Returns the charset of the request body.
     *
     * @return The charset.
     */
    @Override
    public String getCharset()
    {
        return charset;
    }

    /**
     * Sets the charset of the request body.
     *
     * @param s the charset.
     */
    @Override
    public void setCharset(String s)
    {
        charset = TextUtil.nullToEmpty(s);
    }

    /**
     * Set the body of the request.
     *
     * @param s A String containing the body to include in the request.
     */
    @Override
    public void setBody(String s)
    {
        // Guarded by the context lock so that a body change does not interleave with other work
        // holding that lock.
        synchronized (context)
        {
            body = TextUtil.nullToEmpty(s);
        }
    }

    /**
     * Returns the body of the request.
     *
     * @return the body of the request.
     */
    @Override
    public String getBody()
    {
        return body;
    }


    /**
     * Setting an output stream clears the body.
     */
    @Override
    public void setOutputStream(OutputStream value)
    {
        super.setOutputStream(value);

        if (value != null)
        {
            body = "";
        }
    }

    /**
     * Setting an input stream clears the body.
     */
    @Override
    public void setInputStream(InputStream value)
    {
        super.setInputStream(value);

        // The field is checked after the super call rather than the argument, so the body is
        // cleared only when the base class kept the stream.
        if (inputStream != null)
        {
            body = "";
        }
    }

    /**
     * Sets the locktoken of the request.
     *
     * @param s The locktoken. The lockToken is set after a
     *          successful {@link #lock} operation.
     */
    public void setLockToken(String s)
    {
        lockToken = s != null ? s : "";
    }

    /**
     * Gets the lockToken that this object will use during lock operations.
     *
     * @return The lockToken.
     */
    public String getLockToken()
    {
        return lockToken;
    }

    /**
     * Sets the lockscope that will be used for lock operations.
     *
     * @param value The scope.
     */
    public void setLockScope(String value)
    {
        this.lockScope = value != null ? value : "";
    }

    /**
     * Gets the lockscope that will be used for lock operations.
     *
     * @return The lockScope.
     */
    public String getLockScope()
    {
        return lockScope;
    }

    /**
     * Sets the locktype that will be used for lock operations.
     *
     * @param value the type.
     */
    public void setLockType(String value)
    {
        this.lockType = value != null ? value : "";
    }

    /**
     * Gets the locktype used by this DAVResource for locks.
     *
     * @return The locktype.
     */
    public String getLockType()
    {
        return lockType;
    }

    /**
     * Sets the ownerHref used for lock operations.
     *
     * @param value The ownerHref.
     */
    public void setOwnerHref(String value)
    {
        this.ownerHref = value != null ? value : "";
    }

    /**
     * Gets the ownerHref used for lock operations.
     *
     * @return The ownerHref.
     */
    public String getOwnerHref()
    {
        return ownerHref;
    }

    /**
     * Sets the timeout used in lock operations.
     *
     * @param timeoutInSeconds The timeout in seconds, 0 for none, -1 for infinite.
     */
    public void setTimeout(int timeoutInSeconds)
    {
        // Stored in the Timeout header form: 0 clears it, -1 gives "Infinite", and 30 gives
        // "Second-30".
        timeout = (timeoutInSeconds == 0 ? "" :
                   timeoutInSeconds == -1 ? "Infinite" : "Second-" +
                   timeoutInSeconds);
    }

    /**
     * Gets the timeout in seconds used in lock operations.
     *
     * @return The timeout, -1 if infinite, or 0 if not set.
     */
    public int getTimeout()
    {
        // Parses the value back from that header form, ignoring case, so a value the server sends
        // in a lock response also reads back.
        if (timeout.toLowerCase().startsWith("second-"))
        {
            return (int) Long.parseLong(timeout.substring("second-".length()));
        }

        if (timeout.toLowerCase().equals("infinite"))
        {
            return -1;
        }

        return 0;
    }

    /**
     * Returns the namespaces that will be sent with this resource's requests.
     *
     * @return The namespaces.
     */
    public Vector getNamespaces()
    {
        return namespaces;
    }

    /**
     * Adds the DAV: namespace with the "xmlns" prefix unless it is already present.
     */
    protected void ensureDavNamespace()
    {
        for (int i = 0; i < namespaces.size(); i++)
        {
            if ("DAV:".equals(((DavNamespace) namespaces.get(
                    i)).getUri()))
            {
                return;  // the namespace already exists
            }
        }

        namespaces.add(new DavNamespace("DAV:", "xmlns"));
    }

    /**
     * Return the namespace definitions, making sure the DAV: namespace
     * is defined.
     *
     * @return The namespace text to be included in XML-based requests.
     */
    protected String namespaceAttributes()
    {
        StringBuffer results = new StringBuffer();
        // The DAV: namespace is added before serializing, so every XML body declares it.
        ensureDavNamespace();

        try
        {
            for (int i = 0; i < namespaces.size(); i++)
            {
                DavNamespace dpn = (DavNamespace)
                                          namespaces.elementAt(i);
                results.append(" " + dpn.toString());
            }
        }
        catch (CompressionException ex)
        {}

        return results.toString();
    }

    /**
     * Get the property at the specified index.
     *
     * @param index The index of the property (see {@link #getPropertyCount}).
     * @return the property instance.
     */
    public DavProperty getProperty(int index)
            throws CompressionException
    {
        ensureProperty(index);
        return (DavProperty) properties.elementAt(index);
    }

    /**
     * Checks the index and fills an empty slot at that index.
     *
     * @param index int
     */
    void ensureProperty(int index)
            throws CompressionException
    {
        // Throws for an out-of-range index and fills a null slot, which setSize can leave behind.
        if (index < 0 || index >= properties.size())
        {
            throw new CompressionException(202, "Invalid DAVPropertyIndex.");
        }

        if (properties.elementAt(index) == null)
        {
            properties.setElementAt(new DavProperty(), index);
        }
    }

    /**
     * Clear the properties tracked by the DAVResource component.
     */
    void clearProperties()
    {
        properties.clear();
    }

    /**
     * Returns the properties of this resource.
     *
     * @return the properties of the resource.
     */
    public Vector getProperties()
    {
        return properties;
    }

    /**
     * Returns the number of properties this resource is tracking.
     *
     * @return the number of properties.
     */
    public int getPropertyCount()
    {
        return properties.size();
    }

    /**
     * Resizes the properties, filling new slots with empty properties.
     */
    void resizeProperties(int newSize)
    {
        if (newSize <= properties.size())
        {
            // Shrinking cuts off the tail; growing adds empty properties and never leaves null
            // slots.
            properties.setSize(newSize);
        }
        else
        {
            for (int i = properties.size(); i < newSize; i++)
            {
                properties.addElement(new DavProperty());
            }
        }
    }

    public Vector getResources()
    {
        return resources;
    }

    @Override
    protected String configure(ConfigEntry cg)
            throws CompressionException
    {
        if (cg.matches("MaxResources"))
        {
            // The MaxResources setting is kept here; all other settings go to the base class.
            if (cg.isGet() == false)
            {
                maxResources = cg.intValue();
                return "";
            }
            else
            {
                return maxResources +
                        "";
            }
        }
        else
        {
            return super.configure(cg);
        }
    }

    /**
     * index Of Property returns the index of the property or
     * -1 if not found.
     *
     * @param name String
     * @return int
     */
    public int indexOfProperty(String name)
            throws CompressionException
    {
        for (int i = 0; i < properties.size(); i++)
        {
            if (name.equalsIgnoreCase(getProperty(i).getName()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Empty Property Index returns the index of a property element that is
     * empty or -1
     * if none.
     *
     * @return int
     */
    public int emptyPropertyIndex()
            throws CompressionException
    {
        for (int i = 0; i < properties.size(); i++)
        {
            if ("".equalsIgnoreCase(getProperty(i).getName()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Set Property allows you to set a property name/value pair.
     *
     * @param name  String
     * @param value String
     */
    public void setProperty(String name, String value)
            throws CompressionException
    {
        int existingNameIndex = indexOfProperty(name);

        if (existingNameIndex == -1)
        {
            // The loop index is overwritten with the first empty slot. The slot is reused only if
            // its value is empty, otherwise the search stops and the property is appended.
            for (int i = 0; i < properties.size(); i++)
            {
                i = emptyPropertyIndex();

                if (i == -1)
                {
                    break;
                }

                else if (getProperty(i).getValue().equals(""))
                {
                    existingNameIndex = i;
                }
                break;
            }
        }

        if (existingNameIndex == -1)
        {
            properties.addElement(new DavProperty("DAV:",
                    name, 0, "", value, ""));
        }
        else
        {
            getProperty(existingNameIndex).setName(name);
            getProperty(existingNameIndex).setValue(value);
        }
    }

    /**
     * Add Namespace adds a namespace to the namespace list.
     *
     * @param name  the prefix
     * @param value the namespace URI
     */
    public void addNamespace(String name, String value)
            throws CompressionException
    {
        namespaces.add(new DavNamespace(value, name));
    }

    /**
     * Returns the value of the named property.
     *
     * @return The value of the property.
     */
    public String getPropertyValue(String key)
            throws CompressionException
    {
        for (int i = 0; i < properties.size(); i++)
        {
            // checking existing tag
            if (getProperty(i).getName().equals(key))
            {
                return getProperty(i).getValue();
            }
        }

        throw new CompressionException(472, "No such property: "
                                   + key + ".");
    }

    /**
     * Reset the resource properties and options.
     *
     * @see #resetState
     */
    public void reset()
            throws CompressionException
    {
        // Note that this leaves lockType empty, not at its initial value of "write".
        resetState();
    }

    /**
     * Clears the base state and resets the lock settings, headers, body,
     * depth, overwrite flag, properties and namespaces.
     */
    protected void resetState()
    {
        super.clear();
        this.timeout         = "";
        this.ownerHref       = "";
        this.lockType        = "";
        this.lockScope       = "";
        this.lockToken       = "";
        this.ifHeader        = "";
        this.requestHeader   = "";
        this.body            = "";
        this.depth           = 0;
        this.overwrite       = false;
        this.properties.clear();
        this.namespaces.clear();
    }

    /**
     * Apply a lock on an existing resource.
     *
     * @param location      String
     */
    public void lock(String location)
            throws CompressionException
    {
        StringBuffer header = newRequestBuffer();
        appendDepth(header);
        if (this.timeout.length() > 0)
        {
            header.append("Timeout: ").append(this.timeout).append("\r\n");
        }

        // With a token held the request refreshes that lock; no lockinfo body is sent and the If
        // header names the token.
        if (lockToken.length() > 0)
        {
            header.append("If: (<").append(lockToken).append(
                    ">)\r\n");
        }

        resetConnection();
        super.setUrl(location);
        setMethod("LOCK");
        super.setRequestHeader(header.toString());

        if (lockToken.length() == 0)
        {
            setPostData(TextUtil.toBytes(buildLockInfo()));
        }

        // Method and post data are restored even if execute throws, so later requests do not
        // inherit them.
        try
        {
            super.execute(2);
        }
        finally
        {
            setMethod("");
            setPostData(defaultPostData);
        }

        // A 200 reply, or 201 for a lock on a new URL (RFC 4918 9.10.4), is parsed for the lock.
        if (statusCode(getStatusLine()).equals("200") || statusCode(getStatusLine()).equals("201"))
        {
            XmlPathReader parser = new XmlPathReader(null, this.context);
            parser.parse(decoder.decode(getResponseBody()),
                                         true);
            // Read the lock details from the response.
            String lockKey = "/prop/lockdiscovery/activelock/locktype/[1]";
            if (parser.hasPath(lockKey))
            {
                parser.select(lockKey);
                lockType = parser.getName();
            }
            else
            {
                lockType = "";
            }

            lockKey = "/prop/lockdiscovery/activelock/lockscope/[1]";
            if (parser.hasPath(lockKey))
            {
                parser.select(lockKey);
                lockScope = parser.getName();
            }
            else
            {
                lockScope = "";
            }

            lockKey = "/prop/lockdiscovery/activelock/owner/href";
            if (parser.hasPath(lockKey))
            {
                parser.select(lockKey);
                ownerHref = parser.getText();
            }
            else
            {
                ownerHref = "";
            }

            lockKey   = "/prop/lockdiscovery/activelock/timeout";
            if (parser.hasPath(lockKey))
            {
                parser.select(lockKey);
                timeout = parser.getText();
            }
            else
            {
                timeout   = "";
            }

            lockKey   = "/prop/lockdiscovery/activelock/locktoken/href";
            if (parser.hasPath(lockKey))
            {
                parser.select(lockKey);
                lockToken = parser.getText();
            }
            else
            {
                throw new CompressionException(476,
                        "Server did not return a locktokens value.");
            }
        }
        else
        {
            throw new CompressionException(9999, "Unknown server response: " +
                                       getStatusLine() + ".");
        }
    }

    /**
     * Remove a lock on an existing resource.
     *
     * @param location      String
     */
    public void unlock(String location)
            throws CompressionException
    {
        StringBuffer header = newRequestBuffer();
        if (this.lockToken.length() > 0)
        {
            header.append("Lock-Token: <").append(this.lockToken).append(
                    ">\r\n");
        }

        resetConnection();
        super.setRequestHeader(header.toString());
        super.setUrl(location);
        setMethod("UNLOCK");
        try
        {
            super.execute(2);
        }
        finally
        {
            setMethod("");
        }
    }

    /**
     * Create a collection on the server.
     *
     * @param location      String
     */
    public void makeCollection(String location)
            throws CompressionException
    {
        resetConnection();
        super.setRequestHeader(newRequestBuffer().toString());
        super.setUrl(location);
        setMethod("MKCOL");
        try
        {
            super.execute(2);
        }
        finally
        {
            setMethod("");
        }

        // A 207 multistatus to MKCOL or DELETE means part of the operation failed, so it is raised
        // as an error.
        if (statusCode(getStatusLine()).equals("207"))
        {
            throw new CompressionException(471,
                                       "Server error: " + getStatusLine());
        }
    }

    /**
     * Get a resource from the server.
     *
     * @param location      String
     */
    public void get(String location)
            throws CompressionException
    {
        try
        {
            resetConnection();
            // The body is set on the base only for this request and is cleared afterwards even on
            // failure.
            super.setBody(body);
            super.setRequestHeader(newRequestBuffer().toString());
            super.setUrl(location);
            super.execute(1);
        }
        finally
        {
            super.setBody("");
        }
    }

    /**
     * Upload a new or existing resource to the server.
     *
     * @param location      String
     * @param data          byte[]
     */
    public void put(String location, byte[] data)
            throws CompressionException
    {
        resetConnection();
        setPostData(data);
        super.setRequestHeader(newRequestBuffer().toString());

        try
        {
            super.doPut(location);
        }
        finally
        {
            setPostData(defaultPostData);
        }
    }

    /**
     * Uploads the Body of the DAVResource to a specified location on the
     * server.
     *
     * @param location      String
     */
    public void copyBody(String location)
            throws CompressionException
    {
        try
        {
            resetConnection();
            setUploadBody(body);
            super.setRequestHeader(newRequestBuffer().toString());
            super.upload(location);
        }
        finally
        {
            setUploadBody("");
        }
    }

    /**
     * Copies a resource to a new location on the server.
     *
     * @param source   String
     * @param destination  String
     */
    public void copy(String source, String destination)
            throws CompressionException
    {
        requestWithDestination("COPY", source, destination);
    }

    /**
     * Moves a resource to a new location on the server.
     *
     * @param source   String
     * @param destination  String
     */
    public void move(String source, String destination)
            throws CompressionException
    {
        requestWithDestination("MOVE", source, destination);
    }

    /**
     * Deletes a resource or a collection (directory folder) from the server.
     *
     * @param location      String
     */
    public void delete(String location)
            throws CompressionException
    {
        resetConnection();
        super.setRequestHeader(newRequestBuffer().toString());
        super.setUrl(location);
        setMethod("DELETE");
        try
        {
            super.execute(2);
        }
        finally
        {
            setMethod("");
        }

        if (statusCode(getStatusLine()).equals("207"))
        {
            throw new CompressionException(471,
                                       "Server error: " + getStatusLine());
        }
    }

    /**
     * Lists only the property names of a collection (directory folder).
     *
     * @param location      String
     */
    public void listPropertyNames(String location)
            throws CompressionException
    {
        String prefix = davPrefix();

        String xmlproperties = "<?xml version=\"1.0\" encoding=\"utf-8\"?><" +
                               prefix + "propfind" + namespaceAttributes() + ">" +
                               "<" + prefix + "propname" + "/>" +
                               "</" + prefix + "propfind" + ">";
        sendRequest(location, "PROPFIND", xmlproperties);
    }

    /**
     * Lists the properties of a collection (directory folder).  This is also
     * used to get the values of the Properties collection.
     *
     * @param location      String
     */
    public void findProperties(String location)
            throws CompressionException
    {
        sendRequest(location, "PROPFIND", buildPropfind());
    }

    /**
     * Change the properties of a collection (directory folder).
     *
     * @param location      String
     * @see                 #properties
     */
    public void patchProperties(String location)
            throws CompressionException
    {
        sendRequest(location, "PROPPATCH", buildPropertyUpdate());
    }

    /**
     * Lists the property names of the resource, collecting the resources.
     *
     * @param location The resource to get the property names for.
     */
    public void findPropertyNames(String location)
            throws CompressionException
    {
        // Turns collection on only for this request. If sendRequest throws, the flag stays true.
        collectResources = true;

        resources.clear();

        sendRequest(location, "PROPFIND", "");

        collectResources = false;
    }

    /**
     * newRequestBuffer
     *
     * @return StringBuffer
     */
    protected StringBuffer newRequestBuffer()
    {
        StringBuffer headers = new StringBuffer(requestHeader);

        // The no-cache header is added only when a server is configured in the connection
        // settings.
        if (getConnectionSettings().getServer().length() > 0)
        {
            headers.append("Cache-Control: no-cache\r\n");
        }

        return headers;
    }

    /**
     * Sends a request that carries a Destination header.
     *
     * @param source  String
     * @param destination String
     */
    private void requestWithDestination(String method, String source,
                                        String destination)
            throws CompressionException
    {
        StringBuffer header = newRequestBuffer();
        header.append("Destination: ").append(destination)
                .append("\r\n");
        appendDepth(header);
        if (overwrite)
        {
            header.append("Overwrite: ").append("T").append(
                    "\r\n");
        }

        if (lockToken.length() > 0)
        {
            header.append("If: (<").append(lockToken).append(
                    ">)\r\n");
        }

        // A nonempty If header value is sent as the post data, not as a header.
        if (ifHeader.length() > 0)
        {
            setPostData(TextUtil.toBytes(ifHeader));
        }

        resetConnection();
        setMethod(method);
        super.setUrl(source);
        super.setRequestHeader(header.toString());
        try
        {
            super.execute(2);
        }
        finally
        {
            setMethod("");
        }

        if (statusCode(getStatusLine()).equals("207"))
        {
            throw new CompressionException(471, "Server error: " + getStatusLine());
        }
    }

    private String buildLockInfo()
    {
        StringBuffer buf = new StringBuffer();

        String prefix = davPrefix();

        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<" + prefix + "lockinfo" +
                        namespaceAttributes() + ">");

        if (lockScope.length() > 0)
        {
            String value = lockScope;

            // Only the standard DAV values get the DAV prefix; any other value is written as
            // given, so it may carry its own prefix.
            if (value.equals("exclusive") || value.equals("shared"))
            {
                value = prefix + value;
            }

            buf.append("<" + prefix + "lockscope>")
                    .append("<" + value + "/>")
                    .append("</" + prefix + "lockscope>");
        }

        if (lockType.length() > 0)
        {
            String value = lockType;

            if (value.equals("write"))
            {
                value = prefix + value;
            }

            buf.append("<" + prefix + "locktype>")
                    .append("<" + value + "/>")
                    .append("</" + prefix + "locktype>");
        }

        buf.append("<" + prefix + "owner>")
                .append("<" + prefix + "href>")
                .append(ownerHref)
                .append("</" + prefix + "href>")
                .append("</" + prefix + "owner>");

        buf.append("</" + prefix + "lockinfo>");

        return buf.toString();
    }

    /**
     * The last DAV: namespace with a real prefix wins. With the default xmlns declaration the
     * prefix is empty and elements go unprefixed.
     */
    protected String davPrefix()
    {
        String prefix = "";

        for (int i = 0; i < namespaces.size(); i++)
        {
            DavNamespace ns = (DavNamespace)
                                      namespaces.get(i);

            if (ns.getUri().equals("DAV:") &&
                ns.getPrefix().length() > 0 &&
                !ns.getPrefix().equals("xmlns"))
            {
                prefix = ((DavNamespace)
                                          namespaces.get(i)).getPrefix() +
                         ":";
            }
        }

        return prefix;
    }

    private String buildPropfind()
            throws CompressionException
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        String prefix = davPrefix();

        xml.append("<" + prefix + "propfind" + namespaceAttributes() + ">");

        // With no properties, all properties are requested through allprop.
        if (properties.size() == 0)
        {
            xml.append("<" + prefix + "allprop" + "/>");
        }
        else
        {
            xml.append("<" + prefix + "prop" + ">");

            for (int i = 0; i < properties.size(); i++)
            {
                DavProperty prop = getProperty(i);
                xml.append("<" + (prop.getNamespace().length() >
                                           0 ?
                                           prefixFor(prop.getNamespace()) : prefix)).append(
                        prop.getName() + "/>");
            }

            xml.append("</" + prefix + "prop" + ">");
        }

        xml.append("</" + prefix + "propfind" + ">");

        return xml.toString();
    }

    private String prefixFor(String namespace)
    {
        for (int i = 0; i < namespaces.size(); i++)
        {
            DavNamespace ns = (DavNamespace)
                                      namespaces.get(i);

            // Returns "" for an unknown namespace or one bound only as the default xmlns, so the
            // property name is then written without a prefix.
            if (ns.getUri().equals(namespace) &&
                !ns.getPrefix().equals("xmlns"))
            {
                return ns.getPrefix() + ":";
            }
        }

        return "";
    }

    private String buildPropertyUpdate()
            throws CompressionException
    {
        StringBuffer xml = new StringBuffer();
        String prefix = davPrefix();

        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<" + prefix + "propertyupdate" + namespaceAttributes() +
                   ">");

        boolean opsFound = false;

        for (int i = 0; i < properties.size(); i++)
        {
            int op = getProperty(i).getOperation();

            if (op != 0)  // DAV_PROPERTY_OP_NOOP
            {
                opsFound = true;
                DavProperty prop = getProperty(i);

                xml.append("<" + prefix + PROPERTY_OPS[op] + ">")
                        .append("<" + prefix + "prop" + ">")
                        .append("<" + (prop.getNamespace().length() >
                                               0 ?
                                               prefixFor(prop.getNamespace()) :
                                               prefix) + prop.getName());

                if (prop.getValue().length() > 0)
                {
                    xml.append(">" + prop.getValue() + "</" +
                               (prop.getNamespace().length() >
                                0 ?
                                prefixFor(prop.getNamespace()) :
                                prefix) + prop.getName() +
                               ">");
                }
                else
                {
                    xml.append("/>");
                }

                xml.append("</" + prefix + "prop" + ">")
                        .append("</" + prefix + PROPERTY_OPS[op] + ">");
            }
        }

        // A PROPPATCH with no set or remove entries is refused before anything is sent.
        if (opsFound == false)
        {
            throw new CompressionException(477, "PatchProperties cannot be " +
                                       "performed when no property operations " +
                                       "are specified.");
        }

        xml.append("</" + prefix + "propertyupdate" + ">");

        return xml.toString();
    }

    /**
     * Sends a request to the server.
     *
     * @param location The request resource location.
     * @param method   The method.
     * @param body     The body.
     */
    protected void sendRequest(String location, String method,
                               String body)
            throws CompressionException
    {
        resetConnection();

        StringBuffer header = newRequestBuffer();
        appendDepth(header);

        super.setRequestHeader(header.toString());

        setRequestContentType("text/xml; charset=\"utf-8\"");

        setMethod(method);

        super.setUrl(location);

        setPostData(TextUtil.toBytes(body));

        // Properties and namespaces are cleared before execute, so the collector rebuilds them
        // from the response; any namespaces set by the caller have already been written into the
        // body.
        propPhase = 1;

        properties.setSize(0);

        namespaces.clear();

        responseCollector.start();

        try
        {
            super.execute(2);
        }
        finally
        {
            setPostData(defaultPostData);

            setMethod("");

            propPhase = 0;
        }
    }

    protected void resetConnection()
    {
        // clear() wipes the base state, so the proxy, content type, charset and a clone of the
        // connection settings are kept and put back. If cloning fails the settings are left as
        // clear() leaves them.
        String proxy = super.getProxy();
        ConnectionSettings copy     = null;

        try
        {
            copy = (ConnectionSettings)
                                     this.getConnectionSettings().clone();
        }
        catch (Exception e)
        {}

        super.clear();

        super.setProxy(proxy);

        super.setContentType(this.contentType);
        super.setCharset(this.charset);

        if (copy != null)
        {
            setConnectionSettings(copy);
        }
    }

    /**
     * Forwards transferred data to the listener and, while a property
     * request succeeds, to the response collector.
     */
    @Override
    public void onTransfer(int channel, long currentOffset, byte buffer[])
    {
        if (listener != null)
        {
            listener.fireTransfer(channel, currentOffset, channels[channel].labelFor(currentOffset), buffer);
        }

            try
            {
                // Only the body channel is parsed, and only while a property request is running
                // and the status is 2xx.
                if (channel == 1 && propPhase == 1 && statusCode(getStatusLine()).startsWith("2"))
                {
                    try
                    {
                        String currentBuffer = TextUtil.toText(buffer);
                        responseCollector.feed(currentBuffer);
                    }
                    catch (CompressionException error)
                    {
                        handleError(error);
                    }
                }
            }
            catch (CompressionException ex)
            {}
    }

    @Override
    public void onError(String url, int code, String description, String statusLine)
    {
        if (listener != null)
        {
            listener.fireError(url, code, description);
        }
    }

    @Override
    public void onDisconnected(int code, String description)
    {
        if (listener != null)
        {
            listener.fireDisconnected(code, description);
        }
    }

    @Override
    public void onLog(int severity, String message)
    {
        super.onLog(severity, message);

        if (listener != null)
        {
            listener.fireLog(severity, message);
        }
    }

    @Override
    public void onHeader(String header, String value)
    {
        if (listener != null)
        {
            // Header and cookie events are passed on only for the top-level document.
            if (parentDocument == null)
            {
                listener.fireHeader(header, value);
            }
        }
    }

    @Override
    public void onRedirect(String location, boolean[] accept)
    {
        if (listener != null)
        {
            listener.fireRedirect(location, accept);
        }
    }

    @Override
    public void onStatus(String version, int code, String reason)
    {
        if (listener != null)
        {
            listener.fireStatus(version, code, reason);
        }
    }

    @Override
    public void onStartTransfer(int direction)
    {
        if (listener != null)
        {
            listener.fireStartTransfer(direction);
        }
    }

    @Override
    public void onEndTransfer(int direction)
    {
        if (listener != null)
        {
            listener.fireEndTransfer(direction);
        }
    }

    @Override
    public void onConnected(int code, String description)
    {
        if (listener != null)
        {
            listener.fireConnected(code, description);
        }
    }

    @Override
    public void onSetCookie(String name, String value, String expires,
                                String domain,
                                String path, boolean secure)
    {
        if (listener != null)
        {
            if (parentDocument == null)
            {
                listener.fireSetCookie(name, value, expires, domain, path, secure);
            }
        }
    }

    public void onExternal(String s, String s1)
    {
        if (listener != null)
        {
            listener.fireExternal(s, s1);
        }
    }

    /**
     * Adds the resource to the resources array, up to the maximum.
     */
    public void addResource(String href, String modifyDate, String createDate, String displayName, String contentType,
                                String resourceType)
    {
        // -1 means no limit and 0 stores none. The listener is notified either way, even when the
        // list is full.
        if (maxResources == -1 || (maxResources > 0 && resources.size() < maxResources))
        {
            DavResourceEntry entry = new DavResourceEntry(href, modifyDate, createDate, displayName, contentType, resourceType);
            resources.addElement(entry);
        }

        if (listener != null)
        {
            listener.fireResource(href, modifyDate, createDate, displayName, contentType, resourceType);
        }
    }
}
