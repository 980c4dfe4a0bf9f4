/*
 * Wraps option records so that an ArrayAdapter, which labels items by toString, shows
 * getSpinnerText while each record stays reachable.
 */
package com.telradex.android.fax.activity.faxeditor;

import com.telradex.android.fax.data.GenericFormPageFieldContents;

public class SpinnerItem {
	
private GenericFormPageFieldContents contents;
	public SpinnerItem(GenericFormPageFieldContents contents) {
		super();
		this.contents = contents;
	}

	@Override
	public String toString() {
		return contents.getSpinnerText();
	}
	
	/**
	 * Keeps the input order, so items[i] wraps contents[i] and spinner positions index the
	 * original array.
	 */
	public static SpinnerItem [] wrap(GenericFormPageFieldContents []contents){
		SpinnerItem []items = new SpinnerItem[contents.length];
		for(int i=0;i<items.length;i++){
			items[i]=new SpinnerItem(contents[i]);
		}
		return items;
	}

}
