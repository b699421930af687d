/*
 * An empty Serializable type with no fields or methods.
 */
package jp.co.dalvozo.mcbook;

import java.io.Serializable;

public final class SerializableHolder implements Serializable {
}
