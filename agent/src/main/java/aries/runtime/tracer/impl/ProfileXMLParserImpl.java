/*
 * Times XML parsing inside the traced request while the trace_xml_parser option is on. A start
 * hook builds a PiMessage naming the parser kind and the input, stamps its start time relative to
 * the current ActiveObject, and pushes it onto that object's profile stack. The matching end hook
 * receives the same object back, sets its elapsed time and pops it. Start returns null when
 * tracing is off, when no ActiveObject exists, or when building the message fails, and the end
 * hooks then do nothing.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileXMLParser;
import aries.lang.profile.PiData;
import aries.lang.profile.PiMessage;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;

import java.io.File;
import java.io.InputStream;

public class ProfileXMLParserImpl implements IProfileXMLParser {
    private static final String SAXParser = "XML_SAX_PARSING";
    private static final String DOMParser = "XML_DOM_PARSING";

    private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    public Object domParserStart(Object xmlParser, Object xmlFileName) {
        Object data = null;
        if (ConfigCache.getBoolean("trace_xml_parser")) {
            data = parserStart(DOMParser, xmlFileName);
        }
        return data;
    }

    public void domParserEnd(Object xmlParser, Object profileXmlObject, Throwable thrown) {
        // A null here means the start hook recorded nothing, so there is no profile entry to pop.
        if (profileXmlObject == null) {
            return;
        }

        if (ConfigCache.getBoolean("trace_xml_parser")) {
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            if (activeObject == null) {
                return;
            }

            parserEnd(activeObject, profileXmlObject);
        }
    }

    public Object saxParserStart(Object xmlParser, Object xmlFile) {
        Object data = null;
        if (ConfigCache.getBoolean("trace_xml_parser")) {
            data = parserStart(SAXParser, xmlFile);
        }
        return data;
    }

    public void saxParserEnd(Object xmlParser, Object profileXmlObject, Throwable thrown) {
        if (profileXmlObject == null) {
            return;
        }

        if (ConfigCache.getBoolean("trace_xml_parser")) {
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            if (activeObject == null) {
                return;
            }

            parserEnd(activeObject, profileXmlObject);
        }
    }

    /**
     * Any exception goes to ActiveObjectErrorRaiser and yields null, so this method does not pass
     * the exception on to the parsing code.
     */
    private Object parserStart(String parserName, Object xmlFileOrName) {

        try {
            ActiveObject activeObject = activeObjectMeter.getOrNull();
            if (activeObject == null) {
                return null;
            }

            PiMessage piMessage = new PiMessage();
            piMessage.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
            // For a File named config.xml in /app this gives "XML_DOM_PARSING /app/config.xml"; an
            // unrecognised input type is formatted as the text null.
            piMessage.message = String.format("%s %s", parserName, getXmlFileNameOrNull(xmlFileOrName));
            activeObject.pushProfile(piMessage);
            return piMessage;
        } catch (Exception e) {
            ActiveObjectErrorRaiser.whenOccurThrowable(e);
            return null;
        }
    }

    private void parserEnd(ActiveObject activeObject, Object profileObject) {
        // The cast assumes profileObject is the PiMessage that parserStart returned.
        PiMessage piMessage = (PiMessage) profileObject;
        piMessage.time = ProfileUtil.calculateElapsedTime(activeObject.startTime, piMessage.stime);
        activeObject.popProfile((PiData) profileObject);
    }

    /**
     * A File gives its absolute path, a String is used as given, an InputStream gives the fixed
     * text InputStream, and anything else, including null, gives null.
     */
    private String getXmlFileNameOrNull(Object xmlFileOrName) {
        String xmlFileName = null;

        if (xmlFileOrName instanceof File) {
            xmlFileName = ((File) xmlFileOrName).getAbsolutePath();
        } else if (xmlFileOrName instanceof String) {
            xmlFileName = (String) xmlFileOrName;
        } else if (xmlFileOrName instanceof InputStream) {
            xmlFileName = "InputStream";
        }

        return xmlFileName;
    }
}
