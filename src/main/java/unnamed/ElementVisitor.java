/*
 * Callbacks on an XmlEvent; visitElement and visitStart return booleans, and all three may throw
 * IOException.
 */
package unnamed;

import java.io.IOException;

public interface ElementVisitor {
    boolean visitElement(XmlEvent xmlEvent) throws IOException;

    boolean visitStart(XmlEvent xmlEvent) throws IOException;

    void visitEnd(XmlEvent xmlEvent) throws IOException;
}
