package es.meltador.recipes.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Unwraps responses whose payload is an object or array under a "data" key
 * before handing them to the regular adapter.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the wrapper gets the next adapter for the type
        // instead of itself and does not recurse.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                // The whole value is read into a tree first, so the data member can be checked
                // before binding.
                JsonElement tree = elementAdapter.read(in);

                if (tree.isJsonObject()) {
                    JsonObject obj = tree.getAsJsonObject();
                    // Example: {"data":[{...}],"total":3}, read as a list, binds the array and
                    // drops total. {"data":"x"} or {"data":null} is handed on whole. The check
                    // applies to any value read through this adapter, nested ones included.
                    if (obj.has("data") && (obj.get("data").isJsonObject() || obj.get("data").isJsonArray())) {
                        tree = obj.get("data");
                    }
                }
                // Writing goes straight to the delegate, so serialized output gains no data
                // wrapper.
                return delegate.fromJsonTree(tree);
            }
        }.nullSafe();
    }
}
