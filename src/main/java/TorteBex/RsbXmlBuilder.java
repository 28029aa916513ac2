package TorteBex;

import java.io.IOException;

/**
 * Builds opening tags for an XML description of a connector and its operations. Callers close the
 * tags themselves.
 */
public class RsbXmlBuilder {

  private static ConnectorSession session;
  private static ConnectorDefinitions definitions;

  public static synchronized String connectorTag(EvaluationContext evaluationContext, String altHostUri) throws IOException, EncodingException {

    // Both statics are overwritten on every call, so concurrent calls take turns.
    session = (ConnectorSession)evaluationContext.getSession();
    definitions = (ConnectorDefinitions)session.getDefinitions(altHostUri);
    ConnectorInfo dbn = definitions.getConnectorInfo(altHostUri);
    

    String tagText = "<rsb:connector xmlns:rsb=\"http://www.vendor.example/ns?RsbOps/v2/\"";
    tagText += " company=\"" + XmlUtil.escape(dbn.company) + "\"";
    tagText += " configuration=\"" + XmlUtil.escape(dbn.configuration) + "\"";
    tagText += " copyright=\"" + XmlUtil.escape(dbn.copyright) + "\"";
    tagText += " description=\"" + XmlUtil.escape(dbn.description) + "\"";
    tagText += " product=\"" + XmlUtil.escape(dbn.product) + "\"";
    tagText += " title=\"" + XmlUtil.escape(dbn.title) + "\"";
    tagText += " version=\"" + XmlUtil.escape(dbn.version) + "\"";
    tagText += " platforms=\"" + XmlUtil.escape(dbn.platforms) + "\"";
    
    // jar file
    if(dbn.jar.indexOf("\\") > 0)
      {
        tagText += " jar=\"" + XmlUtil.escape(dbn.jar.substring(dbn.jar.lastIndexOf("\\")+1)) + "\"";
        
        // for NET platform
        if(dbn.platforms != null && dbn.platforms.indexOf("NET") >=0 ) {
          // Swaps the ".jar" suffix for ".dll", so "lib\\a.jar" gives "a.dll". A name without
          // ".jar" makes lastIndexOf return -1 and substring throw.
          tagText += " library=\"" + XmlUtil.escape(dbn.jar.substring(dbn.jar.lastIndexOf("\\")+1, dbn.jar.lastIndexOf(".jar")) + ".dll") + "\"";
        }
      }
    else
      {
        tagText += " jar=\"" + XmlUtil.escape(dbn.jar) + "\"";
        
        // for NET platform
        if(dbn.platforms != null && dbn.platforms.indexOf("NET") >=0 ) {
          tagText += " library=\"" + XmlUtil.escape(dbn.jar.substring(0,dbn.jar.lastIndexOf(".jar")) + ".dll") + "\"";
        }
      }
    tagText += " keywords=\"" + XmlUtil.escape(dbn.keywords) + "\"";
    // A null url becomes an empty attribute rather than being passed to escape.
    tagText += " url=\"" + ((dbn.url == null) ? "": XmlUtil.escape(dbn.url)) + "\"";
    tagText += ">\n";
        
    return tagText;
  }

  public static String operationTag(String operationDescription, String operationName, String modulePrefix) {
    String tagText = "<rsb:operation name=\"" + XmlUtil.escape(operationDescription) + "\"";
    tagText += " shortname=\"" + XmlUtil.escape(operationName) + "\"";
    // Lower-casing happens after escaping, which also lower-cases any entity text.
    tagText += " modname=\"" + XmlUtil.escape(modulePrefix).toLowerCase() + "\"";
    tagText += ">\n";
    
    return tagText;
  }
}
