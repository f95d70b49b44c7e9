package com.api.framework.http;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Holds the passed in arguements for submission to the server via a post
 */
public final class PostDataArgs
{
	/**
	 * name value pairs for submission
	 */
	private Vector<String> m_Name = new Vector<String>();
	/**
	 * The name and value lists are kept parallel, because add always appends to both; index i in
	 * one matches index i in the other.
	 */
	private Vector<String> m_Value = new Vector<String>();

	/**
	 * add()
	 * POST: the name/value pair is stored; a null value is stored as a single space.
	 */
	public void add(String name, String value)
	{
		// The name is stored with the "=" already attached and is never URL-encoded, so it must
		// not contain "&" or "=".
		m_Name.add(name + "=");

		if (value != null)
		{
			m_Value.add(value);
		}
		else
		{
			// A null value is stored as a single space, which encodes to "+"; because of this,
			// getEncodedValue only returns null when encoding fails.
			m_Value.add(" ");
		}
	}

	/**
	 * getName()
	 *
	 * @return the name at the specified index, followed by "="
	 */
	public String getName(int index)
	{
		return(m_Name.elementAt(index));
	}

	/**
	 * getEncodedValue()
	 *
	 * @param index index of the value to return
	 * @return URLEncoded value at specified index.
	 */
	public String getEncodedValue(int index)
	{
		String value = null;
		String ret = null;

		value = m_Value.elementAt(index);
		if (value != null)
		{
			try
			{
				ret = URLEncoder.encode(value, "UTF-8");
			}
			catch (Exception excep)
			{
				// encoding failures leave the result null
			}
		}
		return ret;
	}

	/**
	 * getEncodedPair()
	 * PRE: index corresponds to position in vector
	 * POST: the name and encoded value are joined together
	 *
	 * @param index index of the pair to return
	 * @return URLEncoded name=value pair
	 */
	public String getEncodedPair(int index)
	{
		String rand = getName(index);
		String value = getEncodedValue(index);
		String ret = rand + value;
		return ret;
	}

	/**
	 * size()
	 */
	public int size()
	{
		return(m_Name.size());
	}

	/**
	 * toString()
	 * POST: returns the arguements as formatted fields.
	 *
	 * @return arguements as formatted fields.
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		int size = m_Name.size();
		buffer.append("Attributes: ");

		for (int index = 0; index < size; index++)
		{
			// No "&" is placed between pairs here, so this output is only for display and differs
			// from the body that postResource sends.
			buffer.append(getEncodedPair(index));
		}

		return buffer.toString();
	}

}
