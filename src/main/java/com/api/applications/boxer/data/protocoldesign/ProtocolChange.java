/*
 * One recorded change: a name plus the list of card labels given with it, which may be empty.
 */
package com.api.applications.boxer.data.protocoldesign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProtocolChange {
    public String m_Name;
    public List<String> m_Cards = new ArrayList<String>();
    
    public ProtocolChange(String name, String... cards) {
        m_Name = name;
        if (cards!= null) {
            m_Cards.addAll(Arrays.asList(cards));
        }
    }
}
