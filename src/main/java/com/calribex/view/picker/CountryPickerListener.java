package com.calribex.view.picker;

/**
 * Told which country was picked in a CountryPicker.
 */
public interface CountryPickerListener {
    /**
     * @param name the country's name, code its region code ("US"), dialCode like "+1";
     *             flagDrawableResID is 0 (no flags)
     */
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
