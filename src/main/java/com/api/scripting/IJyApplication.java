/*
 * Read-only description of the host application, giving its name and software version, plus a
 * print method taking an indent level.
 */
package com.api.scripting;

public interface IJyApplication {
    // ********************************************************************************
    // Application description
    // ********************************************************************************
    
    String getName();
    
    String getSoftwareVersion();
    
    void print(int indent);
}
