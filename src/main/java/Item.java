/**
 * One item: a template per type in GameScreen's items table, or an entry on the item bar.
 */
public class Item {
	public int typeId;
	public String name;
	public int count;
	public boolean selected;

	/**
	 * Takes the template's type and name; count and selected stay this entry's own.
	 */
	public void copyFrom(Item template) {
		typeId = template.typeId;
		name = template.name;
	}
}
