/*
 * Lazily created single instance holding state shared across screens (the logged-in user, the
 * current auth token and the API base URL), read and written directly through its public fields.
 */
package es.meltador.recipes;

import es.meltador.recipes.rest.model.Token;
import es.meltador.recipes.rest.model.User;

public class MbbProperties {

    private static MbbProperties selfInstance;

    //SharedPreferences
    public User user = null;
    public Token token = null;

    //Global
    public String api_base_url = "";

    protected MbbProperties() { }

    public static synchronized MbbProperties getInstance() {
        if (selfInstance == null) {
            selfInstance = new MbbProperties();
        }
        return selfInstance;
    }
}
