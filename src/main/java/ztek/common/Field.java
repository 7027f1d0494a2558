/*
 * Holds a column's name, numeric type code and list of values.
 */
package ztek.common;

import java.util.ArrayList;
import java.util.List;

public class Field
{
	public String name;
	public int type; //mysql type
	public List data = new ArrayList();
}
