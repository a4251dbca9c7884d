// Stand-in for PickerView 4.x's IPickerViewData (not served by any registry): the text an option shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
