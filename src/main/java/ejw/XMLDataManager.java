/*
 * Parses the XML configuration at the given URL into the collections inherited from DataManager:
 * messages, URL entries, validations, and requests with their roles, forwards, parameters and
 * validate rules. The constructor stores the URL and the validate flag and then calls loadData at
 * once, so a constructed instance is already loaded. loadData sets up a DOM parser that finds the
 * DOCTYPE's DTD on the classpath and turns recoverable parse errors into exceptions. Only after
 * the parse succeeds does it replace every collection with a new empty one and fill it. Top-level
 * elements are handled by tag name, and other tags are skipped.
 */
package ejw;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// fills the DataManager from the XML configuration file (see ejw-config.dtd)
class XMLDataManager extends DataManager {

    private static final Logger logger = LoggerFactory.getLogger(XMLDataManager.class);
    private URL url;
    private boolean validate;

    XMLDataManager(URL url, String realPath, boolean validate) throws Exception {
        this.url = url;
        this.validate = validate;
        logger.info("configuration file {}", realPath);
        // loadData reads url and validate, so both must be assigned before this call.
        loadData();
    }

    @Override
    boolean loadData() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validate);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // the DTD of the DOCTYPE is found on the classpath beside this class
        builder.setEntityResolver((publicId, systemId) -> {
            // Only the last path segment of the system id is used, so a system id ending in
            // "/dtd/ejw-config.dtd" is looked up as "ejw-config.dtd" in this class's package; a
            // null return lets the parser resolve the system id its default way.
            URL dtd = XMLDataManager.class.getResource(systemId.substring(systemId.lastIndexOf('/') + 1));
            return (dtd == null) ? null : new InputSource(dtd.toString());
        });
        // DefaultHandler ignores recoverable errors such as DTD validity errors; rethrowing them
        // makes parse fail. Warnings are still ignored.
        builder.setErrorHandler(new DefaultHandler() {
            @Override
            public void error(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        // The parse comes before the collections are reassigned, so a document that fails to parse
        // leaves the previously loaded data in place.
        Element config = builder.parse(url.toString()).getDocumentElement();
        validationMap = new HashMap();
        validationList = new ArrayList();
        urlDataMap = new HashMap();
        messageMap = new HashMap();
        requestMap = new HashMap();
        requestRegularExpressionList = new ArrayList();
        // Each map is keyed by the id attribute, so a duplicate id replaces the earlier entry.
        for (Element element : getChildren(config)) {
            String id = getAttribute(element, "id");
            if (element.getTagName().equals("message")) {
                messageMap.put(id, element.getTextContent().trim());
            } else if (element.getTagName().equals("url")) {
                urlDataMap.put(id, new UrlData(id, getAttribute(element, "protocol"), getAttribute(element, "url"),
                        Boolean.parseBoolean(element.getAttribute("redirect")), !element.getAttribute("rewrite").equals("false")));
            } else if (element.getTagName().equals("validation")) {
                ValidationData validationData = new ValidationData(id, getAttribute(element, "type"), getAttribute(element, "arguments"), getAttribute(element, "errorMessage"));
                validationMap.put(id, validationData);
                // The list keeps every validation in document order, including any whose id was
                // replaced in validationMap by a later duplicate.
                validationList.add(validationData);
            } else if (element.getTagName().equals("request")) {
                RequestData requestData = new RequestData(id, getAttribute(element, "match"), getAttribute(element, "regExp"), getAttribute(element, "class"),
                        getAttribute(element, "method"), Boolean.parseBoolean(element.getAttribute("secure")), true);
                requestMap.put(id, requestData);
                // Only requests whose RequestData reports a non-null match regular expression go
                // into the list of pattern-matched requests.
                if (requestData.getMatchRegExp() != null) {
                    requestRegularExpressionList.add(requestData);
                }
                for (Element child : getChildren(element)) {
                    if (child.getTagName().equals("role")) {
                        requestData.getRoleSet().add(child.getAttribute("name"));
                    } else if (child.getTagName().equals("forward")) {
                        requestData.getUrlDataMap().put(child.getAttribute("key"), child.getAttribute("url"));
                    } else if (child.getTagName().equals("parameter")) {
                        requestData.getParameterMap().put(child.getAttribute("name"), child.getAttribute("value"));
                    } else if (child.getTagName().equals("validate")) {
                        // Stored as one string: parameter "age" with validation "ageRange" becomes
                        // "age|ageRange".
                        requestData.getValidationList().add(child.getAttribute("parameter") + "|" + child.getAttribute("validation"));
                    }
                }
            }
        }
        logger.debug("{} requests, {} urls, {} messages, {} validations loaded", requestMap.size(), urlDataMap.size(), messageMap.size(), validationMap.size());
        return true;
    }

    /**
     * Collects only the direct element children, skipping text, comments and other node types, so
     * whitespace between tags never reaches the tag dispatch.
     */
    private static List<Element> getChildren(Element parent) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    // an attribute's value, null when it is absent or empty
    private static String getAttribute(Element element, String name) {
        String value = element.getAttribute(name);
        return (value.length() == 0) ? null : value;
    }
}
