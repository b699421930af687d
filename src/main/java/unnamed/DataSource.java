/*
 * Supplies two collaborators: a dz settings value and a PageReader.
 */
package unnamed;

public interface DataSource {
    dz getSettings();

    PageReader getReader();
}
