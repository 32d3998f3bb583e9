/*
 * Parse subclass for the Interaction class, read through ParseObject getters; createQuery gives a
 * query whose results come back as Interaction.
 */
package app.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

// fromUser, toUser, type (MESSAGE, FAVORITE, VISITOR), messageType (CHAT, MATCHED), read, message, call
@ParseClassName("Interaction")
public class Interaction extends ParseObject {

    public static ParseQuery<Interaction> createQuery() {
        return ParseQuery.getQuery(Interaction.class);
    }
}
