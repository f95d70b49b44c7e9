/*
 * Holds three strings that set where image stacks go: a base path, a current path and an image
 * folder, all null until set. Each setter uses a null-aware comparison and, on a change, records a
 * change code with only the field name, with no group label and no event. clone gives the copy new
 * String instances. equals and hashCode treat two nulls as equal, and hashCode counts a null as 0.
 */
package com.api.applications.boxer.data.protocoldesign;

public class StackDestination extends ProtocolMember implements IProtocolParameter
{
	private String base_path;
	private String current_path;
	private String image_folder;

	public StackDestination(AcquisitionProtocol protocol)
	{
		super(protocol);
	}

	@Override
	public Object clone()
	{
		Object cloned_obj = null;

		try
		{
			cloned_obj = super.clone();

			// deep copy of the reference fields
			StackDestination obj = (StackDestination) cloned_obj;
			// The null checks are needed because all three fields start null, and new String(null)
			// would throw.
			obj.base_path = this.base_path != null ? new String(this.base_path) : null;
			obj.current_path = this.current_path != null ? new String(this.current_path) : null;
			obj.image_folder = this.image_folder != null ? new String(this.image_folder) : null;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}

		return cloned_obj;
	}

	public String getBase_path()
	{
		return base_path;
	}

	public void setBase_path(String base_path)
	{
		// A change is null becoming a value, or a stored value that differs from the new one,
		// including a new null; null to null leaves everything as it was.
		if ((this.base_path == null && base_path != null) || (this.base_path != null && !this.base_path.equals(base_path)))
		{
			this.base_path = base_path;
			this.addChangeCode("base_path");
		}
	}

	public String getCurrent_path()
	{
		return current_path;
	}

	public void setCurrent_path(String current_path)
	{
		if ((this.current_path == null && current_path != null) || (this.current_path != null && !this.current_path.equals(current_path)))
		{
			this.current_path = current_path;
			this.addChangeCode("current_path");
		}
	}

	public String getImage_folder()
	{
		return image_folder;
	}

	public void setImage_folder(String image_folder)
	{
		if ((this.image_folder == null && image_folder != null) || (this.image_folder != null && !this.image_folder.equals(image_folder)))
		{
			this.image_folder = image_folder;
			this.addChangeCode("image_folder");
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Each null path adds 0, so an object with no paths set hashes to 31*31*31 = 29791.
		result = prime * result + ((base_path == null) ? 0 : base_path.hashCode());
		result = prime * result + ((current_path == null) ? 0 : current_path.hashCode());
		result = prime * result + ((image_folder == null) ? 0 : image_folder.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StackDestination other = (StackDestination) obj;
		if (base_path == null)
		{
			if (other.base_path != null)
				return false;
		}
		else if (!base_path.equals(other.base_path))
			return false;
		if (current_path == null)
		{
			if (other.current_path != null)
				return false;
		}
		else if (!current_path.equals(other.current_path))
			return false;
		if (image_folder == null)
		{
			if (other.image_folder != null)
				return false;
		}
		else if (!image_folder.equals(other.image_folder))
			return false;
		return true;
	}
}
