/*
 * Gson model holding one file name under the JSON key "Filename"; nothing else about the file is
 * carried.
 */
package es.meltador.recipes.rest.model;

import com.google.gson.annotations.SerializedName;

public class Resource {

    @SerializedName("Filename")
    private String filename;

    public void setFilename(String filename) {
        this.filename = filename;
    }
    public String getFilename() {
        return filename;
    }
}
