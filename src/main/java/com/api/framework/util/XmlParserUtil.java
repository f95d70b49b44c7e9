/*
 * Reads one typed value from XML, either from a DOM node by path or from a SAX attribute list by
 * name. It falls back to the caller's default whenever the value is missing, unparsable or of an
 * unsupported type. The default's runtime class picks the conversion: Double, Integer, Float,
 * Short and Long are parsed through a double, Boolean goes through Boolean.valueOf, and String is
 * used as is. Each call records its outcome in the static s_LastStatus, so a caller should read
 * getLastStatus right after its own call.
 */
package com.api.framework.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

public class XmlParserUtil {

    public static enum Status {
        OK,
        NO_ELEMENT_FOUND,
        BAD_PATH,
        BAD_TYPE,
        EXCEPTION,
        NAN_VALUE,
        EMPTY_VALUE
    };

    /**
     * The status is static, so it reports the most recent getValue call made from any thread, not
     * one tied to this instance.
     */
    public Status getLastStatus() {
        return s_LastStatus;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String attName, Node node, T valDefault) {

        s_LastStatus = Status.OK;
        T temp = valDefault;

        try {
            String value = null;
            
            //First, check if the Attribute name starts with '/' - if it does,
            // then we have to use the (much slower) xpath, otherwise, we can walk the Node tree directly.
            if (attName.contains("@") && attName.startsWith("/")==false && node instanceof Element) {
                // Example: "config/server/@port" splits into config, server and @port. The loop
                // moves to the first config element anywhere beneath the node in document order,
                // then the first server element beneath that, and the last segment names the
                // attribute.
                String[] attNames = attName.split("/");	// Split on '/' to see how many "levels" we are asking for
                if(attNames.length > 0) {
                    int index = 0;
                    while (index<(attNames.length-1)) { // Don't dig in to last level (that is an attribute)
                        if (attNames[index].equals(".")==false) {   // If "." do nothing
                            if (node instanceof Element) {
                                Element subelement = (Element) node;
                                // When no element matches, item(0) returns null and the next pass
                                // breaks out. The value then stays null, so the default is
                                // returned with EMPTY_VALUE.
                                node = subelement.getElementsByTagName(attNames[index]).item(0);
                            } else {
                                break;  // It's an attribute or null.  Stop drilling down and handle it.
                            }
                        }
                        ++index;
                    }
                    
                    // Now get the attribute value from the node (at correct level)
                    if (node instanceof Element) {
                        Element subelement = (Element) node;
                        // substring(1) drops the first character of the last segment, the '@'. DOM
                        // getAttribute returns an empty string for a missing attribute, which is
                        // then reported as EMPTY_VALUE.
                        value = subelement.getAttribute(attNames[attNames.length-1].substring(1)); // Strip '@'
                    }
                }
            } else {    // Either not specifying an attribute (will get value of elt) or doing an xpath expression
                // For an element result the text content of the element is used as its value.
                Node childNode = (Node) xpath.evaluate(attName, node,  XPathConstants.NODE);
                // For an attribute node, the text content is the attribute value; for an element,
                // it joins the text of all its descendants.
                if(childNode != null) {
                    value = childNode.getTextContent();
                }
            }
            
            if (value != null && !value.isEmpty()) {

                if (temp instanceof Number) {
                    // Non-numeric text throws NumberFormatException here, and the outer handler
                    // turns it into the EXCEPTION status with the default kept.
                    Double dblTemp = Double.valueOf(value);
                    if (dblTemp.isNaN() || dblTemp.isInfinite()) {

                        s_LastStatus = Status.NAN_VALUE;
                        Debug.warn("XML Parsing: NaN/Infinity encountered for element \"" + attName + "\". Using default \"" + valDefault + "\"...");

                    } else {

                        if (temp instanceof Double) {
                            temp = (T)dblTemp;
                        } else if (temp instanceof Integer) {
                            // intValue truncates toward zero, so "3.7" with an Integer default
                            // gives 3; the same holds for Short and Long.
                            temp = (T)(Object)Integer.valueOf(dblTemp.intValue());
                        } else if (temp instanceof Float) {
                            temp = (T)(Object)Float.valueOf(dblTemp.floatValue());
                        } else if (temp instanceof Short) {
                            temp = (T)(Object)Short.valueOf(dblTemp.shortValue());
                        } else if (temp instanceof Long) {
                            temp = (T)(Object)Long.valueOf(dblTemp.longValue());
                        }
                    }
                } else if (temp instanceof Boolean) {

                    // Boolean.valueOf returns true only for "true" in any letter case; any other
                    // text yields false, not the default.
                    temp = (T)(Object)Boolean.valueOf(value);

                } else if (temp instanceof String) {

                    temp = (T) value;

                } else {

                    // Also reached for a null default, since null is an instance of no type.
                    s_LastStatus = Status.BAD_TYPE;
                    Debug.warn("XML Parsing: incompatible type for element \"" + attName + "\". Using default \"" + valDefault + "\"...");
                }
            } else {
                s_LastStatus = Status.EMPTY_VALUE;
                Debug.debug("XML Parsing: Missing value for element \"" + attName + "\". Using default \"" + valDefault + "\" instead...");
            }
        } catch (XPathExpressionException e) {

            // Only errors from compiling or evaluating the XPath land here, because the manual
            // attribute walk never calls XPath.
            s_LastStatus = Status.BAD_PATH;
            Debug.warn("XML Parsing: XPath expression error for element \"" + attName + "\": " + e.getCause());

        } catch (Exception e) {

            s_LastStatus = Status.EXCEPTION;
            Debug.warn("XML Parsing: Error encountered parsing XML File for element \"" + attName + "\"", e);

        }


        return temp;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String attName, Attributes attributes, T valDefault) {

        s_LastStatus = Status.OK;
        T temp = valDefault;

        // A null attribute list is treated like a missing value.
        if(attributes == null) {
            s_LastStatus = Status.EMPTY_VALUE;
            Debug.debug("XML Parsing: Missing value for element \"" + attName + "\". Using default \"" + valDefault + "\" instead...");            
            return temp;
        } else {
            // SAX getValue looks the name up as a qualified name and returns null when the
            // attribute is absent.
            String value = attributes.getValue(attName);

            if (value != null && !value.isEmpty()) {

                if (temp instanceof Number) {

                    double dblTemp;
                    try {
                        dblTemp = Double.valueOf(value);
                        if (Double.isNaN(dblTemp) || Double.isInfinite(dblTemp)) {

                            s_LastStatus = Status.NAN_VALUE;
                            Debug.warn("XML Parsing: NaN/Infinity encountered for element \"" + attName + "\". Using default \"" + valDefault + "\"...");

                        } else { // OK

                            if (temp instanceof Double) {
                                temp = (T)(Object)dblTemp;
                            } else if (temp instanceof Integer) {
                                temp = (T)(Object)Integer.valueOf((int)dblTemp);
                            } else if (temp instanceof Float) {
                                temp = (T)(Object)Float.valueOf((float)dblTemp);
                            } else if (temp instanceof Short) {
                                temp = (T)(Object)Short.valueOf((short)dblTemp);
                            } else if (temp instanceof Long) {
                                temp = (T)(Object)Long.valueOf((long)dblTemp);
                            }
                        }
                    } catch (Exception e) {
                        // A value that does not parse as a double is logged here and the default
                        // is kept.
                        Debug.warn("Bad value format while parsing XML (" + attName + "). Using default.");
                    }
                } else if (temp instanceof Boolean) {
                    temp = (T)(Object)Boolean.valueOf(value);
                } else if (temp instanceof String) {
                    temp = (T)(Object)value;
                } else {
                    s_LastStatus = Status.BAD_TYPE;
                    Debug.warn("XML Parsing: incompatible type for element \"" + attName + "\". Using default \"" + valDefault + "\"...");
                }
            } else {
                s_LastStatus = Status.EMPTY_VALUE;
                Debug.debug("XML Parsing: Missing value for element \"" + attName + "\". Using default \"" + valDefault + "\" instead...");

            }
        }

        return temp;
    }

    static XPathFactory xpathFactory = XPathFactory.newInstance();
    static XPath xpath = xpathFactory.newXPath();

    /**
     * Reset to OK at the start of each getValue call and replaced by the first failure found.
     */
    static Status s_LastStatus;
}
