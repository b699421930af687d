/*
 * Lookup key that pairs a class with a qualifier annotation type. of() uses the Unqualified
 * marker, equals requires the exact TypeKey class with both fields equal, and hashCode and
 * toString are built from the same two fields.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.lang.annotation.Annotation;

public final class TypeKey<T> {
    public final Class<? extends Annotation> annotationType;
    public final Class<T> type;

    public TypeKey(Class<? extends Annotation> annotation, Class<T> clazz1) {
        this.annotationType = annotation;
        this.type = clazz1;
    }

    @NonNull
    public static <T> TypeKey<T> of(Class<T> type) {
        return new TypeKey<>(Unqualified.class, type);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        TypeKey typeKey = null;
        if (other != null) {
            // Exact class match, so instances of other classes never equal a TypeKey.
            if (TypeKey.class == other.getClass()) {
                typeKey = (TypeKey) other;
                return (type.equals(typeKey.type) && (annotationType.equals(typeKey.annotationType)));
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((type.hashCode() * 31) + annotationType.hashCode());
    }

    @NonNull
    @Override
    public final String toString() {
        Class<T> type = this.type;
        Class<? extends Annotation> annotation = annotationType;
        // TypeKey.of(String.class) prints java.lang.String; with a qualifier p.Q it prints @p.Q
        // java.lang.String.
        return annotation == Unqualified.class ? type.getName() : "@" + annotation.getName() + " " + type.getName();
    }

    /**
     * Marker used as the annotation type for keys created without a qualifier.
     */
    public @interface Unqualified{}
}
