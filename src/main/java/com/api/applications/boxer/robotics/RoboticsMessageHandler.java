/*
 * Collects characters arriving one at a time from a remote-control client socket and, once the
 * buffer holds the SOAP ending pattern, parses the collected XML into a RoboticsMessage object.
 * Parsing walks the envelope's children to the body element, then matches each body child's name,
 * ignoring case, to a message class and copies text from named sub-elements into that object's
 * setters. The parsed object is stored as the current message before the raw XML string is passed
 * to the single registered listener, so a listener can read the new result through
 * getCurrentRoboticsMessage. Only the XML handler type ever splits the buffer into messages.
 */
package com.api.applications.boxer.robotics;

import com.api.applications.boxer.robotics.messages.Abort;
import com.api.applications.boxer.robotics.messages.Cancel;
import com.api.applications.boxer.robotics.messages.ClientMessage;
import com.api.applications.boxer.robotics.messages.Configure;
import com.api.applications.boxer.robotics.messages.GetAppName;
import com.api.applications.boxer.robotics.messages.GetImagerState;
import com.api.applications.boxer.robotics.messages.GetLampStatus;
import com.api.applications.boxer.robotics.messages.GetLastImageStack;
import com.api.applications.boxer.robotics.messages.GetPlateHeaterStatus;
import com.api.applications.boxer.robotics.messages.GetPlateStatus;
import com.api.applications.boxer.robotics.messages.GetProtocolList;
import com.api.applications.boxer.robotics.messages.GetSerialNumber;
import com.api.applications.boxer.robotics.messages.GetStatus;
import com.api.applications.boxer.robotics.messages.GetVersionNumber;
import com.api.applications.boxer.robotics.messages.ImageStack;
import com.api.applications.boxer.robotics.messages.Password;
import com.api.applications.boxer.robotics.messages.PlateInserted;
import com.api.applications.boxer.robotics.messages.Protocol;
import com.api.applications.boxer.robotics.messages.RoboticsMessage;
import com.api.applications.boxer.robotics.messages.SetPlateID;
import com.api.applications.boxer.robotics.messages.StartScan;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.util.Debug;
import com.api.iwl.util.XmlDom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Parse the message received from the remote control client.
 *
 */
public class RoboticsMessageHandler implements RoboticsClientSocketListener
{
    /**
     * Messages over an XML/SOAP socket.
     */
    public static final int MESSAGE_TYPE_XML = 0;    
    
    /**
     * Message buffer.
     */
    private StringBuffer m_Buffer = null;

    /**
     * The current remote control message.
     */
    private RoboticsMessage m_CurrentRoboticsMessage = null;

    /**
     * The message handler type.
     */
    private int m_MessageHandlerType = MESSAGE_TYPE_XML;
    
    /**
     * The robotics client message listener.
     */
    private RoboticsClientMessageListener m_RoboticsClientMessageListener
        = null;
        
    /**
     * The constructor.
     */
    public RoboticsMessageHandler()
    {
        // The buffer is created here so newCharacterReceived can append without a null check;
        // after each complete message it is replaced, not cleared.
        m_Buffer = new StringBuffer();
    } // end constructor


    /**
     * The remote control message listener.
     * @param Listener The remote control listener.
     */
    public void setRoboticsClientMessageListener(
        RoboticsClientMessageListener Listener)
    {
        // Only one listener is held, so a second call replaces the first; passing null turns
        // notification off, because newCharacterReceived checks for null before calling it.
        m_RoboticsClientMessageListener = Listener;
    } // end setRoboticsClientMessageListener


    /**
     * Return the last received remote control message.
     * @return The current remote control message.
     */
    public RoboticsMessage getCurrentRoboticsMessage ()
    {
        // Null until a message completes, and null again after a message whose body holds no
        // recognized element or whose XML fails to parse, because parsing resets this field first.
        return m_CurrentRoboticsMessage;
    } // end getCurrentRoboticsMessage


