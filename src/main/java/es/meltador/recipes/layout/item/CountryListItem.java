/*
 * Pairs a display title with its Country, so a row can show text while the chosen item still
 * yields the Country.
 */
package es.meltador.recipes.layout.item;

import es.meltador.recipes.rest.model.Country;

public class CountryListItem {
    private String title;
    private Country country;

    public CountryListItem(String title, Country country) {
        this.title = title;
        this.country = country;
    }

    public String getTitle(){
        return title;
    }
    public Country getCountry() {
        return country;
    }

    @Override
    public String toString() {
        // ArrayAdapter falls back to toString when it builds a view itself, so such views show the
        // title.
        return this.title;
    }
}
