/*
 * Singleton type descriptor for SAX parser tracing. AsmXmlParser builds its patch, and hooks call
 * saxParserStart and saxParserEnd on ProfileXMLParser. It mirrors XmlDomParser except for the type
 * name, builder prefix and hook method names.
 */
package aries.control.bci.type;

import aries.base.profile.ProfileXMLParser;
import aries.control.bci.AsmXmlParser;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;

public class XmlSaxParser extends TypeSuper implements BCI_TYPE.IType {

    public static final BCI_TYPE.IType TYPE = new XmlSaxParser();
    
    private XmlSaxParser() {
        className = ProfileXMLParser.class.getName();
    }
    
    @Override
    public String getType() {
        return "xml_sax_parser";
    }

    @Override
    public Patch create() {
        return new AsmXmlParser.Builder("_j5_jf12_", this).build();
    }
    
    @Override
    public String start() {
        return "saxParserStart";
    }
    
    @Override
    public String startSignature() {
        // Same descriptor as the DOM start hook: two Object parameters and an Object result.
        return "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
    }
    
    @Override
    public String end() {
        return "saxParserEnd";
    }
    
    @Override
    public String endSignature() {
        // Same descriptor as the DOM end hook: two Objects and a Throwable, returning void.
        return "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
    }    
}
