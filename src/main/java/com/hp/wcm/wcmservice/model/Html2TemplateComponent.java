package com.hp.wcm.wcmservice.model;

import java.util.Comparator;

/**
 * A component cut out of an imported HTML page: the library component used, its place in the
 * layout (section, column, and index in the column), the column width, whether the section
 * stretches, and the datum (content, HTML or image source) put into it.
 */
public class Html2TemplateComponent {

	/**
	 * Area relative path of the component in the component library.
	 */
	private String componentName;
	/**
	 * Section, column and indexInColumn give the layout order; see the comparator.
	 */
	private int section;
	private int column;
	private int indexInColumn;
	/**
	 * Width of the column; 0 leaves the column at its default width.
	 */
	private int width;
	private boolean stretch;
	private String datum;

	/**
	 * Orders components by section, then column, then index in the column, which is the order
	 * they are added to a template in.
	 */
	private static final Comparator<Html2TemplateComponent> LAYOUT_ORDER_COMPARATOR = new Comparator<Html2TemplateComponent>() {
		@Override
		public int compare(Html2TemplateComponent c1, Html2TemplateComponent c2) {
			// Integer.compare is used because subtracting two ints can overflow and flip the sign.
			if (c1.section != c2.section) {
				return Integer.compare(c1.section, c2.section);
			}
			if (c1.column != c2.column) {
				return Integer.compare(c1.column, c2.column);
			}
			// Components equal in all three compare as 0, so their relative order survives only a
			// stable sort such as Collections.sort.
			return Integer.compare(c1.indexInColumn, c2.indexInColumn);
		}
	};

	/**
	 * @return the comparator ordering components by section, column and index in the column.
	 */
	public static Comparator<Html2TemplateComponent> getComparator() {
		return LAYOUT_ORDER_COMPARATOR;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getIndexInColumn() {
		return indexInColumn;
	}

	public void setIndexInColumn(int indexInColumn) {
		this.indexInColumn = indexInColumn;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isStretch() {
		return stretch;
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	@Override
	public String toString() {
		// Leaves the datum out, which can be a whole HTML fragment.
		return "Html2TemplateComponent [componentName=" + componentName + ", section=" + section + ", column="
				+ column + ", indexInColumn=" + indexInColumn + ", width=" + width + ", stretch=" + stretch + "]";
	}
}
