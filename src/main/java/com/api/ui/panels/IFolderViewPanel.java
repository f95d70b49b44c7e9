package com.api.ui.panels;

import com.api.framework.file.FileInfo;
import com.api.framework.location.ILocationHandler;
import com.api.framework.util.SortableVector;

import java.net.URI;
import java.util.Set;

import javax.swing.JComponent;

/**
 * IFolderViewPanel
 *
 */
public interface IFolderViewPanel
{
	/**
	 * Select and highlight all items in the panel
	 * calls corresponding method in the view 
	 */
	public void selectAll();
	
	/**
	 * Deselect and remove highlight on all items in the panel
	 * calls corresponding method in the view 
	 */
	public void deselectAll();
	
	/**
	 * Get the number of selected items in the listing
	 * @return the number of selected items in the view
	 */
	public int getSelectedCount();
	
	/**
	 * Get the user selected items in the panel
	 * calls corresponding method in the view 
	 * @return the user selection items
	 */
	public FileInfo[] getSelectedItems();
	
	/**
	 * Get the list of selected filenames in the listing.
	 * @return the user selected list of filenames from the panel.
	 */
	public Set<String> getSelectedFilenames();
	
	/**
	 * @param selectedFilenames A list of filenames that should be selected
	 * or are evaluated to see if they should be selected.
	 */
	public void setSelectedFilenames(Set<String> selectedFilenames);

	/**
	 * Set the URI of the folder to be displayed in the view.
	 * @param imageFilterOptions the filter options for the listing
	 * @param uri the folder location
	 * @param items the list of items to display, if NULL, items are retrieved
	 * from the datasource based on the uri.  If non-null, the items are used
	 * as the complete set of items in the panel.
	 */
	public void setCurrentLocationUri(int imageFilterOptions, URI uri, 
		SortableVector<FileInfo> items );
	
	/**
	 * Set the filter mode for the panel
	 * The filter mode is used to limit the contents of the folder view.
	 * @param filterOptionsValue
	 */
	public void setFilterMode(int filterOptionsValue);

	/**
	 * Retrieves the listing of items for the view.
	 * @param imageOnly whether only images or everything should be listed
	 */
	public void getListing(boolean imageOnly);

	/**
	 * Set the location handler to be used by the panel.
	 * @param handler the ILocationHandler object to be used
	 */
	public void setLocationHandler(ILocationHandler handler);
	
	/**
	 * Get the current destination to be used in the location handling 
	 * mechanisms.  The view must determine the destination based on the 
	 * selections and focus
	 * @return the current path in the view
	 */
	public URI getSelectedDestination();
	
	/**
	 * Get the current path of the view for use in the location
	 * handling mechanisms.  The view must determine the current
	 * path based on the current selections and any focus.
	 * @return the current path in the view given the selected items.
	 */
	public URI getCurrentLocationUri();
	
	/**
	 * Set the active mode of the view.
	 * @param state
	 */
	public void setViewActive(boolean state);

	/**
	 * Get the component of this folder view.
	 * @return the referrant to this folderView
	 */
	public JComponent getComponentLister();

	/**
	 * Clear the display of all items.
	 */
	public void clearDisplay();
}
