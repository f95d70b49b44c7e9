package com.api.iwl.util;

import com.api.iwl.exception.XmlDomErrorParsingXmlException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Provides a DOM wrapper for loading the XML document from various input sources.
 *
 */
public class XmlDom {
    private Document m_Document;
    private Node m_RootNode;
    private boolean m_ValidRootNode = false;
    private boolean m_ValidateXml = false;
    private ErrorHandler m_ErrorHandler = new ErrorHandler() {
        public void warning(SAXParseException e) {
        }

        public void error(SAXParseException e) throws SAXException {
            throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException {
            throw e;
        }
    };

    public Document getDocument () {
        return m_Document;
    }

    public Node getRootNode () {
        return m_RootNode;
    }

    public void setValidateXml(boolean state) {
        m_ValidateXml = state;
    }

    public boolean ValidateXml() {
        return m_ValidateXml;
    }

    public void setValidRootNode (boolean state) {
        m_ValidRootNode = state;
    }

    public boolean isValidRootNode () {
        return m_ValidRootNode;
    }

    /**
     * Parses the XML file specified by the file path.
     * @param strFilePath - XML file path
     *
     * @throws XmlDomErrorParsingXmlException thrown when the internal XML parsing error occurred.
     */
    public void parseFile(String strFilePath) throws XmlDomErrorParsingXmlException {
        try {
            //—————————————————
            // Create XML parser.
            //—————————————————
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Validation follows the flag as it stood at parse time; setting the flag later has no
            // effect on a document already parsed.
            dbf.setValidating(m_ValidateXml);
            // Must run before newDocumentBuilder(), since builders only pick up the factory
            // settings that are in place when they are created.
            _disableExternalEntities(dbf);

            DocumentBuilder db = dbf.newDocumentBuilder();
            // Errors are thrown by the handler, so an invalid document fails the parse.
            db.setErrorHandler(m_ErrorHandler);

            //—————————————————
            // Open and parse the file.
            //—————————————————
            m_Document = db.parse(new File(strFilePath));
            m_RootNode = m_Document.getDocumentElement();
        } catch (Exception e) {
            // Every failure, including a missing file and parser setup errors, is rethrown as
            // XmlDomErrorParsingXmlException carrying only the message, so the original cause and
            // stack trace are lost.
            throw new XmlDomErrorParsingXmlException(e.getMessage());
        }
    }

    /**
     * Parses the XML input stream.
     * @param stream - XML input stream
     *
     * @throws XmlDomErrorParsingXmlException thrown when the internal XML parsing error occurred.
     */
    public void parseStream(InputStream stream) throws XmlDomErrorParsingXmlException {
        try {
            //—————————————————
            // Create XML parser.
            //—————————————————
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(m_ValidateXml);
            _disableExternalEntities(dbf);

            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(m_ErrorHandler);

            //—————————————————
            // Parse the stream.
            //—————————————————
            m_Document = db.parse(stream);
            m_RootNode = m_Document.getDocumentElement();
        } catch (Exception e) {
            throw new XmlDomErrorParsingXmlException(e.getMessage());
        }
    }

    /**
     * Parses the XML input string.
     * @param xmlDocument - XML input string
     *
     * @throws XmlDomErrorParsingXmlException thrown when the internal XML parsing error occurred.
     */
    public void parseString(String xmlDocument) throws XmlDomErrorParsingXmlException {
        try {
            //—————————————————
            // Create XML parser.
            //—————————————————
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(m_ValidateXml);
            _disableExternalEntities(dbf);

            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(m_ErrorHandler);

            //—————————————————
            // Parse the string.
            //—————————————————
            m_Document = db.parse(new ByteArrayInputStream(xmlDocument.getBytes()));
            m_RootNode = m_Document.getDocumentElement();
        } catch (Exception e) {
            throw new XmlDomErrorParsingXmlException(e.getMessage());
        }
    }

    // Keeps the parser from resolving external entities and XIncludes.
    private void _disableExternalEntities(DocumentBuilderFactory dbf) throws ParserConfigurationException {
        // setFeature throws ParserConfigurationException when the parser does not support a
        // feature, and the parse methods report that as a parse failure.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
    }
}
