package es.meltador.recipes.layout.item;

/**
 * A user menu entry: its icon (a drawable resource id), the text shown and the code that
 * UserMenuFragment acts on.
 */
public class UserListItem {
    private int icon;
    private String title;
    private String code;

    public UserListItem(int icon, String title, String code) {
        this.icon = icon;
        this.title = title;
        this.code = code;
    }

    public int getIcon() {
        return icon;
    }
    public String getTitle(){
        return title;
    }
    public String getCode() {
        return code;
    }
}
