package com.api.framework.applications;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * This reusable utility class supplies a fixed username and password for authentication.
 * 
 * It extends <code>Authenticator</code>
 */
class ApplicationPasswordAuthenticator extends Authenticator
{
	/**
	 * The username used for authentication.
	 */
    private final String m_UserName;
    
    /**
     * The password used for authentication.
     */
    private final String m_Password;
    
    /**
     * Constructor for the class.
     * 
     * @param username
     * @param password
     */
    public ApplicationPasswordAuthenticator(final String username, final String password)
    {
        // Both values are stored as given and never checked here; a null password only fails
        // later, when getPasswordAuthentication() is called.
        this.m_UserName = username;
        this.m_Password = password;
    }
    
    /**
     * Implementation of the password authentication.
     *
     * @return PasswordAuthentication, which contains a username and password
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        // A new char array is built on each request, so the authenticator's stored String is never
        // handed out directly.
        return new PasswordAuthentication(this.m_UserName, this.m_Password.toCharArray());
    }
}
