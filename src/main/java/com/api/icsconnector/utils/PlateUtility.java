package com.api.icsconnector.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

public class PlateUtility
{
  // PRIVATE DATA MEMBERS
  private static Hashtable<Integer, String> PLATE_COLUMN_LABELS = new Hashtable<Integer, String>(100);
  private static Hashtable<Integer, String> PLATE_ROW_LABELS = new Hashtable<Integer, String>(100);


  /**
   * Returns the 1-based column label, zero-padded to two digits below 10: column 0 gives "01", 9
   * gives "10", 99 gives "100". Results are cached per column.
   */
  public static String getPlateColumnLabel(int column)
  {
    String columnLabel = "";

    Integer columnInt = new Integer(column);
    if (PLATE_COLUMN_LABELS.containsKey(columnInt))
    {
      columnLabel = PLATE_COLUMN_LABELS.get(columnInt);
    }
    else
    {
      columnLabel = new Integer(column+1).toString();
      if ((column+1)<10)
      {
        // Pads with the default-locale number format; the "00" pattern keeps a leading zero, so 4
        // becomes "05".
        DecimalFormat format = (DecimalFormat)NumberFormat.getInstance();
        format.applyPattern("00");
        columnLabel = format.format(column+1);
      }
      PLATE_COLUMN_LABELS.put(columnInt, columnLabel);
    }
    return columnLabel;
  }


  /**
   * Returns the row label as letters with no zero digit, like spreadsheet columns: 0 is "A", 25 is
   * "Z", 26 is "AA", 701 is "ZZ", 702 is "AAA".
   */
  public static String getPlateRowLabel(int row)
  {
    String rowLabel = "";

    Integer rowInt = new Integer(row);
    if (PLATE_ROW_LABELS.containsKey(rowInt))
    {
      rowLabel = PLATE_ROW_LABELS.get(rowInt);
    }
    else
    {
        /**
         * Rows 0-25 map to A-Z, the next 26^2 rows to AA-ZZ,
         * the next 26^3 rows to AAA-ZZZ, and so on.
         */
    	int z= 26, row_digits=1;    	
		// Each pass strips one block of labels of equal length. For row 30 the first pass
		// subtracts 26, leaving 4 in the two-letter block, which gives "AE".
		while(row>=z){ //has a second digit
    		row_digits+=1;
    		row-=z; //count past this block
    		z*=26; //scale by next digit
    	}

    	rowLabel = _base26(row, row_digits ); //alphabetical letter digits
            PLATE_ROW_LABELS.put(rowInt, rowLabel);
    }

    return rowLabel;
  }
  
  /**
   * Writes val as fixed-width base 26 using 'A' for 0, so leading positions left untouched stay
   * 'A'. For val 4 and precision 2 this gives "AE".
   */
  private static String _base26(final int val, final int precision) {
	  //pad with 'A' up to the requested number of digits
	  StringBuffer sb = new StringBuffer();
	  for (int i = 0; i < precision; i++) {
		  sb.append('A');
	  }
  	int DIGITS=sb.length(), v = val;
  	
  	int base26 = 26;
  	int u=0;
      do { //loops over the uth digit and converts it to an ascii value
      	int x = v % base26;		
      	sb.setCharAt((DIGITS-1) - u , (char)(x + 0x41)); //0x41 is dec65, the decimal value of 'A'
      	v= (v - x) / base26; //you want the remaining digit
      	u++;
      }while(v>0);

    return sb.toString();
  }
  
}
