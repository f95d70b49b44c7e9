package com.api.applications.boxer.data.xml;

/**
 * Base of the element name tables of the XML files holding an acquisition protocol. The protocol
 * handler and writer name their elements inline, so only ImageStackXMLTags adds names here.
 */
public class AcquisitionProtocolXMLTags
{
}
