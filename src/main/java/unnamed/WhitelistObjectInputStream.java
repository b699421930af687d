/*
 * Deserializes objects but resolves only classes whose exact names are in an allow list, rejecting
 * any other with ClassNotFoundException. initAllowedClasses must be called before reading;
 * otherwise allowedClasses is null and resolveClass throws NullPointerException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public final class WhitelistObjectInputStream extends ObjectInputStream {
    public ArrayList allowedClasses;

    public WhitelistObjectInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    /**
     * Each call replaces the list with a fresh copy of these names.
     */
    public final void initAllowedClasses() {
        ArrayList<String> arrayList = new ArrayList<>();
        this.allowedClasses = arrayList;
        arrayList.add("java.util.HashMap");
        this.allowedClasses.add("java.lang.Long");
        this.allowedClasses.add("java.lang.Number");
        this.allowedClasses.add("java.util.ArrayList");
        this.allowedClasses.add("unnamed.CommentItem");
        this.allowedClasses.add("jp.co.seldevex.utility.FileUtilityTest$Words");
        this.allowedClasses.add("java.lang.String");
    }

    @Override
    public final Class<?> resolveClass(ObjectStreamClass objectStreamClass) throws IOException, ClassNotFoundException {
        String name = objectStreamClass.getName();
        // Names are matched exactly, so any class not listed fails here, even a subclass such as
        // java.lang.Integer of the listed java.lang.Number.
        if (this.allowedClasses.contains(name)) {
            return super.resolveClass(objectStreamClass);
        }
        throw new ClassNotFoundException(Preconditions2.concat("Unsupported Class: ", name));
    }
}
