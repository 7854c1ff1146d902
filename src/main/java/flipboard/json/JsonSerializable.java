/*
 * Gives subclasses a toString that returns their JSON, using the shared Gson instance.
 */
package flipboard.json;

/**
 * Base for plain data objects that are stored and sent as JSON; their text form is their JSON.
 */
public class JsonSerializable {

    @Override
    public String toString() {
        return JsonSerializationWrapper.toJson(this);
    }
}
