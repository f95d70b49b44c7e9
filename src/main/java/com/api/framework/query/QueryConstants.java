/*
 * Holds the variable names of queried entities and the attribute suffixes that are joined to form
 * dotted attribute names, such as "image.name", used when building searchable attributes.
 */
package com.api.framework.query;

/**
 * This file contains constants used in searching   
 * 
 */
public class QueryConstants 
{
    // VARIABLES //////////////////////////////////////////////////////
	
	// variable names of the queried entities
	public static final String PROJECT_VAR        = "project";
	public static final String DATASET_VAR        = "dataset";
	public static final String IMAGE_VAR          = "image";
	public static final String ANNOTATION_VAR     = "annotation";
	public static final String CATEGORY_GROUP_VAR = "category_group";
	public static final String CATEGORY_VAR       = "category"; 
	public static final String ORIGINAL_FILE_VAR  = "original_file";
	
	// attribute suffixes
	public static final String NAME_ATTR          = ".name";
	/**
	 * Each suffix carries its leading dot, so it can be appended straight to a variable name.
	 */
	public static final String DESCRIPTION_ATTR   = ".description";
	public static final String MODIFIED_DATE_ATTR = ".mtime";
	public static final String CONTENT_ATTR       = ".content";
	public static final String SIZE_ATTR          = ".size";

	// the following attributes are built from those above

	public static final String IMAGE_NAME                  = IMAGE_VAR          + NAME_ATTR;
	public static final String CATEGORY_NAME               = CATEGORY_VAR       + NAME_ATTR;
	public static final String ANNOTATION_CONTENT          = ANNOTATION_VAR     + CONTENT_ATTR;
	public static final String ORIGINAL_FILE_SIZE          = ORIGINAL_FILE_VAR  + SIZE_ATTR;
	/**
	 * Gives "original_file.mtime"; QueryManager uses this and ORIGINAL_FILE_SIZE as they are,
	 * without the lower() wrapping it adds to the string attributes.
	 */
	public static final String ORIGINAL_FILE_MODIFIED_DATE = ORIGINAL_FILE_VAR  + MODIFIED_DATE_ATTR;  

}
