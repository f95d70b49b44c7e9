/*
 * Marks protocol parameters as cloneable and restates the equals and hashCode methods.
 */
package com.api.applications.boxer.data.protocoldesign;

public interface IProtocolParameter extends Cloneable
{
	public int hashCode();

	public boolean equals(Object obj);

}