    /**
     * Return the message handler type.
     * @return The message handler type.
     */
    public int getMessageHandlerType()
    {
        // Defaults to MESSAGE_TYPE_XML, the only value newCharacterReceived acts on.
        return m_MessageHandlerType;
    } // end getMessageHandlerType


    /**
     * Set the message handler type.
     * @param MessageHandlerType The message handler type.
     */
    public void setMessageHandlerType(int MessageHandlerType)
    {
        // With any value other than MESSAGE_TYPE_XML, characters are still appended to the buffer,
        // but nothing is ever parsed or forwarded to the listener.
        m_MessageHandlerType = MessageHandlerType;
    } // end setMessageHandlerType


    /**
     * A new character has been received.
     * Put this character in the buffer and check whether we have
     * a complete message.
     * @param newCharacter The new character.
     */
    @Override
    public void newCharacterReceived(char newCharacter)
    {
        // The character is appended before the type check, so the buffer grows whatever the
        // handler type is.
        m_Buffer.append(newCharacter);
        if (m_MessageHandlerType == MESSAGE_TYPE_XML)
        {
            // The whole buffer is turned into a string and searched on every character, so the
            // cost of each call grows with the buffer length. Because the check runs after every
            // append, the match fires as soon as the last character of the pattern arrives, and
            // any later characters start the next message.
            if (m_Buffer.toString().indexOf(RoboticsMessage.SOAP_MESSAGE_ENDING_PATTERN) != -1)
            {
                // We have a complete block of XML, now parse it
                String xmlString = m_Buffer.toString();
                // The buffer is replaced before parsing. Otherwise the ending pattern would stay
                // in it, and the very next character would match again and re-send the old
                // message.
                m_Buffer = new StringBuffer();
                // Parsing runs before the listener is told, so getCurrentRoboticsMessage already
                // returns this message when messageReceived is called.
                _parseRoboticsSoapMessage(xmlString);

                // Return the message to the listeners
                if (m_RoboticsClientMessageListener != null)
                {
                    // The listener gets the raw XML string, not the parsed object, and password
                    // text reaches it unchanged; the password masking applies only to the log
                    // line.
                    m_RoboticsClientMessageListener.messageReceived(xmlString);
                }
            }
        }
    } // end newCharacterReceived


    /**
     * A closed connection changes nothing: any partial text left in the buffer and the current
     * message both stay as they are.
     */
    @Override
    public void clientSocketConnectionClosed()
    {
    }


