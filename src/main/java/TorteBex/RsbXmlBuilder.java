/*
 * Builds opening XML tags that describe a connector and an operation, escaping each attribute
 * value. connectorTag looks up the connector's info through the session in the evaluation context.
 * It writes the descriptive fields, the jar name and, when the platforms text contains NET, a
 * matching library name. Each result is an opening tag only, ending in a newline, with no closing
 * tag.
 */
package TorteBex;

import java.io.IOException;

public class RsbXmlBuilder {

  private static ConnectorSession session;
  private static ConnectorDefinitions definitions;

  public static synchronized String connectorTag(EvaluationContext evaluationContext, String altHostUri) throws IOException, EncodingException {

    // Both statics are overwritten on every call, so concurrent calls take turns.
    session = (ConnectorSession)evaluationContext.getSession();
    definitions = (ConnectorDefinitions)session.getDefinitions(altHostUri);
    ConnectorInfo info = definitions.getConnectorInfo(altHostUri);
    

    String tagText = "<rsb:connector xmlns:rsb=\"http://www.vendor.example/ns?RsbOps/v2/\"";
    tagText += " company=\"" + XmlUtil.escape(info.company) + "\"";
    tagText += " configuration=\"" + XmlUtil.escape(info.configuration) + "\"";
    tagText += " copyright=\"" + XmlUtil.escape(info.copyright) + "\"";
    tagText += " description=\"" + XmlUtil.escape(info.description) + "\"";
    tagText += " product=\"" + XmlUtil.escape(info.product) + "\"";
    tagText += " title=\"" + XmlUtil.escape(info.title) + "\"";
    tagText += " version=\"" + XmlUtil.escape(info.version) + "\"";
    tagText += " platforms=\"" + XmlUtil.escape(info.platforms) + "\"";
    
    // jar file
    if(info.jar.indexOf("\\") > 0)
      {
        // A backslash after the first character marks a path, and only the part after the last
        // backslash is written: lib\conn.jar gives jar conn.jar and library conn.dll. A backslash
        // only at index 0 takes the else branch instead.
        tagText += " jar=\"" + XmlUtil.escape(info.jar.substring(info.jar.lastIndexOf("\\")+1)) + "\"";
        
        // for NET platform
        if(info.platforms != null && info.platforms.indexOf("NET") >=0 ) {
          // The library name replaces the trailing .jar with .dll, so the jar name must contain
          // .jar or substring throws.
          tagText += " library=\"" + XmlUtil.escape(info.jar.substring(info.jar.lastIndexOf("\\")+1, info.jar.lastIndexOf(".jar")) + ".dll") + "\"";
        }
      }
    else
      {
        tagText += " jar=\"" + XmlUtil.escape(info.jar) + "\"";
        
        // for NET platform
        if(info.platforms != null && info.platforms.indexOf("NET") >=0 ) {
          tagText += " library=\"" + XmlUtil.escape(info.jar.substring(0,info.jar.lastIndexOf(".jar")) + ".dll") + "\"";
        }
      }
    tagText += " keywords=\"" + XmlUtil.escape(info.keywords) + "\"";
    // A null url is written as an empty attribute and is not passed to escape.
    tagText += " url=\"" + ((info.url == null) ? "": XmlUtil.escape(info.url)) + "\"";
    tagText += ">\n";
        
    return tagText;
  }

  public static String operationTag(String operationDescription, String operationName, String modulePrefix) {
    String tagText = "<rsb:operation name=\"" + XmlUtil.escape(operationDescription) + "\"";
    tagText += " shortname=\"" + XmlUtil.escape(operationName) + "\"";
    // The module prefix is lower-cased after escaping.
    tagText += " modname=\"" + XmlUtil.escape(modulePrefix).toLowerCase() + "\"";
    tagText += ">\n";
    
    return tagText;
  }
}