    /**
     * Parse the message from the robotics client.
     * <?xml version="1.0"?>
     * <soap:Envelope
     *     xmlns:soap="http://www.w3.org/2003/05/soap-envelope"
     *     soap:encodingStyle="http://www.w3.org/2003/05/soap-encoding">
     *     <soap:Body><m:GetVersionNumber
     *         xmlns:m="http://www.example.org/stock">
     *      </m:GetVersionNumber></soap:Body>
     * </soap:Envelope>
     * @param messageString The message string to parse.
     */
    private void _parseRoboticsSoapMessage(String messageString)
    {
        // Reset first so that input with no recognized body element, or whose parsing throws
        // before a message is created, leaves null and not the previous message.
        m_CurrentRoboticsMessage = null;

        // Password messages are not written to the log
        Debug.info(this, "RC message received: \n"
            + (messageString.toLowerCase().contains("<m:password")
                ? "<password message>" : messageString)
            + "\n");
        try
        {
            // Malformed XML makes parsing throw; the outer catch logs it, and the current message
            // stays null.
            XmlDom dom = new XmlDom();
            dom.parseString(messageString);

            NodeList mainChildList = null;

            // Get all children of the remote control Envelope
            mainChildList = dom.getRootNode().getChildNodes();

            // Find the soap:Body node
            for (int i = 0; i < mainChildList.getLength(); i++)
            {
                // The root's children include whitespace text nodes, whose names such as "#text"
                // never match the body tag, so they are skipped.
                Node child = mainChildList.item(i);

                // getNodeName returns the qualified name, prefix included, so whether a body
                // element matches depends on the client's prefix agreeing with the form of the
                // constant.
                if (child == null
                    || !child.getNodeName().equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_ENVELOP_BODY))
                {
                    continue;
                }

                // Every body child is examined. If the body holds several recognized elements,
                // each one replaces the current message, so the last recognized element wins.
                NodeList bodyChildren = child.getChildNodes();
                for (int j = 0; j < bodyChildren.getLength(); j++)
                {
                    if (bodyChildren.item(j) == null)
                    {
                        continue;
                    }

                    Node bodyChild = bodyChildren.item(j);
                    // Abort carries an optional reason taken from the text of any child element
                    // whose name matches the reason tag.
                    if (bodyChild.getNodeName().equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_ABORT))
                    {
                        m_CurrentRoboticsMessage = new Abort();

                        // Get now the reason
                        NodeList abortChildren = bodyChild
                            .getChildNodes();
                        // If several reason elements are present, each one with text overwrites
                        // the previous reason, so the last one wins.
                        for (int k = 0; k < abortChildren.getLength(); k++)
                        {
                            Node abortChild = abortChildren.item(k);
                            if (abortChild == null
                                || !abortChild.getNodeName().equalsIgnoreCase(
                                    RoboticsMessage.SOAP_MESSAGE_TAG_REASON))
                            {
                                continue;
                            }
                            // This is the text
                            Text textNode = (Text) abortChild.getFirstChild();
                            // An empty element such as <Reason/> has no first child, so the reason
                            // stays unset. A first child that is an element or comment makes the
                            // cast to Text throw; the outer catch logs it, and the Abort already
                            // stored stays as the current message without a reason.
                            if (textNode != null)
                            {
                                String reason = textNode.getData();
                                ((Abort) m_CurrentRoboticsMessage)
                                    .setReason(reason);
                            }
                        }
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_CANCEL))
                    {
                        // Cancel is read exactly like Abort: an optional reason from the reason
                        // child, the last non-empty one winning, with the same empty and cast
                        // cases.
                        m_CurrentRoboticsMessage = new Cancel();

                        // Get now the reason
                        NodeList cancelChildren = bodyChild
                            .getChildNodes();
                        for (int k = 0; k < cancelChildren.getLength(); k++)
                        {
                            Node cancelChild = cancelChildren.item(k);
                            if (cancelChild == null
                                || !cancelChild.getNodeName()
                                .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_REASON))
                            {
                                continue;
                            }
                            // This is the text
                            Text textNode = (Text) cancelChild.getFirstChild();
                            if (textNode != null)
                            {
                                String reason = textNode.getData();
                                ((Cancel) m_CurrentRoboticsMessage)
                                    .setReason(reason);
                            }
                        }
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_CLIENT_MESSAGE))
                    {
                        // The client text comes from the message child, read the same way as an
                        // abort reason, and it is not decoded.
                        m_CurrentRoboticsMessage = new ClientMessage();

                        // Get now the client message
                        NodeList clientMessageChildren = bodyChild
                            .getChildNodes();
                        for (int k = 0; k < clientMessageChildren.getLength();
                                k++)
                        {
                            Node clientChild
                                = clientMessageChildren.item(k);
                            if (clientChild == null
                                || !clientChild.getNodeName()
                                .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_MESSAGE))
                            {
                                continue;
                            }
                            // This is the text
                            Text textNode = (Text) clientChild.getFirstChild();
                            if (textNode != null)
                            {
                                String message = textNode.getData();
                                ((ClientMessage) m_CurrentRoboticsMessage)
                                    .setClientMessage(message);
                            }
                        }
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_GET_STATUS))
                    {
                        // This message and the others below that are only constructed carry no
                        // payload, so any child content under them is ignored.
                        m_CurrentRoboticsMessage = new GetStatus();
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_GET_VERSION_NUMBER))
                    {
                        m_CurrentRoboticsMessage = new GetVersionNumber();
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_GET_SERIAL_NUMBER))
                    {
                        m_CurrentRoboticsMessage = new GetSerialNumber();
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_SET_PLATE_ID))
                    {
                        // Unlike Abort or Cancel, the plate ID is the body element's own first
                        // text child, not a sub-element. For example, a SetPlateID element holding
                        // ABC123 gives plate ID ABC123. The text is used exactly as received, so
                        // surrounding spaces or line breaks are kept.
                        m_CurrentRoboticsMessage = new SetPlateID();
                        // Get now the Barcode
                        Text textNode = (Text) bodyChild.getFirstChild();
                        if (textNode != null)
                        {
                            String barcode = textNode.getData();
                            ((SetPlateID) m_CurrentRoboticsMessage)
                                .setPlateID(barcode);
                        }
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_GET_APPNAME))
                    {
                        m_CurrentRoboticsMessage = new GetAppName();
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_PLATE_INSERTED))
                    {
                        m_CurrentRoboticsMessage = new PlateInserted();
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_IMAGE_STACK))
                    {
                        // Each child of the image stack element is optional and sets one field;
                        // absent children leave that field as ImageStack sets it. The
                        // prepend-annotation child sets the flag to true just by being present,
                        // whatever text it holds, so even a value of false turns it on.
                        m_CurrentRoboticsMessage = new ImageStack();
                        // Get now the ImageStack
                        NodeList imageStackChildren = bodyChild
                            .getChildNodes();
                        for (int k = 0; k < imageStackChildren.getLength();
                                k++)
                        {
                            String value = null;
                            Node imageStackChild
                                = imageStackChildren.item(k);
                            // Null children fall into this empty branch so the else-if chain below
                            // never calls a method on null.
                            if (imageStackChild == null)
                            {
                            }
                            else if (imageStackChild.getNodeName()
                                    .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_BASE_FOLDER))
                            {
                                Text textNode
                                    = (Text) imageStackChild.getFirstChild();
                                if (textNode != null)
                                {
                                    // The base folder path is stored as received, without decoding
                                    // or trimming.
                                    value = textNode.getData();
                                    ((ImageStack)
                                        m_CurrentRoboticsMessage)
                                            .setBaseFolderPath(value);
                                }
                            }
                            else if (imageStackChild.getNodeName()
                                    .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_ANNOTATION))
                            {
                                Text textNode = (Text) imageStackChild.
                                    getFirstChild();
                                if (textNode != null)
                                {
                                    value = textNode.getData();
                                    // Only the annotation goes through Unicode.decode; the folder
                                    // path, folder naming and review-scan folder values are used
                                    // as received.
                                    value = Unicode.decode(value);
                                    ((ImageStack)  m_CurrentRoboticsMessage)
                                    .setAnnotation(value);
                                }
                            }
                            else if (imageStackChild.getNodeName()
                                .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_PREPEND_ANNOTATION))
                            {
                                // Set the flag
                                ((ImageStack)  m_CurrentRoboticsMessage)
                                    .setPrependAnnotation(true);
                            }
                            else if (imageStackChild.getNodeName()
                                    .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_FOLDER_NAMING))
                            {
                                Text textNode
                                    = (Text) imageStackChild.getFirstChild();
                                if (textNode != null)
                                {
                                    // Folder naming is passed on as a raw string; how it is
                                    // interpreted is left to ImageStack.
                                    value = textNode.getData();
                                    ((ImageStack)
                                        m_CurrentRoboticsMessage)
                                            .setFolderNaming(value);
                                }
                            }
                            else if (imageStackChild.getNodeName()
                                    .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_REVIEWSCAN_FOLDER))
                            {
                                Text textNode
                                    = (Text) imageStackChild.getFirstChild();
                                if (textNode != null)
                                {
                                    // An empty review-scan folder element has no first child, so
                                    // the name stays unset rather than becoming an empty string.
                                    value = textNode.getData();
                                    ((ImageStack)
                                        m_CurrentRoboticsMessage)
                                            .setReviewScanFolderName(value);
                                }
                            }

                        }// end for
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_PASSWORD))
                    {
                        // The password is the element's direct text, stored as received; the log
                        // line above masks messages containing the password tag in any letter
                        // case.
                        m_CurrentRoboticsMessage = new Password();
                        // Get now the Password
                        Text textNode = (Text) bodyChild.getFirstChild();
                        if (textNode != null)
                        {
                            String password = textNode.getData();
                            ((Password) m_CurrentRoboticsMessage)
                                .setPassword(password);
                        }
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_PROTOCOL))
                    {
                        // Only children matching the XAQP tag supply the protocol name; if several
                        // do, the last one with text wins. A Protocol element with no such child
                        // produces a Protocol message with no name set.
                        m_CurrentRoboticsMessage = new Protocol();
                        // Get the Protocol now
                        NodeList protocolChildren
                            = bodyChild.getChildNodes();
                        for (int k = 0; k < protocolChildren.getLength(); k++)
                        {
                            Node protocolChild
                                = protocolChildren.item(k);
                            // The null check and the name test are combined here, whereas the
                            // other loops use continue; both skip the same children.
                            if (protocolChild != null
                                && protocolChild.getNodeName()
                                    .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_XAQP))
                            {
                                // The text is the protocol name
                                Text textNode
                                    = (Text) protocolChild.getFirstChild();
                                if (textNode != null)
                                {
                                    // The protocol name is taken as received, without trimming or
                                    // decoding.
                                    String protocolName = textNode.getData();
                                    ((Protocol) m_CurrentRoboticsMessage)
                                        .setProtocolName(protocolName);
                                }
                            }
                        }
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_GET_PROTOCOL_LIST))
                    {
                        // No filter or argument is read for the protocol list request.
                        m_CurrentRoboticsMessage = new GetProtocolList();
                    }
                    else if (bodyChild.getNodeName().equalsIgnoreCase(
                        RoboticsMessage.SOAP_MESSAGE_TAG_START_SCAN))
                    {
                        // StartScan takes no parameters from the XML; any scan settings must come
                        // from messages received earlier.
                        m_CurrentRoboticsMessage = new StartScan();
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_GET_IMAGER_STATE))
                    {
                        m_CurrentRoboticsMessage = new GetImagerState();
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_GET_LAST_IMAGE_STACK))
                    {
                        m_CurrentRoboticsMessage = new GetLastImageStack();
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_GET_PLATE_HEATER_STATUS))
                    {
                        m_CurrentRoboticsMessage = new GetPlateHeaterStatus();
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_GET_LAMP_STATUS))
                    {
                        m_CurrentRoboticsMessage = new GetLampStatus();
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_GET_PLATE_STATUS))
                    {
                        m_CurrentRoboticsMessage = new GetPlateStatus();
                    }
                    else if (bodyChild.getNodeName()
                        .equalsIgnoreCase(RoboticsMessage.SOAP_MESSAGE_TAG_CONFIGURE))
                    {
                        // Configure reads only the suppress-unsolicited child, with the same
                        // last-one-wins rule as the other loops.
                        m_CurrentRoboticsMessage = new Configure();

                        // Get now the suppress unsolicited option
                        NodeList configureChildren = bodyChild
                            .getChildNodes();
                        for (int k = 0; k < configureChildren.getLength(); k++)
                        {
                            Node configureChild = configureChildren.item(k);
                            if (configureChild == null
                                || !configureChild.getNodeName().equalsIgnoreCase(
                                    RoboticsMessage.SOAP_MESSAGE_TAG_SUPPRESS_UNSOLICITED))
                            {
                                continue;
                            }
                            // This is the text
                            Text textNode = (Text) configureChild.getFirstChild();
                            if (textNode != null)
                            {
                                // The suppress value is passed as a raw string; this method does
                                // not check that it is a valid boolean.
                                String suppress = textNode.getData();
                                ((Configure) m_CurrentRoboticsMessage)
                                    .setSuppressUnsolicited(suppress);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The exception is logged and swallowed, so the caller still notifies the listener
            // with the raw string. The current message is then null if the XML failed to parse, or
            // a partly filled object if a later step such as a Text cast threw.
            Debug.warn(this, "Exception parsing RC message", ex);
        }
    } // end _parseRoboticsSoapMessage

} // end RoboticsMessageHandler
